/*
 * Exercises remote commands on each model's control tab against TspServer. openControl logs in,
 * waits for the wait message to go and opens the tab. command taps a button, types into the
 * password dialog through App.find, confirms, and waits for the result dialog and for the wait
 * message to hide again, so commands can be chained. The polling test skips the UI: it calls each
 * model's start and stop methods for control and charge polling directly, and reads the private
 * pollTimer field by reflection to see whether the shared poll still runs.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import tsp.TspServer;

/**
 * Job 7: a remote command asks for the control password, is sent, and its result is polled and
 * shown; per model panel.
 */
public class ControlTest extends AppTest {

	@Before
	public void setUp() {
		App.startTsp();
	}

	@Test
	public void s15AirConditioningThenTheReminderStartsItAgain() {
		TabActivity main = openControl("s15user", S15MainActivity.class);
		// On S15, turning the air conditioning on also shows a reminder. Its confirm button hides
		// the reminder and leads to a second result dialog.
		command(main, R.id.btn_control_airon_15, TspServer.CONTROL_PASSWORD, "空调成功开启");
		assertTrue(App.shown(main, R.id.btn_remindconfirm));
		main.findViewById(R.id.btn_remindconfirm).performClick();
		assertFalse(App.shown(main, R.id.btn_remindconfirm));
		App.waitForDialog("空调已开启");
	}

	@Test
	public void m16DoorsAndTrunk() {
		TabActivity main = openControl("m16user", M16MainActivity.class);
		command(main, R.id.btn_control_unlock, TspServer.CONTROL_PASSWORD, "车门解锁成功");
		command(main, R.id.btn_control_airon_lock, TspServer.CONTROL_PASSWORD, "车门上锁成功");
		command(main, R.id.btn_control_trunkon, TspServer.CONTROL_PASSWORD, "后备箱成功开启");
	}

	@Test
	public void m1aevWrongControlPasswordIsRefused() {
		TabActivity main = openControl("m1aevuser", M1AEVMainActivity.class);
		// A wrong password gets the refusal dialog and leaves no wait message behind. A correct
		// password afterwards must still succeed.
		command(main, R.id.btn_control_unlock, "654321", "车控密码错误！");
		assertFalse(App.shown(main, R.id.tv_wait_message));
		command(main, R.id.btn_control_unlock, TspServer.CONTROL_PASSWORD, "车门解锁成功");
	}

	@Test
	public void j60AirConditioningOnAndOff() {
		TabActivity main = openControl("j60user", J60MainActivity.class);
		// Air off is sent first, and its expected text carries the '！' that the later off result
		// lacks.
		command(main, R.id.btn_control_ac4_j60, TspServer.CONTROL_PASSWORD, "空调已关闭！");
		command(main, R.id.btn_control_ac1_j60, TspServer.CONTROL_PASSWORD, "空调成功开启");
		// Dismisses the reminder that the air-on result shows before the next command.
		main.findViewById(R.id.btn_remindcancel).performClick();
		command(main, R.id.btn_control_ac4_j60, TspServer.CONTROL_PASSWORD, "空调已关闭");
	}

	@Test
	public void s61WindowsSunroofAndFindCar() {
		TabActivity main = openControl("s61user", S61MainActivity.class);
		command(main, R.id.btn_control_window_unlock_s61, TspServer.CONTROL_PASSWORD, "车窗开启成功");
		command(main, R.id.btn_control_sky_window_lock_s61, TspServer.CONTROL_PASSWORD, "天窗关闭成功");
		command(main, R.id.btn_control_car_search_s61, TspServer.CONTROL_PASSWORD, "远程寻车成功");
	}

	@Test
	public void r01TrunkAndDefrost() {
		TabActivity main = openControl("r01user", R01MainActivity.class);
		command(main, R.id.btn_control_trunkon_r01, TspServer.CONTROL_PASSWORD, "后备箱成功开启");
		command(main, R.id.btn_control_sky_window_unlock_r01, TspServer.CONTROL_PASSWORD, "天窗开启成功");
		command(main, R.id.btn_control_ac5_r01, TspServer.CONTROL_PASSWORD, "空调成功开启");
	}

	/**
	 * The control page and the charge switch share one poll: the charge result ends it only once
	 * the control page no longer waits; on each model.
	 */
	@Test
	public void chargeResultLeavesTheControlPollRunning() {
		// After the account and main class, columns 2 to 5 hold that model's calls in this order:
		// start control polling, start charge polling, stop charge polling, stop control polling.
		// The method names differ per model.
		Object[][] models = {
				{"s15user", S15MainActivity.class, (Consumer<S15MainActivity>) S15MainActivity::enableControlPolling,
						(Consumer<S15MainActivity>) S15MainActivity::enableChargePolling, (Consumer<S15MainActivity>) S15MainActivity::disableChargePolling,
						(Consumer<S15MainActivity>) S15MainActivity::disableControlPolling},
				{"m16user", M16MainActivity.class, (Consumer<M16MainActivity>) M16MainActivity::startControlPolling,
						(Consumer<M16MainActivity>) M16MainActivity::startChargePolling, (Consumer<M16MainActivity>) M16MainActivity::stopChargePolling,
						(Consumer<M16MainActivity>) M16MainActivity::stopControlPolling},
				{"m1aevuser", M1AEVMainActivity.class, (Consumer<M1AEVMainActivity>) M1AEVMainActivity::activateControl,
						(Consumer<M1AEVMainActivity>) M1AEVMainActivity::activateCharge, (Consumer<M1AEVMainActivity>) M1AEVMainActivity::deactivateCharge,
						(Consumer<M1AEVMainActivity>) M1AEVMainActivity::deactivateControl},
				{"j60user", J60MainActivity.class, (Consumer<J60MainActivity>) J60MainActivity::enableControlPolling,
						(Consumer<J60MainActivity>) J60MainActivity::enableChargePolling, (Consumer<J60MainActivity>) J60MainActivity::stopChargePolling,
						(Consumer<J60MainActivity>) J60MainActivity::disableControlPolling},
				{"s61user", S61MainActivity.class, (Consumer<S61MainActivity>) S61MainActivity::startControlPolling,
						(Consumer<S61MainActivity>) S61MainActivity::startChargePolling, (Consumer<S61MainActivity>) S61MainActivity::stopChargePolling,
						(Consumer<S61MainActivity>) S61MainActivity::stopControlPolling},
				{"r01user", R01MainActivity.class, (Consumer<R01MainActivity>) R01MainActivity::startControlPolling,
						(Consumer<R01MainActivity>) R01MainActivity::startChargePolling, (Consumer<R01MainActivity>) R01MainActivity::stopChargePolling,
						(Consumer<R01MainActivity>) R01MainActivity::stopControlPolling}};
		for (Object[] model : models) {
			@SuppressWarnings("unchecked")
			TabActivity main = App.login((String) model[0], (Class<TabActivity>) model[1]);
			// Runs columns 2 to 5 in order. After the charge poll stops (step 4), pollTimer must
			// still exist because control still waits; after step 5 it must be null. On S15 this
			// is enableControlPolling, enableChargePolling, then disableChargePolling with the
			// timer kept, then disableControlPolling with it cleared.
			for (int step = 2; step < 6; step++) {
				@SuppressWarnings("unchecked")
				Consumer<TabActivity> call = (Consumer<TabActivity>) model[step];
				call.accept(main);
				if (step == 4) {
					// The field is read by its name, pollTimer, so renaming it in the main screens
					// breaks this test.
					assertNotNull(model[0] + " control poll stopped", ReflectionHelpers.getField(main, "pollTimer"));
				}
			}
			assertNull(ReflectionHelpers.getField(main, "pollTimer"));
		}
	}

	private static TabActivity openControl(String username, Class<? extends TabActivity> type) {
		TabActivity main = App.login(username, type);
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		main.findViewById(R.id.rl_vehicleControl).performClick();
		return main;
	}

	/** Taps the command, types the control password, confirms, and waits for the shown result. */
	private static void command(TabActivity main, int button, String password, String result) {
		Activity control = main.getCurrentActivity();
		control.findViewById(button).performClick();
		// The latest dialog is the password prompt that the tap just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		// App.find gets the EditText and then the Button under the dialog's decor view; the prompt
		// is expected to hold the password field and its confirm button.
		EditText input = App.find(content, EditText.class);
		input.setText(password);
		App.find(content, Button.class).performClick();
		// Confirming must close the prompt before any result is awaited.
		assertFalse(dialog.isShowing());
		App.waitForDialog(result);
		// Returning only once the wait message is hidden lets the next command start from an idle
		// screen.
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
	}
}
