/*
 * Drives the app under Robolectric from the manifest's launch intent and prints the visible text
 * of each screen it reaches. The consent dialog is confirmed, and the login form is filled with
 * the account from the account system property and TspServer.PASSWORD. The main screen that the
 * login starts is then found by class name from the next started activity. Each tab button on that
 * screen is tapped in turn, after the wait message has gone and before the looper settles, so each
 * printout shows the tab once its data has arrived.
 */
package com.evberex.telematic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberex.telematic.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tsp.TspServer;

/**
 * The start: runs the app under Robolectric, its host here, from the manifest's launcher activity
 * with the TSP stand-in on this machine, and prints what each screen shows as a user goes through
 * the first-run dialog, the splash, the login and the model's main screen with its tabs.
 *
 * mvn -q test -Dtest=AppStart [-Daccount=s61user]
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		TspServer tsp = App.startTsp();
		System.out.println("TSP stand-in at " + tsp.getUrl());
		// Without -Daccount the run uses s15user; the other tests pair each account with one
		// model's main screen class.
		String account = System.getProperty("account", "s15user");

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity loading = App.start(LoadingActivity.class, launch).get();
		show(loading, "launcher: " + launch.getComponent().getShortClassName());
		Dialog consent = ShadowDialog.getLatestDialog();
		show(consent.getWindow().getDecorView(), "first-run dialog");
		consent.findViewById(R.id.btn_confirm).performClick();
		// Confirming the dialog finishes LoadingActivity, and waiting for that ensures
		// LoginActivity has been started before App.next looks for it.
		App.waitFor(() -> loading.isFinishing());

		LoginActivity login = App.next(LoginActivity.class);
		show(login, "login");
		App.type(login, R.id.et_loginUser, account);
		App.type(login, R.id.et_loginPassword, TspServer.PASSWORD);
		System.out.println("-- typed " + account + " / " + TspServer.PASSWORD + ", tapped 登录");
		login.findViewById(R.id.btn_login).performClick();
		App.waitFor(() -> login.isFinishing());

		// The main screen class is read from the intent that the login started rather than fixed
		// here, because it differs per account.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		TabActivity main = (TabActivity) App.next(type);
		App.settle(1500);
		show(main, "main screen " + type.getSimpleName() + ", tab " + main.getCurrentActivity().getClass().getSimpleName());
		// Not every model's layout has every tab, so findViewById returns null for some ids and
		// those are skipped.
		int[] tabs = {R.id.rl_vehicleControl, R.id.rl_remoteDiagnosis15, R.id.rl_remoteDiagnosisM16, R.id.rl_chargeManagement,
				R.id.rl_vehicleStatus, R.id.rl_home};
		for (int tab : tabs) {
			View button = main.findViewById(tab);
			if (button == null) {
				continue;
			}
			// As in the other tests, tabs are only tapped once the wait message is hidden.
			App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
			button.performClick();
			App.settle(2500);
			show(main.getCurrentActivity(), "tab " + main.getCurrentActivity().getClass().getSimpleName()
					+ " (title " + App.text(main, R.id.tv_Title) + ")");
		}
	}

	private static void show(Activity activity, String screen) {
		show(activity.getWindow().getDecorView(), screen);
	}

	private static void show(View root, String screen) {
		System.out.println("== " + screen);
		print(root, "   ");
	}

	/**
	 * Walks the tree depth first and prunes any view that is not VISIBLE together with its whole
	 * subtree. A non-empty TextView, including subclasses such as Button, prints its text, and a
	 * WheelView prints its current item index. Children keep the parent's indent, so the output is
	 * a flat list.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof WheelView) {
			System.out.println(indent + "WheelView: " + ((WheelView) view).getCurrentItem());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
