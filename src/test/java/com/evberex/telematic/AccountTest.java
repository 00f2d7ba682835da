/*
 * Drives the account screens end to end under Robolectric against a fresh local TspServer for each
 * test. Each test logs in as a different user, which lands on a different car model's main screen,
 * then taps through the side panel and checks the dialogs, activity results and started activities
 * that follow. Several tests also stop or replace the server to reach the failure paths.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.net.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tsp.TspServer;

/**
 * Jobs 10, 11, 12 and 15 from the side panel: the e-mail, both passwords, the service package,
 * log out and exit.
 */
public class AccountTest extends AppTest {
	private TspServer tsp;

	@Before
	public void setUp() {
		// startTsp stops any earlier server and points the server setting at the new one, so every
		// test starts with fresh accounts.
		tsp = App.startTsp();
	}

	@Test
	public void emailChange() {
		TabActivity main = App.login("m16user", M16MainActivity.class);
		main.findViewById(R.id.rl_userInformation).performClick();
		UserInforActivity info = App.next(UserInforActivity.class);
		assertEquals("m16user@example.com", App.text(info, R.id.tv_userInforMail));
		assertEquals("LVVDB11B000000002", App.text(info, R.id.tv_userInforVin));

		info.findViewById(R.id.btn_userInforEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog is built in code, so its field and button are found by type in its view
		// tree.
		App.find(edit.getWindow().getDecorView(), EditText.class).setText("not an address");
		App.find(edit.getWindow().getDecorView(), Button.class).performClick();
		// The format error is read at once without waiting, while the success below needs
		// waitForDialog for the server's reply.
		assertEquals("邮箱地址格式错误!", App.dialogText());
		App.find(edit.getWindow().getDecorView(), EditText.class).setText("owner@example.com");
		App.find(edit.getWindow().getDecorView(), Button.class).performClick();
		App.waitForDialog("个人信息修改成功！");
		assertEquals("owner@example.com", App.text(info, R.id.tv_userInforMail));

		info.findViewById(R.id.btn_return).performClick();
		// Returning hands result code 10 and the new address as the "email" extra to the screen
		// that opened this one.
		assertEquals(10, shadowOf(info).getResultCode());
		assertEquals("owner@example.com", shadowOf(info).getResultIntent().getStringExtra("email"));

		// With the server gone, the change fails.
		tsp.stop();
		info.findViewById(R.id.btn_userInforEdit).performClick();
		edit = ShadowDialog.getLatestDialog();
		App.find(edit.getWindow().getDecorView(), EditText.class).setText("other@example.com");
		App.find(edit.getWindow().getDecorView(), Button.class).performClick();
		App.waitForDialog("个人信息修改失败！");
		// The failed change leaves the previous address on screen.
		assertEquals("owner@example.com", App.text(info, R.id.tv_userInforMail));
	}

	@Test
	public void loginPasswordChangeFollowsTheRulesAndTheServer() {
		TabActivity main = App.login("s61user", S61MainActivity.class);
		main.findViewById(R.id.rl_changeLoginPassword).performClick();
		ModifyPasswordActivity change = App.next(ModifyPasswordActivity.class);
		assertEquals("登录密码修改", App.text(change, R.id.tv_Title));

		// Each row gives the old, new and confirm passwords and the expected message, run in order
		// on one screen; "abcdefg" with no digit and "new12_" with an underscore both get the
		// format message, and only the last row succeeds, which the login with "new123" afterwards
		// confirms on the server.
		String[][] answers = {{"", "new123", "new123", "请填写原密码！"},
				{TspServer.PASSWORD, "new123", "new124", "两次密码输入不一致，请重新输入!"},
				{TspServer.PASSWORD, "abcdefg", "abcdefg", "密码由6至16位的数字和字母组成，请重新输入"},
				{TspServer.PASSWORD, "new12_", "new12_", "密码由6至16位的数字和字母组成，请重新输入"},
				{"wrong1", "new123", "new123", "原密码不正确！"},
				{TspServer.PASSWORD, "new123", "new123", "登录密码修改成功!"}};
		for (String[] answer : answers) {
			App.type(change, R.id.et_oldPassword, answer[0]);
			App.type(change, R.id.et_newPassword, answer[1]);
			App.type(change, R.id.et_confirmPassword, answer[2]);
			change.findViewById(R.id.btn_modifyPassword).performClick();
			App.waitForDialog(answer[3]);
		}
		App.login("s61user", "new123", S61MainActivity.class);
	}

	@Test
	public void controlPasswordChangeAndAnExpiredSession() {
		TabActivity main = App.login("j60user", J60MainActivity.class);
		main.findViewById(R.id.rl_changeSecurityPassword).performClick();
		// The intent is kept so its result can be fed back to main below, and the screen is built
		// from it directly.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ModifyPasswordActivity change = App.start(ModifyPasswordActivity.class, request).get();
		assertEquals("车控密码修改", App.text(change, R.id.tv_Title));
		typePasswords(change, TspServer.CONTROL_PASSWORD, "car2024");
		App.waitForDialog("车控密码修改成功!");

		// A new server knows no session: the login has expired.
		App.startTsp();
		AppInitializer.init();
		typePasswords(change, "car2024", "car2025");
		App.waitFor(() -> change.isFinishing());
		// Result code 100 is how this screen reports the expired login; passing it back makes main
		// finish and open LoginActivity.
		assertEquals(100, shadowOf(change).getResultCode());
		shadowOf(main).receiveResult(request, 100, null);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payOpensTheShopForThisCar() {
		TabActivity main = App.login("r01user", R01MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_pay).getVisibility());
		main.findViewById(R.id.rl_pay).performClick();
		PayActivity pay = App.next(PayActivity.class);
		WebView shop = (WebView) pay.findViewById(R.id.carousel_webview);
		// The shop address carries this car's ICCID and VIN as query parameters.
		assertEquals("https://m.pay.example/product?iccid_input=89860000000000000006&vin_code_input=LVVDB11B000000006&vmodel_input=1",
				shadowOf(shop).getLastLoadedUrl());

		// Links in the shop get the return address once, in their query.
		WebViewClient links = shadowOf(shop).getWebViewClient();
		// true means the client handles the link itself, here by loading it with redirect_url
		// added; handling the result again leaves it unchanged.
		assertTrue(links.shouldOverrideUrlLoading(shop, "http://m.shop.example/cart"));
		String withReturn = "http://m.shop.example/cart?redirect_url=http%3A%2F%2Fm.shop.example";
		assertEquals(withReturn, shadowOf(shop).getLastLoadedUrl());
		links.shouldOverrideUrlLoading(shop, withReturn);
		assertEquals(withReturn, shadowOf(shop).getLastLoadedUrl());
		// A payment app that is not installed leaves the shop open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(links.shouldOverrideUrlLoading(shop, "weixin://wap/pay?prepayid=1"));
		assertFalse(pay.isFinishing());
		pay.findViewById(R.id.btn_return).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void logOutForgetsTheCredentials() {
		TabActivity main = App.login("m1aevuser", M1AEVMainActivity.class);
		// Login saves the credentials in these preferences, and logout must remove both keys.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
		assertEquals("m1aevuser", saved.getString("username", null));
		main.findViewById(R.id.rl_logout).performClick();
		assertEquals("确定要注销吗?", App.dialogText());
		App.tapInDialog(R.id.btn_confirm);
		assertTrue(main.isFinishing());
		assertNull(saved.getString("username", null));
		assertNull(saved.getString("password", null));
		App.next(LoginActivity.class);
	}

	@Test
	public void exitFromThePanelOrBack() {
		TabActivity main = App.login("s15user", S15MainActivity.class);
		main.findViewById(R.id.rl_exit).performClick();
		// Cancel dismisses the exit dialog and keeps main open; confirm ends the process with
		// status 0, which assertExits checks.
		App.tapInDialog(R.id.btn_cancel);
		assertFalse(main.isFinishing());
		main.findViewById(R.id.rl_exit).performClick();
		App.assertExits(() -> App.tapInDialog(R.id.btn_confirm));

		// A full back press, down then up, brings up the same exit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.assertExits(() -> App.tapInDialog(R.id.btn_confirm));
	}

	/**
	 * Types the same value into the new and confirm fields, so the two never mismatch.
	 */
	private static void typePasswords(Activity change, String old, String newPassword) {
		App.type(change, R.id.et_oldPassword, old);
		App.type(change, R.id.et_newPassword, newPassword);
		App.type(change, R.id.et_confirmPassword, newPassword);
		change.findViewById(R.id.btn_modifyPassword).performClick();
	}
}
