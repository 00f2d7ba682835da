/*
 * Launches LoadingActivity with and without the isFirst flag in the login shared preferences.
 * Without the flag the consent dialog appears: its links open WebViewActivity, its confirm needs
 * the text scrolled to the end and then leads to LoginActivity and stores isFirst false, and
 * cancel or back leave the app. With isFirst false written beforehand, the splash goes to
 * LoginActivity without a dialog, or opens nothing if it is left first.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the first-run consent dialog, its terms and privacy pages, then the splash. */
public class FirstRunTest extends AppTest {

	@Test
	public void consentOpensTheTermsAndLeadsToLogin() {
		LoadingActivity loading = App.start(LoadingActivity.class, null).get();
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());

		consent.findViewById(R.id.tv_privacy_clause).performClick();
		WebViewActivity privacy = App.next(WebViewActivity.class);
		assertEquals("隐私政策", App.text(privacy, R.id.tv_Title));
		// The page's url field is read directly, rather than through what the WebView loaded.
		assertEquals("https://storage.example/tsp/privacy.html", privacy.url);
		privacy.findViewById(R.id.btn_return).performClick();
		// The return button finishes the page, so the dialog is back in front for the next link.
		assertTrue(privacy.isFinishing());

		consent.findViewById(R.id.tv_service_agreement).performClick();
		assertEquals("服务协议", App.text(App.next(WebViewActivity.class), R.id.tv_Title));

		consent.findViewById(R.id.btn_confirm).performClick();
		App.waitFor(() -> loading.isFinishing());
		App.next(LoginActivity.class);
		// Read with default true, so a missing key fails the check just as an unchanged flag
		// would.
		assertFalse(loading.getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).getBoolean("isFirst", true));
	}

	@Test
	public void confirmWaitsUntilTheTextIsScrolledToTheEnd() {
		App.start(LoadingActivity.class, null);
		Dialog consent = ShadowDialog.getLatestDialog();
		ScrollView text = (ScrollView) consent.findViewById(R.id.sc_privacy_clause_content);
		// A small screen: the privacy link at the end lies below the visible part.
		text.getLayoutParams().height = 10;
		text.requestLayout();
		App.settle(10);
		consent.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请滑动查看全部内容", App.dialogText());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Scrolls so the child's bottom meets the view's bottom; for example, a child 800 px high
		// in the 10 px view gives scrollY 790. An ACTION_MOVE is then dispatched before confirm is
		// tapped again.
		text.scrollTo(0, text.getChildAt(0).getMeasuredHeight() - text.getHeight());
		long now = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		consent.findViewById(R.id.btn_confirm).performClick();
		App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		App.next(LoginActivity.class);
	}

	@Test
	public void cancelLeavesAndBackExits() {
		LoadingActivity loading = App.start(LoadingActivity.class, null).get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Cancel finishes LoadingActivity; a second launch is needed to test the back key.
		assertTrue(loading.isFinishing());

		App.start(LoadingActivity.class, null);
		Dialog consent = ShadowDialog.getLatestDialog();
		App.assertExits(() -> consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void leavingTheSplashOpensNothing() {
		// commit writes the flag synchronously, before the launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("cheryLogin", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirst", false).commit();
		ActivityController<LoadingActivity> loading = App.start(LoadingActivity.class, null);
		loading.get().onBackPressed();
		// Back and a full teardown come first; the 2500 ms settle then gives any delayed start
		// time to run, and none may appear.
		loading.pause().stop().destroy();
		App.settle(2500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void laterLaunchesShowTheSplashOnly() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cheryLogin", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirst", false).commit();
		LoadingActivity loading = App.start(LoadingActivity.class, null).get();
		assertNull(ShadowDialog.getLatestDialog());
		App.waitFor(() -> loading.isFinishing());
		// Unlike peek, getNextStartedActivity removes the intent it returns.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
