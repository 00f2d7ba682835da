/*
 * Logs in as each model, switches to the status tab and makes it ask the server again, either with
 * the refresh button or with a pull-down on the scroll view, then reads the texts for doors, trunk
 * and windows. Each refresh helper waits until the trunk label is no longer its bare word, which
 * marks a reply as applied. On the expected texts, the dot follows the words for left-side fields
 * and comes before them for right-side ones. S61 and R01 split their status over two ViewPager
 * pages that a PageIndicator follows.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.R01.fragment.R01WindowStutusFragment;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.S61.view.PageIndicator;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the status tab shows the car's doors, lock, windows and trunk, on a tap or a pull. */
public class StatusTabTest extends AppTest {
	/**
	 * Started before each test, so login and status replies come from a running server.
	 */
	@Before
	public void setUp() {
		App.startTsp();
	}

	@Test
	public void m16() {
		Activity status = openStatus("m16user", M16MainActivity.class);
		refreshByTap(status);
		assertEquals("左前门关闭●", App.text(status, R.id.tv_leftfrontDoor));
		assertEquals("后备箱关闭", App.text(status, R.id.tv_trunk));
	}

	@Test
	public void m1aev() {
		Activity status = openStatus("m1aevuser", M1AEVMainActivity.class);
		refreshByPull(status);
		assertEquals("●右后门关闭", App.text(status, R.id.tv_righttailDoor));
		assertEquals("后备箱关闭", App.text(status, R.id.tv_trunk));
		// The lock icon must be visible once the M1AEV status reply has been applied.
		assertTrue(App.shown(status, R.id.iv_lock));
	}

	@Test
	public void j60() {
		Activity status = openStatus("j60user", J60MainActivity.class);
		refreshByPull(status);
		assertEquals("左后门关闭●", App.text(status, R.id.tv_lefttailDoor));
		assertEquals("后备箱关闭", App.text(status, R.id.tv_trunk));
	}

	@Test
	public void s61ShowsDoorAndWindowPages() {
		Activity status = openStatus("s61user", S61MainActivity.class);
		refreshByPull(status);
		assertDoorAndWindowPages(status);
	}

	@Test
	public void r01ShowsDoorAndWindowPages() {
		Activity status = openStatus("r01user", R01MainActivity.class);
		refreshByTap(status);
		assertDoorAndWindowPages(status);
	}

	/** A window page made from a state, as the system makes it again, shows that state. */
	@Test
	public void r01WindowPageShowsTheStateItIsMadeWith() {
		// Only carWindowLFResult is set, to "1", which the page must show as 开启 (open) on the left
		// front window.
		ResVehicleControlPoll state = new Gson().fromJson("{\"resultCode\":\"0200\",\"insResult\":{\"carWindowLFResult\":\"1\"}}",
				ResVehicleControlPoll.class);
		// A plain FragmentActivity serves as host, so the page is shown without any of the app's
		// own screens.
		FragmentActivity host = App.started(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
		R01WindowStutusFragment page = R01WindowStutusFragment.newInstance(state);
		// commitNow, so the fragment's view exists before the assertion reads it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertEquals("左前窗开启●", ((TextView) page.getView().findViewById(R.id.tv_leftfrontWindow)).getText().toString());
	}

	private static Activity openStatus(String username, Class<? extends TabActivity> type) {
		TabActivity main = App.login(username, type);
		// The status tab is only tapped after the main screen's waiting message has gone.
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		main.findViewById(R.id.rl_vehicleStatus).performClick();
		// After the tap the status tab is the tab host's current child.
		return main.getCurrentActivity();
	}

	private static void refreshByTap(Activity status) {
		status.findViewById(R.id.btn_refresh).performClick();
		// Before a reply the trunk label reads only 后备箱, so any other text means the reply was
		// applied.
		App.waitFor(() -> !App.text(status, R.id.tv_trunk).equals("后备箱"));
	}

	/** A pull down from the top of the scroll view. */
	private static void refreshByPull(Activity status) {
		// The events go straight to the scroll view, so the pull is handled by that view and
		// whatever wraps it.
		View scroll = status.findViewById(R.id.mscroll);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a first move to 60, then 400 and up at 400: a 390 px downward pull spread
		// over 150 ms.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 60, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		App.waitFor(() -> !App.text(status, R.id.tv_trunk).equals("后备箱"));
	}

	private static void assertDoorAndWindowPages(Activity status) {
		assertEquals("后备箱关闭", App.text(status, R.id.tv_trunk));
		assertEquals("左前窗关闭●", App.text(status, R.id.tv_leftfrontWindow));
		assertEquals("天窗关闭", App.text(status, R.id.tv_sky_window));
		ViewPager pages = (ViewPager) status.findViewById(R.id.vp_car_status);
		PageIndicator dots = (PageIndicator) status.findViewById(R.id.pi_dots);
		assertEquals(2, pages.getAdapter().getCount());
		// The indicator keeps its page count and selection in private fields, which are read by
		// reflection.
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "pageCount"));
		// Turning to the second page must move the indicator's selection to 1.
		pages.setCurrentItem(1);
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "selectedPage"));
	}
}
