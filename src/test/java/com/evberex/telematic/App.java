/*
 * Test driver that owns the single running TspServer and every ActivityController a test builds.
 * startTsp replaces the server and publishes its URL through the property that AppInitializer
 * reads; login, next and start build activities from the intents the app started and record them
 * for closeAll. waitFor and settle advance real time and the main looper together, so background
 * requests and their main-thread callbacks both complete.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.telematic.net.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tsp.TspServer;

/** The tests' driver: the TSP stand-in on this machine, and the moves a user makes. */
final class App {
	private static TspServer tsp;
	private static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	private App() {
	}

	/** A fresh stand-in (accounts and cars as new), with the app's server setting pointing at it. */
	static synchronized TspServer startTsp() {
		// Only one server runs at a time: the previous one is stopped before the new one is made,
		// so a test holding it sees it stopped.
		if (tsp != null) {
			tsp.stop();
		}
		try {
			tsp = new TspServer(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		tsp.setIntervals(600, 1, 30);
		tsp.start();
		// The app picks this address up at its next AppInitializer.init call.
		System.setProperty(AppInitializer.SERVER_SETTING, tsp.getUrl());
		return tsp;
	}

	/** Runs the main looper, as time passes, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) {
		// A 15-second wall-clock deadline; fail throws AssertionError, an Error, so it passes the
		// catch below unwrapped, while exceptions from the condition are wrapped.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				settle(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets ms pass on the clock and runs what is due on the main looper. */
	static void settle(long ms) {
		try {
			// The real sleep lets worker threads such as RequestManager's finish their HTTP calls;
			// idleFor then advances the main looper by the same time and runs the callbacks now
			// due.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Builds and shows the activity that the app started last, which must be of the given class. */
	static <T extends Activity> T next(Class<T> type) {
		// Takes the newest started intent off Robolectric's list, so each call consumes one; the
		// class check fails the test on the wrong screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent).get();
	}

	/** Builds and shows an activity, which closeAll ends with the test. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// Registered before setup, so closeAll can still end it if setup throws partway.
		return started(Robolectric.buildActivity(type, intent)).setup();
	}

	static <T extends ActivityController<? extends Activity>> T started(T activity) {
		running.add(activity);
		return activity;
	}

	/**
	 * Ends every activity the test started, last first, as the end of the process would, so that
	 * their timers and polls stop before the next test; then lets their requests in flight come in.
	 */
	static void closeAll() {
		// Walks backwards so later screens end before the ones that started them.
		for (int i = running.size() - 1; i >= 0; i--) {
			Activity activity = running.get(i).get();
			if (!activity.isDestroyed()) {
				try {
					running.get(i).pause().stop().destroy();
				} catch (RuntimeException e) {
					// An activity that the app had already paused or stopped.
				}
			}
		}
		running.clear();
		// Gives requests still in flight 200 ms to return and their callbacks to run before the
		// next test.
		settle(200);
	}

	/**
	 * Logs in on the login screen as a user types (no credentials saved, as after a logout), and
	 * opens the main screen it routes to.
	 */
	static <T extends Activity> T login(String username, Class<T> main) {
		return login(username, TspServer.PASSWORD, main);
	}

	static <T extends Activity> T login(String username, String password, Class<T> main) {
		RuntimeEnvironment.getApplication().getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).edit()
				.remove("username").remove("password").commit();
		LoginActivity login = start(LoginActivity.class, null).get();
		type(login, R.id.et_loginUser, username);
		type(login, R.id.et_loginPassword, password);
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the login reply to finish the login screen; next then checks the main screen's
		// class, and settle lets its first requests run.
		waitFor(() -> login.isFinishing());
		T screen = next(main);
		settle(200);
		return screen;
	}

	/** Types into a field, which takes the focus as on a tap. */
	static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Makes the activity report this field as focused, as a tap would.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** The message of the dialog shown last (ToastDialogHelper and DialogRelativeLayout). */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}

	/** Waits for a dialog with this message, as the user would read it. */
	static void waitForDialog(String message) {
		// Requires the dialog to be showing as well, so a dismissed earlier dialog with the same
		// text does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(dialogText()));
	}

	/** Taps a button of the dialog shown last. */
	static void tapInDialog(int id) {
		View button = ShadowDialog.getLatestDialog().findViewById(id);
		button.performClick();
		settle(10);
	}

	/** The first view of the type in a view tree, such as the field of a dialog built in code. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, parent before children; returns null when no view matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the action and asserts that it ends the process, without letting it end the tests. */
	@SuppressWarnings("removal")
	static void assertExits(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// checkExit throws so System.exit cannot end the test JVM, and the empty checkPermission
		// allows everything else, including restoring the previous manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			fail("the process did not exit");
		} catch (SecurityException e) {
			// The message carries the exit status, so only an exit with status 0 passes.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
