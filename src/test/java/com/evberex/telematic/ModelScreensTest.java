/*
 * For each model account, logs in, taps every bottom-bar button in turn and checks which child
 * activity the tab host shows and that its parent is the main screen; this relies on TabHostShadow
 * starting tab activities as children. It then opens the side panel for the user name, the plate
 * and the footer links, and reads battery and range on the home tab. The home button comes last in
 * every list, so after assertTabs the home tab is the current one that the battery check reads.
 * Battery is shown as two digit images, range either on three digit wheels or, on M16, as text.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.RelativeLayout;

import com.evberex.telematic.J60.J60HomeActivity;
import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.J60.J60StatusActivity;
import com.evberex.telematic.M16.M16HomeActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M16.StatusActivity;
import com.evberex.telematic.M1AEV.M1AEVHomeActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.M1AEV.M1AEVStatusActivity;
import com.evberex.telematic.R01.R01HomeActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.R01.R01StatusActivity;
import com.evberex.telematic.S15.S15HomeActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61HomeActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.S61.S61StatusActivity;
import com.evberex.telematic.widget.WheelView;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 4 and 5 for each model: the bottom bar switches the tabs, the side panel shows the user
 * and the plate, and the home tab shows the car's battery and its range on the wheels.
 */
public class ModelScreensTest extends AppTest {

	/**
	 * Started before each test, so every model logs in against a running server.
	 */
	@Before
	public void setUp() {
		App.startTsp();
	}

	@Test
	public void s15() {
		TabActivity main = App.login("s15user", S15MainActivity.class);
		// Buttons and classes pair up by index; the home tab must stay last, because
		// main.getCurrentActivity() below must return the home tab.
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_remoteDiagnosis15, R.id.rl_chargeManagement, R.id.rl_home},
				ControlActivity.class, TeleDiagnosisActivity.class, ChargeActivity.class, S15HomeActivity.class);
		// Each account's car has its own plate, here the first of six numbered in sequence.
		assertSidePanel(main, "s15user", "牌照/沪A10001");
		assertBatteryAndRange(main.getCurrentActivity());
	}

	@Test
	public void m16() {
		TabActivity main = App.login("m16user", M16MainActivity.class);
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_chargeManagement, R.id.rl_remoteDiagnosisM16, R.id.rl_vehicleStatus, R.id.rl_home},
				ControlActivity.class, ChargeActivity.class, TeleDiagnosisActivity.class, StatusActivity.class, M16HomeActivity.class);
		assertSidePanel(main, "m16user", "牌照/沪A10002");
		// The M16 home tab has no range wheels, so it is checked here by its text fields and fuel
		// lines instead of by assertBatteryAndRange.
		Activity home = main.getCurrentActivity();
		App.waitFor(() -> App.text(home, R.id.tv_mileage).length() > 0);
		// The range arrives as plain text, 250.
		assertEquals("250", App.text(home, R.id.tv_mileage));
		// 60 % fuel: six of the ten lines, from the top one, iv_b10, down to iv_b5.
		assertEquals("60", App.text(home, R.id.tv_oil));
		assertEquals(R.drawable.icon_oil_line, shadowOf(home.findViewById(R.id.iv_b5).getBackground()).getCreatedFromResId());
		// The lines below the lit ones have no background at all, rather than another picture.
		assertNull(home.findViewById(R.id.iv_b4).getBackground());
		// Battery 80 as two images: 8 for the tens, 0 for the ones.
		assertDigits(home, R.drawable.number_green8, R.drawable.number_green0);
	}

	@Test
	public void m1aev() {
		TabActivity main = App.login("m1aevuser", M1AEVMainActivity.class);
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_chargeManagement, R.id.rl_vehicleStatus, R.id.rl_home},
				ControlActivity.class, ChargeActivity.class, M1AEVStatusActivity.class, M1AEVHomeActivity.class);
		assertSidePanel(main, "m1aevuser", "牌照/沪A10003");
		assertBatteryAndRange(main.getCurrentActivity());
	}

	@Test
	public void j60() {
		TabActivity main = App.login("j60user", J60MainActivity.class);
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_chargeManagement, R.id.rl_remoteDiagnosisM16, R.id.rl_vehicleStatus, R.id.rl_home},
				ControlActivity.class, ChargeActivity.class, TeleDiagnosisActivity.class, J60StatusActivity.class, J60HomeActivity.class);
		assertSidePanel(main, "j60user", "牌照/沪A10004");
		assertBatteryAndRange(main.getCurrentActivity());
	}

	@Test
	public void s61() {
		TabActivity main = App.login("s61user", S61MainActivity.class);
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_chargeManagement, R.id.rl_remoteDiagnosisM16, R.id.rl_vehicleStatus, R.id.rl_home},
				ControlActivity.class, ChargeActivity.class, TeleDiagnosisActivity.class, S61StatusActivity.class, S61HomeActivity.class);
		assertSidePanel(main, "s61user", "牌照/沪A10005");
		assertBatteryAndRange(main.getCurrentActivity());
	}

	@Test
	public void r01() {
		TabActivity main = App.login("r01user", R01MainActivity.class);
		assertTabs(main, new int[] {R.id.rl_vehicleControl, R.id.rl_chargeManagement, R.id.rl_remoteDiagnosisM16, R.id.rl_vehicleStatus, R.id.rl_home},
				ControlActivity.class, ChargeActivity.class, TeleDiagnosisActivity.class, R01StatusActivity.class, R01HomeActivity.class);
		assertSidePanel(main, "r01user", "牌照/沪A10006");
		assertBatteryAndRange(main.getCurrentActivity());
	}

	/**
	 * buttons and tabs are read at the same index, so tabs must have at least as many entries as
	 * buttons.
	 */
	private static void assertTabs(TabActivity main, int[] buttons, Class<?>... tabs) {
		for (int i = 0; i < buttons.length; i++) {
			// Every tap first waits until the main screen's waiting message is hidden.
			App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
			main.findViewById(buttons[i]).performClick();
			// Gives the tab switch a short while to run before the current child is read.
			App.settle(10);
			assertSame(tabs[i], main.getCurrentActivity().getClass());
			// Proves the child was started under the TabActivity, with the parent that
			// TabHostShadow sets.
			assertSame(main, main.getCurrentActivity().getParent());
		}
	}

	private static void assertSidePanel(TabActivity main, String username, String plate) {
		main.findViewById(R.id.btn_uers).performClick();
		// The shelter shows once the side panel is open; it also serves to close the panel again
		// below.
		App.waitFor(() -> App.shown(main, R.id.rl_main_shelter));
		// An open panel pushes the main content left, so its left margin turns negative.
		assertTrue(((RelativeLayout.LayoutParams) main.findViewById(R.id.rl_main).getLayoutParams()).leftMargin < 0);
		assertEquals(username, App.text(main, R.id.tv_userName));
		assertEquals(plate, App.text(main, R.id.tv_vehicleNum));
		assertFooterLinks(main);
		main.findViewById(R.id.rl_main_shelter).performClick();
		// Waits until the panel is closed, so the next step starts from the plain main screen.
		App.waitFor(() -> !App.shown(main, R.id.rl_main_shelter));
	}

	/** Job 2: the terms and privacy links at the foot of every main screen. */
	static void assertFooterLinks(Activity main) {
		main.findViewById(R.id.tv_setting_service).performClick();
		WebViewActivity service = App.next(WebViewActivity.class);
		assertEquals("服务协议", App.text(service, R.id.tv_Title));
		// The service agreement opens with an empty url, while the privacy link has a fixed
		// address; both are compared exactly.
		assertEquals("", service.url);
		main.findViewById(R.id.tv_setting_privacy).performClick();
		WebViewActivity privacy = App.next(WebViewActivity.class);
		assertEquals("隐私政策", App.text(privacy, R.id.tv_Title));
		assertEquals("https://docs.example/tsp/privacy.html", privacy.url);
	}

	/** The stand-in's cars report 80 % and 250 km. */
	private static void assertBatteryAndRange(Activity home) {
		// Three wheels, one per digit of the range: hundreds, tens and ones; 250 is 2, 5 and 0.
		WheelView[] wheels = {(WheelView) home.findViewById(R.id.tv_mileageo), (WheelView) home.findViewById(R.id.tv_mileaget),
				(WheelView) home.findViewById(R.id.tv_mileageth)};
		// Only the first two digits are waited for; the ones digit of 250 is 0.
		App.waitFor(() -> wheels[0].getCurrentItem() == 2 && wheels[1].getCurrentItem() == 5);
		// The car status and the battery status both set the range: the wheels stay on 250.
		App.settle(2100);
		assertEquals(2, wheels[0].getCurrentItem());
		assertEquals(5, wheels[1].getCurrentItem());
		assertEquals(0, wheels[2].getCurrentItem());
		assertDigits(home, R.drawable.number_green8, R.drawable.number_green0);
	}

	private static void assertDigits(Activity home, int tens, int ones) {
		// The background's resource id tells which digit image is shown: iv_btwo holds the tens
		// and iv_bthree the ones.
		assertEquals(tens, shadowOf(home.findViewById(R.id.iv_btwo).getBackground()).getCreatedFromResId());
		assertEquals(ones, shadowOf(home.findViewById(R.id.iv_bthree).getBackground()).getCreatedFromResId());
	}
}
