/*
 * Hosts the logged-in main screen: four tabs (control, home, charge, user) in a TabHost, driven by
 * a custom bottom bar, plus a 250dp user-info panel that slides in from the right. onCreate reads
 * the login extras and resets the public static charge state, then calls initTabs and initViews;
 * initViews sets the geometry that SlideTask reads. The update and exit prompts share one
 * alertDialog slot, so only one can show at a time. The version check runs through RequestManager,
 * and its callback hands the parsed result to versionHandler, which shows the dialog or a toast.
 */
package com.evberex.telematic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.base.activity.BaseActivity;
import com.evberex.telematic.bean.ResAppVersion;
import com.google.gson.Gson;

import java.util.Date;
import java.util.UUID;

public class MainActivity extends BaseActivity {
	public static Context appContext;
	public static String vehicleModel = "";
	public static String modelType = "2";
	/** 轮询的时间间隔，单位为毫秒 */
	public static int pollInterval = 10 * 60 * 1000;
	/** 控制状态轮询的时间间隔，单位为毫秒 */
	public static int controlPollInterval = 20 * 1000;
	public static int maxRetries = 3;
	/**
	 * Public static so any class can read them; onCreate puts these charge fields back to false, 0
	 * or null each time the activity is created, so values from an earlier session do not carry
	 * over.
	 */
	public static boolean charging = false;
	public static boolean chargeStarting = false;
	public static int batteryLevel = 0;
	public static int chargeState = 0;
	public static Date appointmentTime = null;

	private String username;
	private String email;
	private String vin;
	private String licenseNum;
	private TabHost tabHost;
	private TextView titleView;
	private View loadingView;
	private AlertDialog alertDialog;

	private RelativeLayout mainLayout;
	private RelativeLayout userInfoLayout;
	private int screenWidth;
	private ImageView userIcon;
	private ImageView loginPasswordIcon;
	private TextView loginPasswordLabel;
	private ImageView securityPasswordIcon;
	private TextView securityPasswordLabel;
	private ImageView updateIcon;
	private TextView updateLabel;
	private ImageView logoutIcon;
	private TextView logoutLabel;
	private ImageView exitIcon;
	private TextView exitLabel;

	/**
	 * Compared with the result code, not the request code, in onActivityResult, so any child
	 * activity that returns 100 sends the user back to login.
	 */
	private final int requestLoginExpired = 100;
	private final int requestMap = 200;
	private final int requestEmail = 300;
	/**
	 * Used both as the "type" extra and as the request code when ModifyPasswordActivity is
	 * started.
	 */
	private final int typeLogin = 1;
	private final int typeSecurity = 2;

	private Toast toast;
	private DisplayMetrics displayMetrics;
	/**
	 * Width in pixels of the user-info panel, set in initViews; SlideTask uses it to compute its
	 * step count, which is 0 while it is still 0.
	 */
	private int slideWidth = 0;
	/**
	 * Pixels moved per animation frame; the sign picks the direction, negative to open the panel
	 * and positive to close it.
	 */
	private final int slideStep = 8;
	private final int tabCount = 2;
	private ResAppVersion versionInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayMetrics = new DisplayMetrics();
		// The density from these metrics converts the panel's 250dp width to pixels in initViews.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		email = intent.getStringExtra("email");
		vin = intent.getStringExtra("vin");
		licenseNum = intent.getStringExtra("licenseNum");
		// Extras are in seconds and stored in milliseconds; the default 600 gives 600000 ms, and
		// values above 2147483 seconds overflow int.
		pollInterval = intent.getIntExtra("pollInterval", 600) * 1000;
		controlPollInterval = intent.getIntExtra("controlPollInterval", 20) * 1000;
		MainActivity.charging = false;
		chargeStarting = false;
		batteryLevel = 0;
		chargeState = 0;
		appointmentTime = null;
		// Must be found before initTabs, which writes the username into it.
		titleView = (TextView) findViewById(R.id.tv_Title);

		initTabs();
		initViews();

		loadingView = getLayoutInflater().inflate(R.layout.wait, null);
		// Returning true consumes every touch that reaches the overlay, so touches do not pass to
		// the views beneath it.
		loadingView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.GONE);
		// Present only when the launching activity found a newer version, in which case the update
		// prompt shows right away.
		if (intent.getStringExtra("newVersion") != null)
			showUpdateDialog(intent.getStringExtra("newVersion"), intent.getStringExtra("versionRemark"),
					intent.getStringExtra("versionUrl"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Snaps the panel shut without animation, e.g. when returning from a password screen that
		// was opened while it was open.
		resetLayout();
	}

	private void initTabs() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		Intent iControl = new Intent(MainActivity.this, ControlActivity.class);
		TabSpec tabControl = tabHost.newTabSpec("control").setIndicator("control").setContent(iControl);
		tabHost.addTab(tabControl);

		Intent iHome = new Intent(MainActivity.this, HomeActivity.class);
		TabSpec tabHome = tabHost.newTabSpec("home").setIndicator("home").setContent(iHome);
		tabHost.addTab(tabHome);

		Intent iChargeManage = new Intent(MainActivity.this, ChargeActivity.class);
		TabSpec tabChargeManage = tabHost.newTabSpec("charge").setIndicator("charge").setContent(iChargeManage);
		tabHost.addTab(tabChargeManage);

		Intent iUser = new Intent(MainActivity.this, UserInforActivity.class);
		iUser.putExtra("username", username);
		iUser.putExtra("email", email);
		iUser.putExtra("vin", vin);
		TabSpec tabUser = tabHost.newTabSpec("user").setIndicator("user").setContent(iUser);
		tabHost.addTab(tabUser);

		// The listener is registered further down, so this first selection does not run
		// onTabChanged; the title is set by hand, and no bottom-bar highlight is set until the
		// first tab change.
		tabHost.setCurrentTab(1);
		titleView.setText(username);

		// Opens MapActivity; onActivityResult switches back to the home tab when it returns.
		RelativeLayout location = (RelativeLayout) findViewById(R.id.rl_vehicleLocation);
		location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		location.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressed highlight only; returning false leaves the click to the OnClickListener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bottom_hover_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(null);
				}
				return false;
			}
		});

		// Array index and tag both match the TabHost order set up above (0 control, 1 home, 2
		// charge, 3 user), which onTabChanged relies on.
		final RelativeLayout[] tabLayouts = new RelativeLayout[4];
		tabLayouts[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
		tabLayouts[0].setTag(0);
		tabLayouts[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(0);
			}
		});
		tabLayouts[1] = (RelativeLayout) findViewById(R.id.rl_home);
		tabLayouts[1].setTag(1);
		tabLayouts[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(1);
			}
		});
		tabLayouts[2] = (RelativeLayout) findViewById(R.id.rl_chargeManagement);
		tabLayouts[2].setTag(2);
		tabLayouts[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(2);
			}
		});
		tabLayouts[3] = (RelativeLayout) findViewById(R.id.rl_userInformation);
		tabLayouts[3].setTag(3);
		tabLayouts[3].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(3);
			}
		});
		for (int i = 0; i < tabLayouts.length; i++)
			tabLayouts[i].setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The selected tab keeps its bottom_hover background; skipping it here stops a
					// press from swapping that background for the pressed or cleared one.
					if (tabHost.getCurrentTab() == (Integer) v.getTag()) {
						return false;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.bottom_hover_down);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(null);
					}
					return false;
				}
			});

		final TabWidget tabWidget = tabHost.getTabWidget();
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Walks each tab index and lights only the current one; the title follows the
				// selected tab, and the home tab shows the username.
				for (int i = 0; i < tabWidget.getChildCount(); i++) {
					if (tabHost.getCurrentTab() == i) {
						tabLayouts[i].setBackgroundResource(R.drawable.bottom_hover);
						switch (i) {
						case 0:
							titleView.setText("车辆控制");
							break;
						case 1:
							titleView.setText(username);
							break;
						case 2:
							titleView.setText("充电管理");
							break;
						case 3:
							titleView.setText("个人信息");
							break;
						}
					} else {
						tabLayouts[i].setBackgroundDrawable(null);
					}
				}
			}
		});
	}

	private void initViews() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
		userInfoLayout = (RelativeLayout) findViewById(R.id.rl_userInfor);
		((TextView) findViewById(R.id.tv_userName)).setText(username);
		((TextView) findViewById(R.id.tv_vehicleNum)).setText("牌照/" + licenseNum);

		loginPasswordIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
		loginPasswordLabel = (TextView) findViewById(R.id.tv_changeLoginPassword);
		RelativeLayout loginPassword = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
		loginPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, ModifyPasswordActivity.class);
				// The result for this request code is handled only by the login-expired check in
				// onActivityResult.
				i.putExtra("type", typeLogin);
				startActivityForResult(i, typeLogin);
			}
		});
		loginPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loginPasswordIcon.setBackgroundResource(R.drawable.key_hover);
					// Pressed colour; the colour on ACTION_UP is the normal one, and the other
					// menu rows use the same pair.
					loginPasswordLabel.setTextColor(0xFF00AEFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loginPasswordIcon.setBackgroundResource(R.drawable.key_a);
					loginPasswordLabel.setTextColor(0xFF355188);
				}
				return false;
			}
		});

		securityPasswordIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
		securityPasswordLabel = (TextView) findViewById(R.id.tv_changeSecurityPassword);
		RelativeLayout securityPassword = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
		securityPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, ModifyPasswordActivity.class);
				i.putExtra("type", typeSecurity);
				startActivityForResult(i, typeSecurity);
			}
		});
		securityPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					securityPasswordIcon.setBackgroundResource(R.drawable.lock_hover);
					securityPasswordLabel.setTextColor(0xFF00AEFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					securityPasswordIcon.setBackgroundResource(R.drawable.lock_a);
					securityPasswordLabel.setTextColor(0xFF355188);
				}
				return false;
			}
		});

		updateIcon = (ImageView) findViewById(R.id.iv_updata);
		updateLabel = (TextView) findViewById(R.id.tv_updata);
		RelativeLayout update = (RelativeLayout) findViewById(R.id.rl_updata);
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A positive step closes the panel, and the version check runs in parallel; its
				// reply goes to updateCallback with a random request id.
				new SlideTask().execute(slideStep);
				RequestManager.getInstance().checkAppVersion(updateCallback, UUID.randomUUID().toString(), "1");
			}
		});
		update.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					updateIcon.setBackgroundResource(R.drawable.update_hover);
					updateLabel.setTextColor(0xFF00AEFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					updateIcon.setBackgroundResource(R.drawable.update_a);
					updateLabel.setTextColor(0xFF355188);
				}
				return false;
			}
		});

		logoutIcon = (ImageView) findViewById(R.id.iv_logout);
		logoutLabel = (TextView) findViewById(R.id.tv_logout);
		RelativeLayout logout = (RelativeLayout) findViewById(R.id.rl_logout);
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to LoginActivity and finishes this activity, so back does not lead here
				// again.
				Intent i = new Intent();
				i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		});
		logout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logoutIcon.setBackgroundResource(R.drawable.logoff_hover);
					logoutLabel.setTextColor(0xFF00AEFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					logoutIcon.setBackgroundResource(R.drawable.logoff_a);
					logoutLabel.setTextColor(0xFF355188);
				}
				return false;
			}
		});

		exitIcon = (ImageView) findViewById(R.id.iv_exit);
		exitLabel = (TextView) findViewById(R.id.tv_exit);
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.rl_exit);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes and then ends the whole process.
				finish();
				System.exit(0);
			}
		});
		exit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					exitIcon.setBackgroundResource(R.drawable.quit_hover);
					exitLabel.setTextColor(0xFF00AEFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					exitIcon.setBackgroundResource(R.drawable.quit_a);
					exitLabel.setTextColor(0xFF355188);
				}
				return false;
			}
		});

		// Geometry for the slide: the main layout is pinned to the screen width, and the panel
		// starts just off the right edge at leftMargin = screenWidth. With density 1.5 the panel
		// is 375 px, which becomes slideWidth.
		ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
		mainParams.width = screenWidth;
		mainLayout.setLayoutParams(mainParams);
		LayoutParams infoParams = new LayoutParams((int) (250 * displayMetrics.density), LayoutParams.FILL_PARENT);
		infoParams.leftMargin = screenWidth;
		userInfoLayout.setLayoutParams(infoParams);
		slideWidth = infoParams.width;

		userIcon = (ImageView) findViewById(R.id.iv_uers);
		Button user = (Button) findViewById(R.id.btn_uers);
		user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A leftMargin of 0 or more means the panel is closed, so a negative step opens
				// it; otherwise a positive step closes it.
				LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
				if (params.leftMargin >= 0)
					new SlideTask().execute(-slideStep);
				else
					new SlideTask().execute(slideStep);
			}
		});
		user.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					userIcon.setBackgroundResource(R.drawable.more_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					userIcon.setBackgroundResource(R.drawable.more);
				return false;
			}
		});
	}

	private void openMap() {
		Intent i = new Intent();
		i.setClass(MainActivity.this, MapActivity.class);
		startActivityForResult(i, requestMap);
	}

	/**
	 * Hides the loading overlay. The null check covers a call before onCreate has inflated
	 * it.
	 */
	public void hideLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Read by the back-key handler to decide whether back should hide the overlay.
	 */
	public boolean isLoading() {
		return this.loadingView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Moves both layouts back to their closed positions at once, the same end state a full closing
	 * SlideTask reaches.
	 */
	private void resetLayout() {
		LayoutParams mainParams = (LayoutParams) mainLayout.getLayoutParams();
		LayoutParams infoParams = (LayoutParams) userInfoLayout.getLayoutParams();
		mainParams.leftMargin = 0;
		infoParams.leftMargin = screenWidth;
		mainLayout.setLayoutParams(mainParams);
		userInfoLayout.setLayoutParams(infoParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked before the request code, so a login-expired result from any child ends this
		// screen before the switch runs.
		if (resultCode == requestLoginExpired) {
			showToast("账号登陆失效，请重新登录！");
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
			finish();

			return;
		}

		switch (requestCode) {
		// After the map closes, the home tab is shown again.
		case requestMap:
			tabHost.setCurrentTab(1);
			break;
		case requestEmail:
			// Only result code 10 carries a new email; data is read without a null check.
			if (resultCode == 10)
				email = data.getStringExtra("email");
			break;
		}
	}

	private void showToast(String str) {

		// Cancels the previous toast so a new message replaces it rather than queuing behind it.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.show();
	}

	private void showUpdateDialog(final String newVersion, String versionRemark, final String downloadUrl) {
		// alertDialog is shared by the update and exit dialogs. Non-null means one is showing, so a
		// second request is ignored.
		if (alertDialog != null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Each listener cancels the dialog and clears the slot; confirm then starts AppUpdater
		// with the given URL, and cancel does nothing more.
		DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, "检测到当前有新版本 " + newVersion, "立即更新", "以后再说",
				new DialogRelativeLayout.DialogListener() {
					@Override
					public void onConfirm() {
						// Clearing alertDialog first makes a repeated confirm a no-op, so the update
						// starts once.
						if (alertDialog != null) {
							alertDialog.cancel();
							alertDialog = null;
							new AppUpdater(MainActivity.this).startUpdate(downloadUrl);
						}
					}

					@Override
					public void onCancel() {
						if (alertDialog != null) {
							alertDialog.cancel();
							alertDialog = null;
						}
					}
				});
		alertDialog = builder.create();
		alertDialog.show();
		// Set after show(), once the dialog window has its own content, so this custom layout
		// replaces it.
		alertDialog.getWindow().setContentView(dialogLayout);
		// Clears the slot when the dialog is dismissed by back or an outside touch, which the
		// DialogListener callbacks do not see; without it later prompts would be ignored.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alertDialog = null;
			}
		});
	}

	private void showExitDialog() {
		// Same single-slot rule as the update dialog: if either prompt is already showing, this
		// call does nothing.
		if (alertDialog != null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, "确定要退出吗?", "确 定", "取 消",
				new DialogRelativeLayout.DialogListener() {
			@Override
			public void onConfirm() {
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog = null;
					// Confirming ends the process outright.
					System.exit(0);
				}
			}

			@Override
			public void onCancel() {
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog = null;
				}
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(dialogLayout);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alertDialog = null;
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled in priority order: close the open panel, else hide the loading overlay,
		// else ask to exit. Only the first ACTION_DOWN acts, so holding back does not repeat the
		// action.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
				if (params.leftMargin < 0)
					new SlideTask().execute(slideStep);
				else if (isLoading())
					hideLoading();
				else 
					showExitDialog();
			}
			// Both the down and up events are consumed, so the default back handling never
			// finishes the activity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	ResponseCallback updateCallback = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int code, byte[] data) {
			super.onResponse(requestId, code, data);

			Gson gson = new Gson();
			// The body is decoded as a String with the platform default charset and parsed into
			// versionInfo, a field that the handler then reads.
			versionInfo = gson.fromJson(new String(data), ResAppVersion.class);
			// The dialog and toasts go through versionHandler on the thread that created it, the UI
			// thread.
			versionHandler.sendEmptyMessage(0);
		}
	};

	Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only result code "0200" counts as success; then version flag "1" opens the
				// update dialog, and any other flag gives the up-to-date toast. A null parse or
				// any other code gives the failure toast.
				if (versionInfo != null && "0200".equals(versionInfo.getResultCode())) {
					if ("1".equals(versionInfo.getVersionFlag())) {
						showUpdateDialog(versionInfo.getNewVersion(), versionInfo.getVersionRemark(),
								versionInfo.getVersionUrl());
					} else {
						showToast("当前版本已经是最新版本！");
					}
				} else {
					showToast("版本信息获取失败！");
				}
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.main;
	}

	/** 按步长逐步移动主界面和个人信息面板，实现侧滑效果 */
	private class SlideTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... o) {
			return slide(o);
		}

		@Override
		protected void onProgressUpdate(Integer... o) {
			applyOffset(o);
		}

		protected Void slide(Integer... offset) {
			// Rounds up slideWidth / |step|. With 375 px and a step of 8, 375 % 8 = 7, so 375 / 8
			// + 1 = 47 steps; applyOffset clamps the last one so the panel stops exactly at its
			// edge.
			int times = slideWidth % Math.abs(offset[0]) == 0 ? slideWidth / Math.abs(offset[0]) : slideWidth
					/ Math.abs(offset[0]) + 1;

			for (int i = 0; i < times; i++) {
				// Each step is applied on the UI thread through onProgressUpdate; the 2 ms sleep
				// paces the frames on the background thread.
				publishProgress(offset[0]);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void applyOffset(Integer... offset) {
			LayoutParams mainParams = (LayoutParams) mainLayout.getLayoutParams();
			LayoutParams infoParams = (LayoutParams) userInfoLayout.getLayoutParams();
			// Clamps keep the main layout's margin between -slideWidth and 0, and the panel's
			// margin between screenWidth - slideWidth and screenWidth. On a 720 px screen with 375
			// px, opening ends at -375 and 345; the 47th step of -8 would reach -376 but stops at
			// -375.
			if (offset[0] > 0) {
				mainParams.leftMargin = Math.min(mainParams.leftMargin + offset[0], 0);
				infoParams.leftMargin = Math.min(infoParams.leftMargin + offset[0], screenWidth);
			} else {
				mainParams.leftMargin = Math.max(mainParams.leftMargin + offset[0], -slideWidth);
				infoParams.leftMargin = Math.max(infoParams.leftMargin + offset[0], screenWidth - slideWidth);
			}
			// Both layouts are moved on every step, so the gap between them stays constant during
			// the slide.
			mainLayout.setLayoutParams(mainParams);
			userInfoLayout.setLayoutParams(infoParams);
		}
	}

}
