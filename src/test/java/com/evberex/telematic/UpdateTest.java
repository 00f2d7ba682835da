/*
 * Covers the app update from two entry points. A newer version set on the server is announced
 * right after login; confirming it downloads the package while a dialog's progress bar fills, and
 * an install intent then points at the saved file through the app's content provider. The side
 * panel's update row asks the server again on every tap. A further test stops the server after
 * each model's login, starts that model's control polling and checks that the failed version check
 * leaves the main screen open.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Consumer;

import tsp.TspServer;

/** Job 13: an app update is announced, downloaded with its progress and handed to the installer. */
public class UpdateTest extends AppTest {
	private TspServer tsp;

	@Before
	public void setUp() {
		tsp = App.startTsp();
	}

	@Test
	public void updateAnnouncedAtLoginIsDownloadedAndInstalled() {
		// The app reports 1.0, as the side panel test shows, so 1.1 counts as newer.
		tsp.setNewestVersion("1.1");
		App.login("j60user", J60MainActivity.class);
		App.waitForDialog("检测到当前有新版本 1.1");
		App.tapInDialog(R.id.btn_confirm);
		// Taken from the latest dialog right after the confirm tap, which is the download dialog.
		ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);

		// Waits until the application has been asked to start an activity, the installer.
		App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// A content URI of the app's own provider, so the installer reads the file through the
		// read permission granted below rather than by path.
		assertEquals("com.evberex.telematic.provider", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith("/telematic-1.1.apk"));
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(progress.getProgress() >= 99);
		// The provider's paths: download/ under the external files, or under the files.
		File base = install.getData().getPath().startsWith("/download/") ? RuntimeEnvironment.getApplication().getFilesDir()
				: RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File apk = new File(base, "download/telematic-1.1.apk");
		// The whole package must be on disk: 64 × 1024 = 65536 bytes.
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void sidePanelAsksForTheNewestVersion() {
		TabActivity main = App.login("s61user", S61MainActivity.class);
		// Gives the side panel time to fill in the version row before it is read.
		App.settle(200);
		assertEquals("更新（1.0）", App.text(main, R.id.tv_updata));
		main.findViewById(R.id.rl_updata).performClick();
		// With server and app both at 1.0 there is no update to offer.
		App.waitForDialog("当前版本已经是最新版本！");

		// Raised without a new login, so the second tap must ask the server again instead of
		// reusing the first answer.
		tsp.setNewestVersion("2.0");
		main.findViewById(R.id.rl_updata).performClick();
		App.waitForDialog("检测到当前有新版本 2.0");
	}

	/**
	 * With the server gone, the check for a new version says that it failed, and the control poll
	 * (no reply at all) leaves the main screen open; on each model.
	 */
	@Test
	public void lostConnectionFailsTheCheckAndKeepsTheScreen() {
		// Each row holds the account, the main screen class and the method that starts that
		// model's control polling, whose name differs by model.
		Object[][] models = {
				{"s15user", S15MainActivity.class, (Consumer<S15MainActivity>) S15MainActivity::enableControlPolling},
				{"m16user", M16MainActivity.class, (Consumer<M16MainActivity>) M16MainActivity::startControlPolling},
				{"m1aevuser", M1AEVMainActivity.class, (Consumer<M1AEVMainActivity>) M1AEVMainActivity::activateControl},
				{"j60user", J60MainActivity.class, (Consumer<J60MainActivity>) J60MainActivity::enableControlPolling},
				{"s61user", S61MainActivity.class, (Consumer<S61MainActivity>) S61MainActivity::startControlPolling},
				{"r01user", R01MainActivity.class, (Consumer<R01MainActivity>) R01MainActivity::startControlPolling}};
		for (Object[] model : models) {
			// Clears the dialogs of the previous round, so waitForDialog cannot match an old one.
			ShadowDialog.reset();
			// A new server per model, since the previous round stopped its own.
			TspServer server = App.startTsp();
			@SuppressWarnings("unchecked")
			TabActivity main = App.login((String) model[0], (Class<TabActivity>) model[1]);
			// Stopped only after login, so login succeeds and every later request finds no server.
			server.stop();
			@SuppressWarnings("unchecked")
			Consumer<TabActivity> startControlPoll = (Consumer<TabActivity>) model[2];
			startControlPoll.accept(main);
			main.findViewById(R.id.rl_updata).performClick();
			App.waitForDialog("版本信息获取失败！");
			// Lets the control poll run without replies for a while; the main screen must still
			// not be finishing after that.
			App.settle(300);
			assertFalse(main.isFinishing());
		}
	}
}
