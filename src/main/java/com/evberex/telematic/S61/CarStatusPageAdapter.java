/*
 * Feeds a fixed list of fragments, supplied by the caller, to a ViewPager in list order; a null
 * list gives zero pages and a null item, so the pager shows nothing.
 */
package com.evberex.telematic.S61;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CarStatusPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CarStatusPageAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments != null) {
			return fragments.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		if (fragments != null) {
			return fragments.size();
		}
		return 0;
	}
}
