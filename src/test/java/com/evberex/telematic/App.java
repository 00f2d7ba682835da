package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.telematic.net.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import tsp.TspServer;

/** The tests' driver: the TSP stand-in on this machine, and the moves a user makes. */
final class App {
	private static TspServer tsp;

	private App() {
	}

	/** The stand-in, started once, with the app's server setting pointing at it. */
	static synchronized TspServer tsp() {
		if (tsp == null) {
			try {
				tsp = new TspServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			tsp.setIntervals(600, 1, 30);
			tsp.start();
			System.setProperty(AppInitializer.SERVER_SETTING, tsp.getUrl());
		}
		return tsp;
	}

	/** Runs the main looper until the condition holds, as replies and timers come in. */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and shows the activity that the app started last, which must be of the given class. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in on the login screen as a user types, and opens the main screen it routes to. */
	static <T extends Activity> T login(String username, Class<T> main) {
		tsp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_loginUser, username);
		type(login, R.id.et_loginPassword, TspServer.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		return next(main);
	}

	/** Types into a field, which takes the focus as on a tap. */
	static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** The message of the dialog shown last (ToastDialogHelper and DialogRelativeLayout). */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}
}
