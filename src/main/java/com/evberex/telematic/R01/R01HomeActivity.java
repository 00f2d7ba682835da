/*
 * Shows a vehicle's battery level, remaining range, charge state and charge appointment countdown
 * on a home screen, and keeps them current from network responses. onCreate binds the views, sets
 * up three digit wheels and sends an initial car status request. onResume starts a timer that
 * polls battery status. Each response is parsed in responseCallback and passed to resultHandler as
 * a message code, and the handler updates the views and the shared static fields on MainActivity.
 * Charging is decided by syncChargingStatusFromBattery or syncChargingStatusFromVehicle, which
 * compare each sample's collection time with the one kept in ChargePrefs.
 */
package com.evberex.telematic.R01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResBatteryStatus;
import com.evberex.telematic.bean.ResCarStatus;
import com.evberex.telematic.bean.ResGetOrderElectricize;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.session.ChargePrefs;
import com.evberex.telematic.session.LogUtil;
import com.evberex.telematic.widget.NumericWheelAdapter;
import com.evberex.telematic.widget.WheelView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class R01HomeActivity extends Activity{
	private ToastDialogHelper toastHelper;
	private DisplayMetrics dm;
	/**
	 * True when the last status response set its alarming flag while not charging;
	 * updateBatteryBar then draws the red, white-digit alert style. onResume also sets it when the
	 * stored level is 0.
	 */
	private boolean batteryAlarmed;
	private TextView tvLastUpdate;
	private TextView tvEstimatedTime;
	private ImageView hundredsImage;
	private ImageView tensImage;
	private ImageView onesImage;
	private ImageView ivPercentSign;
	private RelativeLayout redBar;
	private RelativeLayout greenBar;
	private ImageView redProgress;
	private ImageView greenProgress;
	private ImageView chargeImageLeft;
	private ImageView chargeImageRight;
	private RelativeLayout turnoffChargeLayout;
	private ImageView turnoffChargeImage;
	private RelativeLayout turnonChargeLayout;
	private ImageView turnonChargeImage;
	private WheelView hundredsWheel;
	private WheelView tensWheel;
	private WheelView onesWheel;
	private ImageView lightningIcon;
	private ImageView chargeTextIcon;
	public ResVehicleControlPoll vehicleControlPoll;
	/**
	 * Digit images indexed by the digit value 0–9; the percentage readout picks one image per
	 * decimal place from the white or green set.
	 */
	private static final int[] whiteDigits = new int[] { R.drawable.number_white0,
			R.drawable.number_white1, R.drawable.number_white2,
			R.drawable.number_white3, R.drawable.number_white4,
			R.drawable.number_white5, R.drawable.number_white6,
			R.drawable.number_white7, R.drawable.number_white8,
			R.drawable.number_white9 };
	private static final int[] greenDigits = new int[] { R.drawable.number_green0,
			R.drawable.number_green1, R.drawable.number_green2,
			R.drawable.number_green3, R.drawable.number_green4,
			R.drawable.number_green5, R.drawable.number_green6,
			R.drawable.number_green7, R.drawable.number_green8,
			R.drawable.number_green9 };

	/**
	 * Decodes a raw drawable resource with the purgeable and input-shareable options set, so the
	 * platform may drop and re-decode the pixels under memory pressure on versions that honour
	 * these flags.
	 */
	private Bitmap loadBitmap(Context context, int resID) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(resID), null, opt);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r01_home);

		toastHelper = new ToastDialogHelper(this);
		dm = new DisplayMetrics();
		// The display size is read once and kept in dm; the full-bar width in updateBatteryBar and
		// barAnimHandler is derived from it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WheelView.setDisplayMetrics(dm);
		
		tvLastUpdate = (TextView) findViewById(R.id.tv_statustime);
		// On a 480x854 pixel display the last-update text is shrunk to size 10.
		if(dm.heightPixels==854 && dm.widthPixels==480)
			tvLastUpdate.setTextSize(10);
		tvEstimatedTime = (TextView) findViewById(R.id.tv_time);
		hundredsImage = (ImageView) findViewById(R.id.iv_bone);
		tensImage = (ImageView) findViewById(R.id.iv_btwo);
		onesImage = (ImageView) findViewById(R.id.iv_bthree);
		ivPercentSign = (ImageView) findViewById(R.id.iv_bpic);
		redBar = (RelativeLayout) findViewById(R.id.rl_redbar);
		greenBar = (RelativeLayout) findViewById(R.id.rl_greenbar);
		redProgress = (ImageView) findViewById(R.id.iv_redmainbar);
		greenProgress = (ImageView) findViewById(R.id.iv_greenmainbar);
		chargeImageLeft = (ImageView) findViewById(R.id.iv_charging);
		chargeImageRight = (ImageView) findViewById(R.id.iv_progress);
		
		turnonChargeLayout = (RelativeLayout) findViewById(R.id.rl_turnon);
		turnonChargeImage = (ImageView) findViewById(R.id.iv_turnon);
		turnoffChargeLayout = (RelativeLayout) findViewById(R.id.rl_turnoff);
		turnoffChargeImage = (ImageView) findViewById(R.id.iv_turnoff);
		hundredsWheel = (WheelView) findViewById(R.id.tv_mileageo);
		tensWheel = (WheelView) findViewById(R.id.tv_mileaget);
		onesWheel = (WheelView) findViewById(R.id.tv_mileageth);
		lightningIcon = (ImageView) findViewById(R.id.iv_batterystatus1);
		chargeTextIcon = (ImageView) findViewById(R.id.iv_batterystatus2);

		// Each wheel shows one cyclic digit 0–9, so updateMileage can scroll forward past 9 back
		// to 0.
		hundredsWheel.setVisibleItems(1);
		hundredsWheel.setAdapter(new NumericWheelAdapter(0, 9));
		 hundredsWheel.setCyclic(true);

		tensWheel.setVisibleItems(1);
		tensWheel.setAdapter(new NumericWheelAdapter(0, 9));
		 tensWheel.setCyclic(true);

		onesWheel.setVisibleItems(1);
		onesWheel.setAdapter(new NumericWheelAdapter(0, 9));
		onesWheel.setCyclic(true);

		// All wheels start at 0; updateMileage computes its scroll offsets relative to these
		// current items.
		hundredsWheel.setCurrentItem(0);
		tensWheel.setCurrentItem(0);
		onesWheel.setCurrentItem(0);
		
		chargeImageRight.setVisibility(View.GONE);
				
		turnonChargeImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		
		turnoffChargeImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		Button btnRefresh = (Button) findViewById(R.id.btn_homeRefresh);

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The activity is hosted inside R01MainActivity, so getParent() is cast to it for
				// the network check and the wait overlay. The overlay stays up until resultHandler
				// gets code 2 or -1.
				boolean bulocation = ((R01MainActivity) getParent()).isNetworkConnected();
				if (bulocation) {
					((R01MainActivity) getParent()).showWaitOverlay(0);
					// The returned id is kept so responseCallback can tell a refresh reply apart
					// from the initial and battery replies.
					carStatusRefreshId = RequestManager.getInstance().requestCarStatus(responseCallback, UUID.randomUUID().toString());
				} else {
					showToast("请开启网络后再试");
				}
			}
		});
		btnRefresh.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the button background while pressed; returning false lets the click
				// listener still receive the click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.button_refresh_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.button_refresh);
				}
				return false;
			}
		});

		ImageView ivHomeBackground = (ImageView) findViewById(R.id.iv_home_background);
		ivHomeBackground.setImageBitmap(loadBitmap(getApplicationContext(),
				R.drawable.home_bg));
		
		// The initial car status request; its reply also triggers the charge appointment request
		// in responseCallback.
		carStatusInitId = RequestManager.getInstance().requestCarStatus(responseCallback, UUID.randomUUID().toString());
	
	}

	private Timer pollTimer = null;

	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer on each resume, first run after 1 ms and then every
		// MainActivity.pollInterval. run() executes on the timer's thread, and results reach the
		// UI only through resultHandler.
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				batteryRequestId = RequestManager.getInstance().requestBatteryStatus(responseCallback);
			}
		}, 1L, MainActivity.pollInterval);
		
		// Restores the indicator from the shared charging flag before any new response arrives.
		if (MainActivity.charging) {
			setChargeIndicator(3);
		} else {
			setChargeIndicator(0);
		}

		// batteryLevel holds the last battery percentage as an int. At 0 the bar is drawn in the
		// alert (red) style.
		if (MainActivity.batteryLevel == 0) {
			batteryAlarmed = true;
		}
		// Redraws the bar from the last stored level so the screen is filled at once on return.
		updateBatteryBar(MainActivity.batteryLevel, batteryAlarmed);
		
		// A stored appointment restarts the countdown. If it has already passed, startCountdown
		// clears appointmentTime, but chargeState is still set to 1 here.
		if (MainActivity.appointmentTime != null) {
			startCountdown();
			MainActivity.chargeState = 1;
		}
		
	}

	@Override
	protected void onPause() {
		// Cancels the poll timer and the countdown so neither keeps running while the activity is
		// in the background; onResume builds new ones.
		super.onPause();
		if (null != pollTimer) {
			pollTimer.cancel();
			pollTimer = null;
		}
		stopCountdown();
	}

	/**
	 * Ids from RequestManager for the outstanding requests. Each reply is routed by comparing its
	 * requestId with these fields.
	 */
	private int batteryRequestId;
	private int carStatusRefreshId;
	private int carStatusInitId;
	private ResBatteryStatus batteryStatus;
	ResponseCallback responseCallback = new ResponseCallback() {
		@Override
		public void onResponse(int requestId, int code, byte[] data) {

			// Routes a reply by request id, parses its JSON with Gson into the matching field and
			// posts a message code to resultHandler. An empty or null body is reported only for
			// the manual refresh (code -1). Battery, initial and refresh replies with no data are
			// dropped without a message.
			super.onResponse(requestId, code, data);

			if (data == null || data.length == 0) {
				if (carStatusRefreshId == requestId) {
					resultHandler.sendEmptyMessage(-1);
				}
				return;
			}
			if (batteryRequestId == requestId) {
				Gson gson = new Gson();
				batteryStatus = gson.fromJson(new String(data), ResBatteryStatus.class);
				// Code 1 is battery status. The parsed object is stored in a field, so a later
				// reply can replace it before the handler reads it.
				resultHandler.sendEmptyMessage(1);
			} else if (carStatusRefreshId == requestId || carStatusInitId == requestId) {
				Gson gson = new Gson();
				carStatus = gson.fromJson(new String(data), ResCarStatus.class);
				resultHandler.sendEmptyMessage(2);
				// Only the initial car status reply goes on to request the charge appointment,
				// whose reply comes back as code 5.
				if(carStatusInitId==requestId){
					orderRequestId = RequestManager.getInstance().requestOrderElectricize(responseCallback, UUID.randomUUID().toString());
				}
			}else if (orderRequestId == requestId) {
				Gson gson = new Gson();
				orderElectricize = gson.fromJson(new String(data), ResGetOrderElectricize.class);
				resultHandler.sendEmptyMessage(5);
			}
		}
	};
	private ResCarStatus carStatus;
	private int orderRequestId;
	private ResGetOrderElectricize orderElectricize;

	/**
	 * Runs on the main thread and applies parsed replies to the views. -1 is a failed refresh, 1
	 * is battery status, 2 is car status and 5 is the charge appointment. 421 stops the countdown,
	 * 410 shows charging and 411 or 412 shows idle. Those last four are not sent from this class;
	 * the handler is public.
	 */
	public Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				((R01MainActivity) getParent()).hideWaitOverlay(0);
				showToast("指令下发失败！");
				break;
			case 2:
				((R01MainActivity) getParent()).hideWaitOverlay(0);
				// Result code "0200" means success here. "0406" sends the user back to
				// LoginActivity and finishes the parent, and "0204" and "0402" only show a toast.
				if (carStatus.getResultCode().equals("0200")) {
					// 解析下返回来的返回值
					try {
						showCollectTime(carStatus.getVehicleInfo().getCollecttime());
						"1".equals(carStatus.getVehicleInfo().getAlarmingFlag());
						// The plug state chooses which of the two charge layouts is visible: "1"
						// shows the turn-off layout and "0" shows the turn-on layout. Any other
						// value leaves both as they were.
						if ("1".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
							turnonChargeLayout.setVisibility(RelativeLayout.GONE);
							turnoffChargeLayout.setVisibility(RelativeLayout.VISIBLE);
						} else if ("0".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
							turnonChargeLayout.setVisibility(RelativeLayout.VISIBLE);
							turnoffChargeLayout.setVisibility(RelativeLayout.GONE);
						}
					
					// Must run before the charging flag is read, because when the collection time
					// is unchanged it overwrites the flag with the one stored in ChargePrefs.
					syncChargingStatusFromVehicle();
					if ("1".equals(carStatus.getVehicleInfo().getChargingFlag())) {//判断是否是充电的标识,0非充电状态
						if (!MainActivity.charging) {
							Log.e("----m_yfsCharge-","160Home case 2  getChargingFlag==1 "+MainActivity.charging);
							MainActivity.charging = true;
						}
						setChargeIndicator(3);
						batteryAlarmed = false;
					} else {
						if (MainActivity.charging) {
							MainActivity.charging = false;
							Log.e("----m_yfsCharge-","160Home case 2  getChargingFlag!=1 "+MainActivity.charging);
							setChargeIndicator(0);
						}
						if ("1".equals(carStatus.getVehicleInfo().getAlarmingFlag())) {
							setChargeIndicator(1); 
							batteryAlarmed = true;
						} else {
							batteryAlarmed = false;
						}

						// This compares the level saved from an earlier reply, because
						// batteryLevel is only updated further down. Below 10 percent the alert
						// indicator is shown.
						if (MainActivity.batteryLevel < 10) {
							setChargeIndicator(1);
						}
					}
					if ((carStatus.getVehicleInfo().getElectricitySurplus() != null)) {
						// The remaining charge arrives as a decimal string and is cut to an int,
						// so "57.9" becomes 57. A string that does not parse throws into the catch
						// below, which also skips the mileage update for this reply.
						float retryCountf = Float.parseFloat(carStatus.getVehicleInfo().getElectricitySurplus());
						MainActivity.batteryLevel = (int) retryCountf;
						updateBatteryBar(MainActivity.batteryLevel, batteryAlarmed);
					}
					updateMileage(carStatus.getVehicleInfo().getMileageSurplus());
					} catch (Exception e) {
					}

					return;
				} else if (carStatus.getResultCode().equals("0406")) {
					showToast("账号登陆失效，请重新登录！");
					Intent intent = new Intent();
					intent.setClass(getParent(), LoginActivity.class);
					getParent().startActivity(intent);
					getParent().finish();
				} else if (carStatus.getResultCode().equals("0204")) {
					showToast("没有符合条件的数据！");
				} else if (carStatus.getResultCode().equals("0402")) {
					showToast("用户身份验证错误！");
				}
				break;
			case 1:
				// Does the same as case 2 but for battery status. Unlike case 2, it resets the
				// indicator to idle even when the app was not charging before.
				if (batteryStatus.getResultCode().equals("0200")) {
					showCollectTime(batteryStatus.getCollectTime());
					batteryStatus.getAlarmingFlag().equals("1");
					// Runs before getChargingFlag is read, for the same reason as in case 2.
					syncChargingStatusFromBattery();
					if (batteryStatus.getChargingFlag().equals("1")) {	
						
						if (!MainActivity.charging) {
							MainActivity.charging = true;
							Log.e("----m_yfsCharge-","160Home case 1  getChargingFlag==1 "+MainActivity.charging);
						}
						setChargeIndicator(3);
						batteryAlarmed = false;
					} else {
						if (MainActivity.charging) {
							MainActivity.charging = false;
							Log.e("----m_yfsCharge-","160Home case 1  getChargingFlag!=1 "+MainActivity.charging);
							setChargeIndicator(0);
						} else {
							setChargeIndicator(0);
						}

						if (batteryStatus.getAlarmingFlag().equals("1")) {
							setChargeIndicator(1);
							batteryAlarmed = true;
						} else {
							batteryAlarmed = false;
						}

						if (MainActivity.batteryLevel < 10)
							setChargeIndicator(1);
					}

					if ((batteryStatus.getElectricitySurplus() != null)) {
						float retryCountf = 0;
						// An empty remaining-charge string is treated as 0 percent rather than
						// parsed.
						if (batteryStatus.getElectricitySurplus() == null
								|| "".equals(batteryStatus.getElectricitySurplus()))
							retryCountf = 0;
						else
							retryCountf = Float.parseFloat(batteryStatus
									.getElectricitySurplus());
						MainActivity.batteryLevel = (int) retryCountf;
						updateBatteryBar(MainActivity.batteryLevel, batteryAlarmed);
					}
					updateMileage(batteryStatus.getEnduranceMileage());
					
					// Pile status "1" or "2" shows the turn-off layout, and "0" shows the turn-on
					// layout.
					if ("1".equals(batteryStatus.getChargePileStatus())||"2".equals(batteryStatus.getChargePileStatus())) {			
						turnonChargeLayout.setVisibility(RelativeLayout.GONE);
						turnoffChargeLayout.setVisibility(RelativeLayout.VISIBLE);
					} else if ("0".equals(batteryStatus.getChargePileStatus())) {
						turnonChargeLayout.setVisibility(RelativeLayout.VISIBLE);;
						turnoffChargeLayout.setVisibility(RelativeLayout.GONE);
					}

				}
				break;
			case 5:
				if (orderElectricize.getResultCode().equals("0200")) {
					if (orderElectricize.getApptTime()!=null) {
						// The appointment time arrives as a 12-digit minute-precision string. A
						// parse failure is caught and printed, and the countdown is not touched.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");						
						try {
							MainActivity.appointmentTime=sdf.parse(orderElectricize.getApptTime());
							startCountdown();
							// startCountdown clears appointmentTime and returns when the
							// appointment time has already passed, so this re-check keeps
							// appointment polling and chargeState 2 only for a future appointment.
							if (MainActivity.appointmentTime != null) {
								
								((R01MainActivity) getParent()).startAppointmentPolling();
								MainActivity.chargeState = 2;
								Log.e("11111设置state", ""+2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
				break;
			case 421:
				stopCountdown();
				break;
			case 410:
				setChargeIndicator(3);
				break;
			case 411:
			case 412:
				setChargeIndicator(0);
				break;	
			}
		}
	};

	/**
	 * countdownHandler formats the remaining time on the main thread. remainingTime is written by
	 * startCountdown and by each onTick.
	 */
	Handler countdownHandler = new CountdownTimerHandler();
	private CountDownTimer countdowner;
	private long remainingTime;
	/**
	 * Code 0 grows the green bar by 2 pixels per message and wraps it to 0 when the next step
	 * would pass the full width. The charging image follows the end of the bar.
	 */
	Handler barAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
				// The full bar width is the screen width minus 106 dp. For example, 720 px at
				// density 2 gives 720 - 212 = 508 px.
				int maxWidth = dm.widthPixels
						- (int) (106.0F * dm.density);
				ViewGroup.LayoutParams p = greenProgress.getLayoutParams();
				if ((p.width + 2) > maxWidth) {
					p.width = 0;
				} else {
					p.width += 2;
				}
				greenProgress.setLayoutParams(p);
				RelativeLayout.LayoutParams lpm = (RelativeLayout.LayoutParams) chargeImageRight
						.getLayoutParams();
				// Puts the moving image at the bar's right end, pulled back by a third of the
				// image's width.
				lpm.leftMargin = (greenProgress.getLayoutParams().width - chargeImageRight
						.getWidth() / 3);
				chargeImageRight.setLayoutParams(lpm);
				break;
			}
		}
	};

	private void showToast(String message) {
		toastHelper.showToast(message);
	}

	private class CountdownTimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 20 shows hours, minutes and seconds. For example, 3,725,000 ms gives
			// 3725000/3600000 = 1, then 125000/60000 = 2, then 5000/1000 = 5, which is shown as
			// 01:02:05. Hours are not wrapped at 24.
			case 20:
				// 剩余时间显示为 时:分:秒
				tvEstimatedTime.setText(String.format("%02d:%02d:%02d",
						remainingTime / 3600000L, remainingTime
								% 3600000L / 60000L,
						remainingTime % 60000L / 1000L));
				break;
			case 21:
				tvEstimatedTime.setText("00:00:00");
				break;
			}
		}
	}
	/**
	 * Requires MainActivity.appointmentTime to be non-null. A time at or before now clears it and
	 * returns without touching the display, and callers re-check it afterwards.
	 */
	private void startCountdown() {
		long current_time = new Date().getTime();
		remainingTime = MainActivity.appointmentTime.getTime() - current_time;
		if (remainingTime <= 0) {
			MainActivity.appointmentTime = null;
			return;
		}
		// Cancels any earlier timer so repeated calls from onResume and code 5 never leave two
		// timers updating remainingTime.
		if (countdowner != null) {
			countdowner.cancel();
			countdowner = null;
		}
		// Shows the first value at once, since the first tick of the CountDownTimer comes later.
		countdownHandler.sendEmptyMessage(20);
		countdowner = new CountDownTimer(remainingTime, 1000L) {
			public void onTick(long millisUntilFinished) {
				remainingTime = millisUntilFinished;
				countdownHandler.sendEmptyMessage(20);
			}

			// When the countdown ends, the appointment is cleared and the shared state is set to
			// charge state 1 with chargeStarting raised.
			public void onFinish() {
				MainActivity.appointmentTime = null;
				MainActivity.chargeState = 1;
				MainActivity.chargeStarting =true;
				stopCountdown();
				
			}
		}; 
		countdowner.start();
	}

	private void stopCountdown() {
		if (countdowner != null) {
			countdowner.cancel();
			countdowner = null;
		}
		// Always resets the display to 00:00:00, even when no countdown was running.
		countdownHandler.sendEmptyMessage(21);
	}
	
	private Timer animationTimer = null;
	/**
	 * Sets the lightning icon, the charge text image and the left charging image for a state. 0 is
	 * idle, 1 is alert or low, 2 is green without the image, and 3 is charging with the image
	 * shown. Any animationTimer is cancelled first, and other values change only that.
	 */
	private void setChargeIndicator( int state )
	{
		if( animationTimer != null )
		{
			animationTimer.cancel();
			animationTimer = null;
			
		}
		switch( state )
		{
		case 0:
			lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
			chargeTextIcon.setBackgroundResource(R.drawable.charging_text4);
			chargeImageLeft.setVisibility(ImageView.GONE);
			break;
		case 1:
			lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
			chargeTextIcon.setBackgroundResource(R.drawable.charging_text3);
			chargeImageLeft.setVisibility(ImageView.GONE);
			break;
		case 2:
			lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
			chargeTextIcon.setBackgroundResource(R.drawable.charging_text2);
			chargeImageLeft.setVisibility(ImageView.GONE);
			break;
		case 3:
			lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
			chargeTextIcon.setBackgroundResource(R.drawable.charging_text1);
			chargeImageLeft.setVisibility(ImageView.VISIBLE);
			break;
		}
	}
	
	/**
	 * Keeps the charging flag stable per sample. A new collection time is stored, and its flag is
	 * saved in ChargePrefs as "00" for charging or "01" for not charging. A repeated collection
	 * time instead overwrites batteryStatus's flag from the stored value, so every later poll of
	 * the same sample shows the state recorded when it was first seen.
	 */
	public void syncChargingStatusFromBattery() {
		LogUtil.log("获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());
		if (null!=batteryStatus) {
			String colectionTime = batteryStatus.getCollectTime();
			String storedTime = ChargePrefs.getInstance().getCollectionTime();
			
			if (!TextUtils.equals(colectionTime,
					storedTime)) {
				ChargePrefs.getInstance().setCollectionTime(
						colectionTime);
				LogUtil.log("采集时间和存储时间不同:"
						+ colectionTime
						+ "/"
						+ storedTime);
				String chargingFlag = batteryStatus
						.getChargingFlag();
				LogUtil.log("采集时间和存储oringe:" + chargingFlag);
				if (TextUtils.equals("1", chargingFlag)) {
					ChargePrefs.getInstance().setChargeFlag("00");
				} else {
					ChargePrefs.getInstance().setChargeFlag("01");
				}
			} else {
				LogUtil.log("采集时间和存储时间相同:"
						+ colectionTime
						+ "/"
						+ storedTime);
				if (TextUtils.equals("00", ChargePrefs.getInstance()
						.getChargeFlag())) {
					batteryStatus.setChargingFlag("1");
				} else {
					batteryStatus.setChargingFlag("0");
				}
			}
		}		
	}
	
	/**
	 * Does the same as syncChargingStatusFromBattery for a car status reply. It uses its own
	 * stored collection time but shares the same stored charge flag.
	 */
	public void syncChargingStatusFromVehicle() {
		LogUtil.log("点击刷新获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());
		if (null!=carStatus) {
			String colectionTime = carStatus.getVehicleInfo().getCollecttime();
			String storedTime = ChargePrefs.getInstance().getCarStatusCollectionTime();
			
			if (!TextUtils.equals(colectionTime,
					storedTime)) {
				ChargePrefs.getInstance().setCarStatusCollectionTime(
						colectionTime);
				LogUtil.log("点击刷新采集时间和存储时间不同:"
						+ colectionTime
						+ "/"
						+ storedTime);
				String chargingFlag = carStatus.getVehicleInfo()
						.getChargingFlag();
				LogUtil.log("点击刷新采集时间和存储oringe:" + chargingFlag);
				if (TextUtils.equals("1", chargingFlag)) {
					ChargePrefs.getInstance().setChargeFlag("00");
				} else {
					ChargePrefs.getInstance().setChargeFlag("01");
				}
			} else {
				LogUtil.log("点击刷新采集时间和存储时间相同:"
						+ colectionTime
						+ "/"
						+ storedTime);
				if (TextUtils.equals("00", ChargePrefs.getInstance()
						.getChargeFlag())) {
					carStatus.getVehicleInfo().setChargingFlag("1");
				} else {
					carStatus.getVehicleInfo().setChargingFlag("0");
				}
			}
		}		
	}

	/**
	 * Forward scroll steps for each wheel, computed in updateMileage and read by wheelHandler on
	 * the main thread.
	 */
	private int hundredsOffset = 0;
	private int tensOffset = 0;
	private int onesOffset = 0;
	private void updateMileage(
			String finalMileageSurplus) {
		float farr = 0;
		if (finalMileageSurplus == null || "".equals(finalMileageSurplus)) {
			farr = 0;
		} else {
			farr = Float.parseFloat(finalMileageSurplus);
		}
		// The mileage is cut to an int, and only its last three digits are used. 1234 shows as
		// 234.
		int total = (int) (farr);
		
		hundredsOffset = (total / 100) % 10;
		tensOffset = (total / 10) % 10;
		onesOffset = total % 10;
		
		// Each offset is the forward distance from the wheel's current digit, wrapped into 0–9.
		// For example, 257 with wheels at 3, 9 and 0 gives 2-3+10 = 9, 5-9+10 = 6 and 7-0 = 7.
		hundredsOffset -= hundredsWheel.getCurrentItem();
		if (hundredsOffset < 0) {
			hundredsOffset += 10;
		}
		tensOffset -= tensWheel.getCurrentItem();
		if (tensOffset < 0) {
			tensOffset += 10;
		}
		onesOffset -= onesWheel.getCurrentItem();
		if (onesOffset < 0) {
			onesOffset += 10;
		}
		// A one-shot timer: its first run posts code 1 and cancels itself, so wheelHandler starts
		// the scroll on the main thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				wheelHandler.sendEmptyMessage(1);
				timer.cancel();
			}
		}, 0, 500);
	}
	
	Handler wheelHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// All three wheels scroll by their offsets with the same 2000 scroll time, so they
				// move together.
				hundredsWheel.scroll(hundredsOffset, 2000);
				tensWheel.scroll(tensOffset, 2000);
				onesWheel.scroll(onesOffset, 2000);
			}
		}
	
	};
	
	private void updateBatteryBar(int finalSignalStandardFigure,
			boolean final_alert_acceleration) {
		// The first argument is the battery percentage and the second is the alert flag. The alert
		// style applies only when not charging; it shows white digits and a red bar and never
		// shows a hundreds digit.
		if (final_alert_acceleration && !MainActivity.charging) {
			hundredsImage.setVisibility(View.GONE);
			onesImage.setVisibility(View.VISIBLE);
			if (finalSignalStandardFigure > 10) {
				ivPercentSign.setBackgroundResource(R.drawable.green_percent);
				tensImage.setVisibility(View.VISIBLE);
				// Here % 100 / 10 takes the tens digit. 45 gives 4, and the ones digit is 45 % 10
				// = 5.
				tensImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure % 100 / 10]);
				onesImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure % 10]);
			} else {
				ivPercentSign.setBackgroundResource(R.drawable.white_percent);
				tensImage.setVisibility(View.GONE);
				onesImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure % 10]);
			}
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.VISIBLE);
			int maxWidth = dm.widthPixels
					- (int) (106.0F * dm.density);
			ViewGroup.LayoutParams p = redProgress.getLayoutParams();
			// Bar width is proportional to the percentage using integer arithmetic. With the 508
			// px example, 45 percent gives 508 * 45 / 100 = 228 px.
			p.width =(int) (maxWidth * finalSignalStandardFigure / 100);
			redProgress.setLayoutParams(p);
		} else {
			tensImage.setVisibility(View.VISIBLE);
			onesImage.setVisibility(View.VISIBLE);// 不管在什么情况下都显示个位.
			// At 100 or more, three green digits are shown. 100 gives 1, 0, 0.
			if (finalSignalStandardFigure >= 100) {
				hundredsImage.setVisibility(View.VISIBLE);
				ivPercentSign.setBackgroundResource(R.drawable.green_percent);
				hundredsImage
						.setBackgroundResource(greenDigits[finalSignalStandardFigure / 100]);
				tensImage
						.setBackgroundResource(greenDigits[(finalSignalStandardFigure % 100) / 10]);
				onesImage
						.setBackgroundResource(greenDigits[finalSignalStandardFigure % 10]);
			} else if (finalSignalStandardFigure > 10) {
				hundredsImage.setVisibility(View.GONE);
				ivPercentSign.setBackgroundResource(R.drawable.green_percent);
				tensImage
						.setBackgroundResource(greenDigits[finalSignalStandardFigure / 10]);
				onesImage
						.setBackgroundResource(greenDigits[finalSignalStandardFigure % 10]);
			} else if (finalSignalStandardFigure == 10) {
				hundredsImage.setVisibility(View.GONE);
				ivPercentSign.setBackgroundResource(R.drawable.white_percent);
				tensImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure / 10]);
				onesImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure % 10]);
			} else {
				ivPercentSign.setBackgroundResource(R.drawable.white_percent);
				hundredsImage.setVisibility(View.GONE);
				tensImage.setVisibility(View.GONE);
				onesImage
						.setBackgroundResource(whiteDigits[finalSignalStandardFigure % 10]);
			}
			// Above 10 percent the green bar is shown; at 10 or below the red bar is shown, sized
			// the same way.
			if (finalSignalStandardFigure > 10) {
				int maxWidth = dm.widthPixels
						- (int) (106.0F * dm.density);
				ViewGroup.LayoutParams p = greenProgress.getLayoutParams();
				p.width = (int) (maxWidth * finalSignalStandardFigure / 100);
				greenProgress.setLayoutParams(p);
				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
			} else {
				greenBar.setVisibility(View.GONE);
				redBar.setVisibility(View.VISIBLE);
				int maxWidth = dm.widthPixels
						- (int) (106.0F * dm.density);
				ViewGroup.LayoutParams p = redProgress.getLayoutParams();
				p.width = (int) (maxWidth * finalSignalStandardFigure / 100);
				redProgress.setLayoutParams(p);
			}
		}
		// At 0 percent both bars are hidden, whatever style was chosen above.
		if (finalSignalStandardFigure == 0) {
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows how long ago the sample was collected, in the largest unit whose count is greater than
	 * 1. Empty, null or the literal "null" leaves the text unchanged.
	 */
	private void showCollectTime(String strUpdateTime){
		if (null==strUpdateTime||strUpdateTime.length()==0||"null".equals(strUpdateTime)) {

		} else {
			String strText = null;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date updateTime = sdf.parse(strUpdateTime);
				Date now = new Date();
				// The age is in whole minutes. For example, m = 2000 gives 2000/1440 = 1 day,
				// which is not greater than 1, so it falls to hours: 2000/60 = 33 hours. Anything
				// under 2 minutes is shown as 1 minute.
				int m = (int) ((now.getTime()-updateTime.getTime())/(1000 * 60));
				if (m/(60 * 24 * 365)>1){
					strText = m / (60 * 24 * 365)+"年前获取";
				}else if (m/(60 * 24 * 30)>1){
					strText = m / (60 * 24 * 30)+"个月前获取";
				}
				else if (m/(60 * 24)>1){
					strText = m / (60 * 24)+"天前获取";
				}
				else if (m/60>1){
					strText = m / 60+"小时前获取";
				}else{
				if (m>1){
					strText = m +"分钟前获取";
				}else{
					strText = "1分钟前获取";
				}}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A string that fails to parse leaves strText null, so the previous text stays.
			if (strText!=null) {
				tvLastUpdate.setText(strText);
			}			
		}
	}
}
