/*
 * Starts MainActivity directly from the Intent that start builds, with the extras LoginActivity
 * would pass. Beforehand, setUp logs s15user in through RequestManager and stores the returned
 * globalId, so the screen's requests carry a session. The tests check home values served by
 * TspServer, charge switching twice in a row, a repeated battery sample, the noon countdown
 * through ChargeTest's helpers, and the update-check failure after the server stops.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evberex.telematic.bean.ResLogin;
import com.evberex.telematic.net.AppInitializer;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.UUID;

import tsp.TspServer;

/**
 * Job 16: nothing in the app starts MainActivity; started by an explicit Intent with the extras
 * that LoginActivity passes, it hosts HomeActivity, which shows the car and switches charging.
 */
public class GenericMainTest extends AppTest {
	private TspServer tsp;

	/**
	 * A session as the login request gets it, without a model main screen having run in this
	 * process (that would leave MainActivity.vehicleModel naming its model).
	 */
	@Before
	public void setUp() {
		tsp = App.startTsp();
		// AppInitializer.init runs before RequestManager is used.
		AppInitializer.init();
		// The one-element array lets the anonymous callback hand the parsed reply out, and waitFor
		// polls until it is filled.
		ResLogin[] reply = new ResLogin[1];
		RequestManager.getInstance().login(new ResponseCallback() {
			@Override
			public void onResponse(int which, int code, byte[] body) {
				// The body is decoded with the platform default charset and parsed as ResLogin.
				reply[0] = new Gson().fromJson(new String(body), ResLogin.class);
			}
		}, UUID.randomUUID().toString(), "s15user", TspServer.PASSWORD, "1");
		App.waitFor(() -> reply[0] != null);
		// Later requests, including those of the started screen, use this login's globalId.
		RequestManager.getInstance().setGlobalId(reply[0].getGlobalId());
		// As at the start of a process: earlier tests in this JVM ran model main screens.
		MainActivity.vehicleModel = "";
	}

	@Test
	public void homeShowsTheCarAndSwitchesCharging() {
		MainActivity main = start().get();
		Activity home = main.getCurrentActivity();
		assertSame(HomeActivity.class, home.getClass());
		assertEquals("s15user", App.text(main, R.id.tv_Title));
		// Range 250, then 80% battery and 0 km/h, come from the server's data for s15user.
		App.waitFor(() -> App.text(home, R.id.tv_homeRange).equals("250"));
		assertEquals("80%", App.text(home, R.id.tv_cellProgress));
		assertEquals("0km/h", App.text(home, R.id.tv_homeSpeed));

		home.findViewById(R.id.btn_chargeControl).performClick();
		App.waitForDialog("充电成功开启");
		assertTrue(App.shown(home, R.id.pb_chargingsign));
		// The poll for the first command still runs when the second one starts it again.
		home.findViewById(R.id.btn_chargeControl).performClick();
		App.waitForDialog("充电已关闭");
		assertFalse(App.shown(home, R.id.pb_chargingsign));

		main.findViewById(R.id.rl_vehicleControl).performClick();
		assertSame(ControlActivity.class, main.getCurrentActivity().getClass());
		main.findViewById(R.id.rl_userInformation).performClick();
		assertEquals("LVVDB11B000000001", App.text(main.getCurrentActivity(), R.id.tv_userInforVin));
		// The footer links are checked with the same assertion that ModelScreensTest uses.
		ModelScreensTest.assertFooterLinks(main);
	}

	/** A battery sample with the collect time already seen keeps the stored charging state. */
	@Test
	public void repeatedBatterySampleKeepsChargingShown() {
		MainActivity main = start().get();
		Activity home = main.getCurrentActivity();
		App.waitFor(() -> App.text(home, R.id.tv_homeRange).equals("250"));
		home.findViewById(R.id.btn_chargeControl).performClick();
		App.waitForDialog("充电成功开启");
		// Two round trips to home, so that the second battery reply carries a collect time the
		// screen has already seen.
		for (int i = 0; i < 2; i++) {
			// Back to the home tab: each resume asks for the battery status again.
			main.findViewById(R.id.rl_chargeManagement).performClick();
			main.findViewById(R.id.rl_home).performClick();
			App.settle(500);
			assertTrue(MainActivity.charging);
			assertTrue(App.shown(home, R.id.pb_chargingsign));
			// While charging, the charge button's background must come from circle_battery on
			// every return.
			assertEquals(R.drawable.circle_battery, shadowOf(home.findViewById(R.id.btn_chargeControl).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void noonAppointmentCountsDown() {
		Calendar noon = ChargeTest.setNoonAppointment();
		ChargeTest.assertCountsDownTo(noon, start().get().getCurrentActivity(), R.id.tv_chargeTime);
	}

	@Test
	public void lostConnectionFailsTheUpdateCheck() {
		MainActivity main = start().get();
		// The server is stopped before the tap, so the version request fails and the toast
		// appears.
		tsp.stop();
		main.findViewById(R.id.rl_updata).performClick();
		App.waitFor(() -> "版本信息获取失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ActivityController<MainActivity> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("username", "s15user");
		intent.putExtra("email", "s15user@example.com");
		intent.putExtra("vin", "LVVDB11B000000001");
		intent.putExtra("licenseNum", "沪A10001");
		// pollInterval and controlPollInterval go in as int extras alongside the account extras.
		intent.putExtra("pollInterval", 600);
		intent.putExtra("controlPollInterval", 1);
		ActivityController<MainActivity> controller = App.start(MainActivity.class, intent);
		// Settling for 100 ms lets work posted during startup run before the tests read views.
		App.settle(100);
		return controller;
	}
}
