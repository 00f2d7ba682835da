/*
 * Drives the login screen against the TSP server started before each test. Each model's account
 * must open its own main activity and leave its name in static fields of MainActivity and
 * LoginActivity. Stored preferences plus a pending flag must log in without typing. Empty or
 * malformed input, a wrong password, an account with no car and an unreachable server must each
 * end in a fixed dialog text while the login screen stays open.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tsp.TspServer;

/** Job 3: logging in, typed or with the saved credentials, and the answers to bad input. */
public class LoginTest extends AppTest {
	/**
	 * Kept so a test can change the server's accounts, as unbindCar does in badInputGetsItsAnswer.
	 */
	private TspServer tsp;

	@Before
	public void setUp() {
		// noServerGivesAFailure starts a further server and stops it at once, so its login finds
		// nothing to answer.
		tsp = App.startTsp();
	}

	@Test
	public void eachVehicleTypeOpensItsMainScreen() {
		// Each row holds the username, the main activity class that login must reach and the model
		// code that MainActivity.vehicleModel must hold afterwards.
		Object[][] accounts = {{"s15user", S15MainActivity.class, "S15"}, {"m16user", M16MainActivity.class, "M16"},
				{"m1aevuser", M1AEVMainActivity.class, "M1AEV"}, {"j60user", J60MainActivity.class, "J60"},
				{"s61user", S61MainActivity.class, "S61"}, {"r01user", R01MainActivity.class, "R01"}};
		for (Object[] account : accounts) {
			// The cast is unchecked because the rows are plain Object arrays and lose the
			// Class<Activity> type.
			@SuppressWarnings("unchecked")
			Activity main = App.login((String) account[0], (Class<Activity>) account[1]);
			// Checked inside the loop because every login overwrites these static fields.
			assertEquals(account[2], MainActivity.vehicleModel);
			assertEquals(account[0], App.text(main, R.id.tv_userName));
			assertEquals(account[0], LoginActivity.lastUsername);
		}
		// The stand-in's intervals: 600 s, 1 s, and a 30 s timeout.
		assertEquals(600000, MainActivity.pollInterval);
		// These checks run once after the loop, so they only see the values that the last login,
		// R01, left behind.
		assertEquals(1000, MainActivity.controlPollInterval);
		assertEquals(29, MainActivity.maxRetries);
		assertEquals("2", MainActivity.modelType);
	}

	@Test
	public void savedCredentialsLogInOnStart() {
		// Writes the same file and keys that the automatic login reads; commit, not apply, so the
		// values are stored before the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).edit()
				.putString("username", "j60user").putString("password", TspServer.PASSWORD).commit();
		// The stored credentials alone are not enough: the private static autoLoginPending flag
		// must also be true, so it is set by reflection.
		ReflectionHelpers.setStaticField(LoginActivity.class, "autoLoginPending", true);
		LoginActivity login = App.start(LoginActivity.class, null).get();
		// The login screen finishes itself once the automatic login succeeds, and only then is the
		// J60 main screen expected as the next started activity.
		App.waitFor(() -> login.isFinishing());
		App.next(J60MainActivity.class);
	}

	@Test
	public void badInputGetsItsAnswer() {
		LoginActivity login = App.start(LoginActivity.class, null).get();
		// An empty username is refused first, before the password is looked at.
		App.type(login, R.id.et_loginUser, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名！", App.dialogText());

		App.type(login, R.id.et_loginUser, "s61user");
		App.type(login, R.id.et_loginPassword, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码！", App.dialogText());

		// Each row holds username, password and expected dialog: a wrong password, a password too
		// short for the format check, and a username too short for the format check.
		String[][] answers = {{"s61user", "wrong1", "您的用户名或密码不正确，请重新输入!"},
				{"s61user", "abc", "您输入的密码格式不正确，请重新输入!"},
				{"s6", TspServer.PASSWORD, "您输入的用户名格式不正确，请重新输入!"}};
		for (String[] answer : answers) {
			App.type(login, R.id.et_loginUser, answer[0]);
			App.type(login, R.id.et_loginPassword, answer[1]);
			login.findViewById(R.id.btn_login).performClick();
			App.waitForDialog(answer[2]);
			// The waiting message must be hidden again after every failed attempt.
			assertFalse(App.shown(login, R.id.tv_loginwait_message));
		}
		assertFalse(login.isFinishing());

		// An account with no car bound.
		tsp.unbindCar("s61user");
		App.type(login, R.id.et_loginUser, "s61user");
		App.type(login, R.id.et_loginPassword, TspServer.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		App.waitForDialog("服务器处理失败!");
		assertFalse(login.isFinishing());
	}

	@Test
	public void noServerGivesAFailure() {
		App.startTsp().stop();
		LoginActivity login = App.start(LoginActivity.class, null).get();
		App.type(login, R.id.et_loginUser, "s61user");
		App.type(login, R.id.et_loginPassword, TspServer.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Asserted before waiting for the dialog, because the waiting message shows only until the
		// failure arrives.
		assertTrue(App.shown(login, R.id.tv_loginwait_message));
		App.waitForDialog("服务器处理失败!");
	}
}
