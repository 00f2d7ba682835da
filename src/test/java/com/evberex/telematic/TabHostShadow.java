/*
 * Keeps three pieces of state per tab host: specs and children are parallel lists indexed by tab,
 * which addTab keeps the same length. A child controller stays null until its tab is first chosen
 * and is reused after that. shown holds the visible index, or -1 before any tab has been added.
 * Tests reach the running child through getCurrentActivity, which setCurrentTab keeps in step.
 */
package com.evberex.telematic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks: its TabHost only records tabs. This one does what
 * Android's TabHost and LocalActivityManager do for Intent tabs: the first addTab starts tab 0;
 * setCurrentTab and setCurrentTabByTag pause the shown child and start (or resume) the chosen
 * tab's activity as a child of the TabActivity, then tell the OnTabChangeListener. Each tab adds
 * one indicator to the TabWidget, as Android does. The children end with the test (App.closeAll).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	private TabHost tabHost;
	private final List<TabHost.TabSpec> specs = new ArrayList<TabHost.TabSpec>();
	private final List<ActivityController<? extends Activity>> children = new ArrayList<ActivityController<? extends Activity>>();
	private int shown = -1;

	@Implementation
	protected void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);
		specs.add(tabSpec);
		// A null placeholder keeps each child at the same index as its spec until the tab is first
		// shown.
		children.add(null);
		TabWidget tabWidget = getTabWidget();
		// The widget may not be there yet, so no indicator is added in that case.
		if (tabWidget != null) {
			tabWidget.addView(new View(tabHost.getContext()));
		}
		// Only the first tab added is shown at once; later tabs wait until they are chosen.
		if (shown == -1) {
			setCurrentTab(0);
		}
	}

	@Implementation
	protected void setCurrentTab(int index) {
		// An index outside the tabs is ignored without error, and choosing the shown tab again
		// neither pauses nor restarts it.
		if (index < 0 || index >= specs.size() || index == shown) {
			return;
		}
		// Cast from the view's context, so a host that is not an Activity would throw a
		// ClassCastException here.
		Activity host = (Activity) tabHost.getContext();
		// The old child is paused before the new one starts or resumes.
		if (shown != -1 && children.get(shown) != null) {
			children.get(shown).pause();
		}
		ActivityController<? extends Activity> child = children.get(index);
		if (child == null) {
			Intent intent = Shadow.<ShadowTabSpec>extract(specs.get(index)).getContentAsIntent();
			child = App.started(Robolectric.buildActivity(activityClass(intent), intent));
			// The parent is set before setup, so the child's onCreate already sees the TabActivity
			// as its parent.
			shadowOf(child.get()).setParent(host);
			children.set(index, child);
			child.setup();
		} else {
			child.resume();
		}
		shown = index;
		if (host instanceof ActivityGroup) {
			// TabActivity is an ActivityGroup, so this is what makes main.getCurrentActivity()
			// return the new child in the tests.
			Shadow.<org.robolectric.shadows.ShadowActivityGroup>extract(host).setCurrentActivity(child.get());
		}
		// The base class is called last, so the change listener runs only once the child is
		// running.
		super.setCurrentTab(index);
	}

	@Implementation
	protected void setCurrentTabByTag(String tag) {
		for (int i = 0; i < specs.size(); i++) {
			// The loop does not stop at a match: with two tabs under one tag, both are chosen in
			// turn and the later one stays shown.
			if (specs.get(i).getTag().equals(tag)) {
				setCurrentTab(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The activity class is loaded from the intent's component name; an unknown name ends
			// in an IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
