/*
 * Tests charging through each model's charge tab, the appointment dial, and the appointment
 * countdown on home screens, all against the TspServer started in setUp. openCharge logs in, waits
 * for the wait message to go and opens the charge tab. setNoonAppointment and assertCountsDownTo
 * are also used by GenericMainTest. remainingMillis turns an HH:mm:ss countdown into milliseconds
 * so it can be compared with the real time left. The static MainActivity.charging and chargeState
 * are read or set directly, so their values carry across screens and accounts.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.function.YFSwitch;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/** Job 8: charging on and off from the charge tab, and a charge appointment set on the dial. */
public class ChargeTest extends AppTest {

	@Before
	public void setUp() {
		App.startTsp();
	}

	/** Each model's main handles the poll; the next tap must stop what the first one started. */
	@Test
	public void chargingOnThenOffOnEachModel() {
		// Each row pairs a server account with the main screen class that its login opens; the
		// loop runs the same checks for all six.
		Object[][] accounts = {{"s15user", S15MainActivity.class}, {"m16user", M16MainActivity.class},
				{"m1aevuser", M1AEVMainActivity.class}, {"j60user", J60MainActivity.class},
				{"s61user", S61MainActivity.class}, {"r01user", R01MainActivity.class}};
		for (Object[] account : accounts) {
			@SuppressWarnings("unchecked")
			TabActivity main = openCharge((String) account[0], (Class<TabActivity>) account[1]);
			Activity charge = main.getCurrentActivity();
			YFSwitch chargeSwitch = (YFSwitch) charge.findViewById(R.id.switch_charge_onoff);
			// The tap turns charging on: the test waits for the success dialog and then for the
			// switch to show checked, and the static MainActivity.charging must agree.
			chargeSwitch.performClick();
			App.waitForDialog("充电成功开启");
			App.waitFor(() -> chargeSwitch.getChecked());
			assertTrue(MainActivity.charging);
			// Job 5: the home tab shows the car charging.
			App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
			main.findViewById(R.id.rl_home).performClick();
			Activity home = main.getCurrentActivity();
			App.waitFor(() -> App.shown(home, R.id.iv_charging));
			// While charging, the home battery image must have been created from charging_text1.
			assertEquals(R.drawable.charging_text1, shadowOf(home.findViewById(R.id.iv_batterystatus2).getBackground()).getCreatedFromResId());

			// The earlier chargeSwitch reference is used again, so this relies on the charge tab
			// keeping the same activity after the trip to home.
			main.findViewById(R.id.rl_chargeManagement).performClick();
			chargeSwitch.performClick();
			App.waitForDialog("充电已关闭");
			App.waitFor(() -> !chargeSwitch.getChecked());
			assertFalse(MainActivity.charging);
		}
	}

	@Test
	public void appointmentSetOnTheDialCountsDown() {
		TabActivity main = openCharge("m16user", M16MainActivity.class);
		Activity charge = main.getCurrentActivity();
		View dial = charge.findViewById(R.id.rl_charge_ordercontrol);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the dial's right edge, halfway down, sets the time that the
		// button then shows as 06:15.
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.getWidth(), dial.getHeight() / 2f, 0));
		String shown = App.text(charge, R.id.btn_charge_ordercontrol);
		assertEquals("06:15", shown);

		charge.findViewById(R.id.btn_charge_order).performClick();
		App.waitForDialog("预约充电设定成功！");
		// The order is for the next 06:15, at the current second.
		Calendar due = Calendar.getInstance();
		// Hour and minute are replaced while seconds stay at the current second. For example, at
		// 07:00 today's 06:15 is past, so due moves to tomorrow, about 23 h 15 min ahead.
		due.set(Calendar.HOUR_OF_DAY, 6);
		due.set(Calendar.MINUTE, 15);
		if (!due.after(Calendar.getInstance())) {
			due.add(Calendar.DATE, 1);
		}
		long remaining = remainingMillis(App.text(charge, R.id.tv_charge_ordertime));
		// The countdown must equal due minus now within 5 seconds.
		assertTrue(Math.abs(due.getTimeInMillis() - System.currentTimeMillis() - remaining) < 5000);
	}

	/**
	 * The server sends the time back as yyyyMMddHHmm: a 12:30 appointment is 12:30, not 00:30; on
	 * each model's home.
	 */
	@Test
	public void noonAppointmentCountsDownOnHome() {
		Object[][] accounts = {{"s15user", S15MainActivity.class}, {"m16user", M16MainActivity.class},
				{"m1aevuser", M1AEVMainActivity.class}, {"j60user", J60MainActivity.class},
				{"s61user", S61MainActivity.class}, {"r01user", R01MainActivity.class}};
		for (Object[] account : accounts) {
			@SuppressWarnings("unchecked")
			Class<TabActivity> type = (Class<TabActivity>) account[1];
			// The first login only opens the session that setNoonAppointment sends under; the
			// second starts a new main screen, which has to fetch the appointment from the server.
			App.login((String) account[0], type);
			Calendar noon = setNoonAppointment();

			TabActivity main = App.login((String) account[0], type);
			assertCountsDownTo(noon, main.getCurrentActivity(), R.id.tv_time);
		}
	}

	/**
	 * The home tab that a main screen opens with hears the charge result of the poll, as one that
	 * the user switched back to does.
	 */
	@Test
	public void firstHomeTabHearsTheChargeResult() {
		S61MainActivity main = App.login("s61user", S61MainActivity.class);
		Activity home = main.getCurrentActivity();
		// As the charge switch does: the command, then the poll for its result.
		RequestManager.getInstance().sendChargeCommand(new ResponseCallback(), UUID.randomUUID().toString(), "040");
		App.settle(200);
		// The static state is set by hand before polling starts, standing in for what the switch
		// would have set.
		MainActivity.chargeState = 1;
		main.startChargePolling();
		App.waitFor(() -> App.shown(home, R.id.iv_charging));
	}

	/** Sets, for the session logged in last, an appointment at 12:30 tomorrow. */
	static Calendar setNoonAppointment() {
		// Tomorrow rather than today keeps 12:30 in the future at any time of day; seconds stay at
		// the current second.
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DATE, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		RequestManager.getInstance().sendChargeAppointment(new ResponseCallback(), UUID.randomUUID().toString(),
				new SimpleDateFormat("yyyyMMddHHmm").format(noon.getTime()));
		App.settle(200);
		return noon;
	}

	/** Waits for the countdown in the view and checks that it ends at the appointment. */
	static void assertCountsDownTo(Calendar appointment, Activity screen, int view) {
		// Waits for a countdown with colons that is no longer 00:00:00, so the screen has received
		// the appointment.
		App.waitFor(() -> !App.text(screen, view).equals("00:00:00") && App.text(screen, view).contains(":"));
		long remaining = remainingMillis(App.text(screen, view));
		long expected = appointment.getTimeInMillis() - System.currentTimeMillis();
		// The tolerance is 5 minutes, looser than the dial test, and the failure message shows
		// both values.
		assertTrue(remaining + " for " + expected, Math.abs(remaining - expected) < 5 * 60000);
	}

	private static TabActivity openCharge(String username, Class<? extends TabActivity> type) {
		TabActivity main = App.login(username, type);
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		main.findViewById(R.id.rl_chargeManagement).performClick();
		return main;
	}

	/**
	 * Needs three colon-separated parts. For example, "01:02:03" gives ((1 * 60 + 2) * 60 + 3) *
	 * 1000 = 3723000 ms.
	 */
	private static long remainingMillis(String hhmmss) {
		String[] parts = hhmmss.split(":");
		return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
	}
}
