/*
 * Signs a user in and sends them to a main screen chosen by vehicle type. onCreate sets up the
 * form, fills it from saved preferences and may send one automatic login, while the button sends a
 * manual one. Both logins go through RequestManager with loginCallback. The callback parses the
 * JSON reply into the shared loginResponse field and posts 1 or -1 to loginHandler, which acts
 * only while the wait overlay is showing. On success the handler saves the credentials, builds an
 * Intent, resets the chosen screen's static state and finishes. layoutHandler and several touch
 * paths shift the form's margins to move it up and back.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.net.AppInitializer;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.session.LogUtil;
import com.evberex.telematic.session.UpgradeManager;
import com.evberex.telematic.bean.ResLogin;
import com.evberex.telematic.bean.login.UserInfo;
import com.evberex.telematic.function.EventRelativeLayout;
import com.evberex.telematic.function.ToastDialogHelper;
import com.google.gson.Gson;

import java.util.UUID;

public class LoginActivity extends Activity {
	/**
	 * Set to the server-returned username on each successful login; it is static, so it outlives
	 * this activity after finish().
	 */
	public static String lastUsername = "";

	private EventRelativeLayout rootLayout;
	private LinearLayout loginForm;
	private EditText usernameInput;
	private EditText passwordInput;
	private ImageView logoImage;
	/**
	 * Decoded once in onCreate and recycled in onDestroy; both steps assume it is non-null.
	 */
	private Bitmap logoBitmap;

	private ToastDialogHelper toastHelper;
	/**
	 * Overlay created lazily by showWait; while it is visible, loginHandler handles replies and
	 * the back key is swallowed.
	 */
	private View waitView;
	private TextView waitMessage;

	private DisplayMetrics displayMetrics;

	private SharedPreferences loginPrefs = null;

	/**
	 * Static, so it survives this activity being recreated within the same process. It is cleared
	 * only after an automatic request is actually sent, so a launch with no network leaves it true
	 * and the next onCreate tries again.
	 */
	private static boolean autoLoginPending = true;

	private String requestId;
	/**
	 * Written by loginCallback and read by loginHandler; the message is sent only after this field
	 * is assigned.
	 */
	private ResLogin loginResponse;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		toastHelper = new ToastDialogHelper(this);

		// Runs before any RequestManager call in this method.
		AppInitializer.init();
		/**
		 * 获取显示屏信息
		 */
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		rootLayout = (EventRelativeLayout) this.findViewById(R.id.rl_login);
		loginForm = (LinearLayout) this.findViewById(R.id.ll_login);
		usernameInput = (EditText) this.findViewById(R.id.et_loginUser);
		passwordInput = (EditText) this.findViewById(R.id.et_loginPassword);

		logoImage = (ImageView) this.findViewById(R.id.iv_icon);
		logoBitmap = loadBitmap(this.getApplicationContext(), R.drawable.land_logo);
		logoImage.setImageBitmap(logoBitmap);
		// When the layout reports a back press, a form that was shifted up is put back at zero
		// margins.
		rootLayout.setEventListener(new EventRelativeLayout.BackPressListener() {

			@Override
			public void onBackPressed() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
				if (lp.topMargin < 0) {
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					loginForm.setLayoutParams(lp);
				}
			}
		});

		/**
		 * 登录按钮事件处理
		 */
		Button btnLogin = (Button) LoginActivity.this.findViewById(R.id.btn_login);
		ViewGroup.LayoutParams lps = btnLogin.getLayoutParams();
		// Screens taller than 1800 px scale a 98 px button to 147 px, a factor of 1.5; a 1280 px
		// screen forces 98 px whatever the layout set.
		if (displayMetrics.heightPixels > 1800) {
			if (lps.height == 98) {
				lps.height = 147;
				btnLogin.setLayoutParams(lps);
			}
		}
		if (displayMetrics.heightPixels == 1280) {
			lps.height = 98;
			btnLogin.setLayoutParams(lps);
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
				// getCurrentFocus() must return a view here, because its window token is read
				// directly.
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
				if (lp.topMargin < 0) {
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					loginForm.setLayoutParams(lp);
				}

				// Checks run in order, and only the first failing one is reported: empty username,
				// then empty password, then no network.
				if (usernameInput.getText().toString().length() == 0) {
					showToast("请输入用户名！");
				} else if (passwordInput.getText().toString().length() == 0) {
					showToast("请输入密码！");
				} else if (isNetworkConnected() == false) {
					showToast("请开启网络后再试");

				} else {
					showWait("正在登录，请稍后...");
					// A new random id is made for each manual attempt and kept in requestId.
					requestId = UUID.randomUUID().toString();
					RequestManager.getInstance().login(loginCallback, requestId, usernameInput.getText().toString(),
							passwordInput.getText().toString(), "1");
				}
			}
		});

		btnLogin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.button_login_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.button_login);

				}

				// Returning false lets the click listener still receive the tap after the
				// background swap.
				return false;
			}
		});

		try {
			// Hands the installed version name to RequestManager; a lookup failure is only printed
			// and login goes on.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			RequestManager.getInstance().setVersionName(packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loginPrefs = this.getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
		String savedUsername = loginPrefs.getString("username", null);
		String savedPassword = loginPrefs.getString("password", null);

		// Both values must be present; a saved username without a password fills nothing and sends
		// nothing.
		if ((savedUsername != null) && (savedPassword != null)) {
			usernameInput.setText(savedUsername);
			passwordInput.setText(savedPassword);

			if (autoLoginPending) {

				if (isNetworkConnected()) {
					showWait("正在登录，请稍后...");
					// This automatic request uses its own random id, which is not stored in
					// requestId.
					RequestManager.getInstance().login(loginCallback, UUID.randomUUID().toString(), savedUsername,
							savedPassword, "1");
					autoLoginPending = false;
				} else {
					showToast("请开启网络后再试");
				}
			}
		}

		usernameInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
					// Fires only while the form is not already raised by the full amount. With
					// density 2.0 the limit is -400, so a form at margin 0 is raised and one at
					// -400 is left alone.
					if (lp.topMargin > -displayMetrics.density * 200) {
						// The shift comes 200 ms after the touch is released, through
						// layoutHandler.
						layoutHandler.sendMessageDelayed(new Message(), 200);
						InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}

		});

		passwordInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
					// Same raise-and-delay rule as the username field.
					if (lp.topMargin > -displayMetrics.density * 200) {
						layoutHandler.sendMessageDelayed(new Message(), 200);
						InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
		// Hides the keyboard and puts the form back, so the activity never resumes with the form
		// shifted up.
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
		if (lp.topMargin < 0) {
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			loginForm.setLayoutParams(lp);
		}

	}

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Replies that arrive while the overlay is hidden or was never created are dropped,
			// including a success.
			if (isWaitVisible() == false)
				return;
			switch (msg.what) {

			case 1:
				// "0200" is the only success code; every other code goes to the error branch
				// below.
				if (loginResponse.getResultCode().equals("0200")) {
					RequestManager.getInstance().setGlobalId(loginResponse.getGlobalId());
					// The configured timeout is multiplied by 1000 before RequestManager gets it,
					// so 30 becomes 30000.
					RequestManager.getInstance().setTimeout(loginResponse.getConfigInfo().getTimeout() * 1000);
					Intent intent = new Intent();
					intent.putExtra("username", loginResponse.getUserInfo().getUsername());
					lastUsername = loginResponse.getUserInfo().getUsername();

					intent.putExtra("email", loginResponse.getUserInfo().getEmail());

					if (loginResponse.getVehicleInfo() != null) {
						intent.putExtra("vin", loginResponse.getVehicleInfo().getVin());
						// A missing licence number is replaced by a single space, so the extra is
						// never null.
						if (loginResponse.getVehicleInfo().getLicenseNum() == null) {
							loginResponse.getVehicleInfo().setLicenseNum(" ");
						}
						intent.putExtra("licenseNum", loginResponse.getVehicleInfo().getLicenseNum());
					}
					// Poll settings are applied only when positive, so zero or negative values
					// keep MainActivity's current ones.
					if (loginResponse.getConfigInfo().getPollInterval() > 0) {
						intent.putExtra("pollInterval", loginResponse.getConfigInfo().getPollInterval());
						MainActivity.pollInterval = loginResponse.getConfigInfo().getPollInterval() * 1000;
					}
					if (loginResponse.getConfigInfo().getControlPollInterval() > 0) {
						intent.putExtra("controlPollInterval", loginResponse.getConfigInfo().getControlPollInterval());
						MainActivity.controlPollInterval = loginResponse.getConfigInfo().getControlPollInterval() * 1000;
						// Integer division, guarded by the check above against a zero divisor.
						// With timeout 60 and control interval 5 this gives 60 / 5 - 1 = 11; with
						// 4 and 5 it gives 0 - 1 = -1.
						MainActivity.maxRetries = loginResponse.getConfigInfo().getTimeout()
								/ loginResponse.getConfigInfo().getControlPollInterval() - 1;
					}
					if (null != loginResponse.getVersionInfo()) {
						// Update details are passed on only when the version flag is exactly "1".
						if ("1".equals(loginResponse.getVersionInfo().getVersionFlag())) {
							intent.putExtra("newVersion", loginResponse.getVersionInfo().getNewVersion());
							intent.putExtra("versionRemark", loginResponse.getVersionInfo().getVersionRemark());
							intent.putExtra("versionUrl", loginResponse.getVersionInfo().getVersionUrl());
						}
					}

					// The values typed into the fields are saved, not the ones the server
					// returned.
					SharedPreferences.Editor editor = loginPrefs.edit();
					editor.putString("username", usernameInput.getText().toString());
					editor.putString("password", passwordInput.getText().toString());
					if (loginResponse.getVehicleInfo() != null) {
						// A null or empty iccid or vin, or no vehicle at all, is written as an
						// empty string, which overwrites anything kept from an earlier account.
						if (loginResponse.getVehicleInfo().getIccid() != null
								&& !"".equals(loginResponse.getVehicleInfo().getIccid())) {
							editor.putString("iccid", loginResponse.getVehicleInfo().getIccid());
						} else {
							editor.putString("iccid", "");
						}
						if (loginResponse.getVehicleInfo().getVin() != null
								&& !"".equals(loginResponse.getVehicleInfo().getVin())) {
							editor.putString("vin", loginResponse.getVehicleInfo().getVin());
						} else {
							editor.putString("vin", "");
						}
					} else {
						editor.putString("iccid", "");
						editor.putString("vin", "");
					}

					editor.putString("password", passwordInput.getText().toString());
					// commit writes to storage synchronously before the next screen starts.
					editor.commit();

					// An account without a car gets no vehicle type, and so the failure below.
					final String vehicleType = loginResponse.getVehicleInfo() != null ? loginResponse.getVehicleInfo().getVehicleType() : null;
					LogUtil.log(vehicleType);
					if (null != vehicleType) {
						if (loginResponse != null)
							UpgradeManager.getInstance().setForceUpgradePwd(loginResponse.getUserInfo().getForceUpgradePwd());
						// Each branch starts its screen, finishes this one, and then sets the
						// statics that the new screen will read.
						if ("S15EV".equals(vehicleType) || "S15".equals(vehicleType)) {
							if (loginResponse.getVehicleInfo().getVehicleStyle() != null
									&& "2".equals(loginResponse.getVehicleInfo().getVehicleStyle())) {
								intent.putExtra("vehicleStyle", true);
							}
							intent.setClass(LoginActivity.this, S15MainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "S15";
							S15MainActivity.paused = false;
							S15MainActivity.pollCounter = 0;
							S15MainActivity.retryCount = 0;
							S15MainActivity.lastUpdateTime = null;
						} else if ("M16".equals(vehicleType)|| "M16PHEV".equals(vehicleType)) {
							intent.setClass(LoginActivity.this, M16MainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "M16";
							M16MainActivity.isRefreshing = false;
							M16MainActivity.refreshType = 0;
							M16MainActivity.refreshCount = 0;
							M16MainActivity.lastRefreshTime = null;
						} else if ("M1AEV".equals(vehicleType) || "M1A".equals(vehicleType)) {
							intent.setClass(LoginActivity.this, M1AEVMainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "M1AEV";
							M1AEVMainActivity.connectionFlag = false;
							M1AEVMainActivity.retryLimit = 0;
							M1AEVMainActivity.retryCount = 0;
							M1AEVMainActivity.lastSyncDate = null;
						} else if ("J60".equals(vehicleType) || "J60EV".equals(vehicleType) || "T19".equals(vehicleType) || "T19EV".equals(vehicleType) 
								|| "MY2".equals(vehicleType) || "MY2EV".equals(vehicleType)) {
							intent.setClass(LoginActivity.this, J60MainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "J60";
							// The J60 branch resets the M1AEV screen's statics, not statics of
							// J60MainActivity.
							M1AEVMainActivity.connectionFlag = false;
							M1AEVMainActivity.retryLimit = 0;
							M1AEVMainActivity.retryCount = 0;
							M1AEVMainActivity.lastSyncDate = null;
						} else if ("S61".equals(vehicleType) || "S61EV".equals(vehicleType)) {
							intent.setClass(LoginActivity.this, S61MainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "S61";
							// TextUtils.equals handles a null value, so any value other than "1",
							// null included, gives modelType "2".
							if (TextUtils.equals("1", loginResponse.getVehicleInfo().getTconfigure())) {
								MainActivity.modelType = "1";
							} else {
								MainActivity.modelType = "2";
							}
							M1AEVMainActivity.connectionFlag = false;
							M1AEVMainActivity.retryLimit = 0;
							M1AEVMainActivity.retryCount = 0;
							M1AEVMainActivity.lastSyncDate = null;
						} else if ("R01".equals(vehicleType) || "R01EV".equals(vehicleType)) {
							intent.setClass(LoginActivity.this, R01MainActivity.class);
							startActivity(intent);
							finish();
							MainActivity.vehicleModel = "R01";
							if (TextUtils.equals("1", loginResponse.getVehicleInfo().getTconfigure())) {
								MainActivity.modelType = "1";
							} else {
								MainActivity.modelType = "2";
							}
						} else {
							hideWait();
							MainActivity.vehicleModel = "M1AEV";
							showToast("服务器处理失败!");
						}
					} else {
						hideWait();
						showToast("服务器处理失败!");
					}

				} else {
					// Known error codes get a long toast with a specific message; any other code
					// gets the general failure toast.
					hideWait();
					if (loginResponse.getResultCode().equals("0801")) {
						showDialog("您输入的用户名格式不正确，请重新输入!");
					} else if (loginResponse.getResultCode().equals("0804")) {
						showDialog("您输入的密码格式不正确，请重新输入!");
					} else if (loginResponse.getResultCode().equals("0204")) {
						showDialog("您的用户名或密码不正确，请重新输入!");
					} else if (loginResponse.getResultCode().equals("0206")) {
						showDialog("服务器处理失败，服务器繁忙，请稍后再试!");
					} else {
						showToast("服务器处理失败!");
					}

				}
				break;
			// Sent by loginCallback when the reply body is null or empty.
			case -1:
				hideWait();
				showToast("服务器处理失败!");
				break;

			}

		}

	};

	Handler layoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
			// Raises the form by 200 dp, pushing the bottom margin the same distance; with density
			// 3.0 this gives -600 and 600.
			lp.topMargin = -(int) (displayMetrics.density * 200);
			lp.bottomMargin = (int) (displayMetrics.density * 200);
			loginForm.setLayoutParams(lp);
		}
	};

	ResponseCallback loginCallback = new ResponseCallback() {

		@Override
		public void onResponse(int which, int code, byte[] body) {
			super.onResponse(which, code, body);
			// An empty body cannot be parsed, so it is reported as a failure straight away.
			if ((body == null) || (body.length == 0)) {
				loginHandler.sendEmptyMessage(-1);
				return;
			}

			Gson gson = new Gson();

			// Decodes the body with the platform default charset before Gson maps it to ResLogin.
			loginResponse = gson.fromJson(new String(body), ResLogin.class);
			userInfo = loginResponse.getUserInfo();

			// The reply is only parsed here; all UI work is left to loginHandler.
			loginHandler.sendEmptyMessage(1);
			return;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the logo pixels once; the isRecycled check keeps a second recycle from running.
		if (!logoBitmap.isRecycled()) {
			logoBitmap.recycle();
			System.gc();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself hide the keyboard and drop a raised form back to
		// zero margins.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginForm.getLayoutParams();
			if (lp.topMargin < 0) {
				lp.topMargin = 0;
				lp.bottomMargin = 0;
				loginForm.setLayoutParams(lp);
			}
		}

		return super.onTouchEvent(event);
	}

	public Bitmap loadBitmap(Context context, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of the default 4-byte
		// format.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, options);
	}

	private void showToast(String msg) {
		toastHelper.showToast(msg);

	}

	private void showDialog(String msg) {
		// Shown as a long toast through the same helper, not as a dialog.
		toastHelper.showLongToast(msg);
	}

	private void showWait(String msg) {
		if (waitView == null) {
			waitView = getLayoutInflater().inflate(R.layout.loginwait, null);
			// Returning true consumes every touch, so the form beneath cannot be used while a
			// login is in progress.
			waitView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			addContentView(waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Found through the activity, which works only after the overlay has been added to the
			// content.
			waitMessage = ((TextView) findViewById(R.id.tv_loginwait_message));
		} else {
			waitView.setVisibility(View.VISIBLE);
		}
		// A null message leaves the text from the previous call in place.
		if (msg != null) {
			waitMessage.setText(msg);
		}
	}

	private void hideWait() {
		if (waitView != null) {
			waitView.setVisibility(View.GONE);
		}

	}

	private boolean isWaitVisible() {
		if (waitView != null) {
			if (waitView.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; held-key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// With no wait overlay visible, back closes the activity and ends the whole process;
			// during a login it does nothing.
			if ((waitView == null) || (waitView.getVisibility() != View.VISIBLE)) {
				finish();
				System.exit(0);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(LoginActivity.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();

		// No active network counts as offline.
		if (info != null) {
			return info.isConnected();
		}

		return false;
	}

}
