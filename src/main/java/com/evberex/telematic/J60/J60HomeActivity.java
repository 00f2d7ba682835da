/*
 * Shows a vehicle's battery level, remaining range, charging state and appointment countdown on a
 * home screen hosted inside a parent J60MainActivity. Network results arrive through
 * responseListener, which parses the JSON with Gson into fields and posts a message code to
 * mainHandler; handleMessage then updates views and the static state in MainActivity. A car-status
 * request is sent once from onCreate, and a Timer started in onResume polls battery status until
 * onPause cancels it. Charging flags are checked against ChargePrefs by collection time before
 * they are shown, and mileage digits animate through three wheel views via wheelHandler.
 */
package com.evberex.telematic.J60;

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

import com.google.gson.Gson;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * J60首页
 */
public class J60HomeActivity extends Activity {
	/**
	 * Indexed by a single decimal digit, so every index passed in must be 0..9.
	 */
	private static final int[] whiteDigitImages = {
			R.drawable.number_white0, R.drawable.number_white1,
			R.drawable.number_white2, R.drawable.number_white3,
			R.drawable.number_white4, R.drawable.number_white5,
			R.drawable.number_white6, R.drawable.number_white7,
			R.drawable.number_white8, R.drawable.number_white9 };
	private static final int[] greenDigitImages = { R.drawable.number_green0,
			R.drawable.number_green1, R.drawable.number_green2,
			R.drawable.number_green3, R.drawable.number_green4,
			R.drawable.number_green5, R.drawable.number_green6,
			R.drawable.number_green7, R.drawable.number_green8,
			R.drawable.number_green9 };

	private RelativeLayout redBar, greenBar;
	private ImageView redMainBar, greenMainBar;
	private ImageView chargingIcon;
	private ImageView progressIcon;
	private RelativeLayout turnOnLayout;
	private ImageView turnOnIcon;
	private ImageView turnOffIcon;
	private RelativeLayout turnOffLayout;
	/**
	 * Hundreds, tens and ones digits of remaining range, each a cyclic 0..9 wheel set up in
	 * onCreate.
	 */
	private WheelView mileageHundredsWheel, mileageTensWheel, mileageOnesWheel;
	private ImageView batteryLightning, batteryText;
	private TextView statusTimeView;
	private TextView timeView;
	private CountDownTimer countDownTimer;
	/**
	 * Milliseconds left until the appointment; written by startCountdown and onTick, read by
	 * countdownHandler when formatting.
	 */
	private long remainingMillis;
	private ResBatteryStatus batteryStatus;
	private ResCarStatus carStatus;
	/**
	 * Ids returned by RequestManager for the latest request of each kind; responseListener
	 * compares an incoming requestId with them to decide how to parse the payload.
	 */
	private int batteryRequestId, refreshRequestId, carStatusRequestId,orderRequestId;
	private ImageView digitOneView, digitTwoView, digitThreeView;
	private ImageView percentPicView;
	private DisplayMetrics displayMetrics;
	private final int defaultStatus = 0;
	private Timer pollTimer = null;
	private Timer lightningTimer = null;
	private ToastDialogHelper toastHelper;
	/**
	 * Forward scroll steps per mileage wheel, computed by updateMileage and read later by
	 * wheelHandler, so a second update before the message runs overwrites them.
	 */
	private int hundredsDelta = 0, tensDelta = 0, onesDelta = 0;
	public ResVehicleControlPoll vehicleControlPoll;
	private ResGetOrderElectricize orderElectricize;//预约充电
	/**
	 * Whether the battery is drawn in alarm style; set from the alarm flag when not charging and
	 * passed to updateBatteryLevel.
	 */
	private boolean alarmActive;

	/**
	 * Routes each response by request id. Payloads are decoded with the platform default charset
	 * before Gson parsing, then the view work is handed to mainHandler as message 1 (battery), 2
	 * (car status) or 5 (appointment).
	 */
	ResponseCallback responseListener = new ResponseCallback() {
		@Override
		public void onResponse(int requestId, int code, byte[] payload) {
			super.onResponse(requestId, code, payload);
			// A null or empty payload is ignored, except for a manual refresh, which gets message
			// -1 so the wait indicator is hidden and a failure toast shown.
			if (payload != null && payload.length != 0) {
				if (batteryRequestId == requestId) {
					Gson gson = new Gson();

					batteryStatus = gson.fromJson(new String(payload), ResBatteryStatus.class);

					mainHandler.sendEmptyMessage(1);
				} else if (refreshRequestId == requestId
						|| carStatusRequestId == requestId) {
					Gson gson = new Gson();

					carStatus = gson.fromJson(new String(payload), ResCarStatus.class);

					mainHandler.sendEmptyMessage(2);

					// Only the car-status request sent from onCreate chains an appointment lookup;
					// a manual refresh shares the parsing but does not.
					if (carStatusRequestId == requestId) {
						//带入获取预约充电接口
						orderRequestId=RequestManager
								.getInstance()
								.requestOrderElectricize(responseListener,
										UUID.randomUUID().toString());
					}

				}else if (orderRequestId == requestId) {
					Gson gson = new Gson();

					orderElectricize = gson.fromJson(new String(payload),
							ResGetOrderElectricize.class);

					mainHandler.sendEmptyMessage(5);

				
				}
			} else {
				if (refreshRequestId == requestId) {
					mainHandler.sendEmptyMessage(-1);
				}
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views. Codes 410, 411, 412 and 421 are handled here but posted
	 * from outside this class.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 410:
				setChargeState(3);
				break;
			case 411:
				setChargeState(0);
				break;
			case 412:
				setChargeState(0);
				break;
			case -1:
				((J60MainActivity) getParent()).hideWait(0);
				showToast("指令下发失败！");
				break;
			case 1:
				// A result code other than "0200" changes nothing on screen.
				if (batteryStatus.getResultCode().equals("0200")) {
					showTimeAgo(batteryStatus.getCollectTime());

					batteryStatus.getAlarmingFlag().equals("1");
					//同步充电指令
					    syncBatteryChargingFlag();
					    // Charging wins over alarms: the charging icon is shown and alarm style
					    // cleared. Otherwise state 0 is set and may be replaced by low-battery
					    // state 1 through the alarm flag or a level under 10.
					    if (batteryStatus.getChargingFlag().equals("1")) {
						   if(!MainActivity.charging){
							   MainActivity.charging = true;
							   Log.e("----m_yfsCharge-","160Home case 1  getChargingFlag==1 "+MainActivity.charging);
						   }
						setChargeState(3);
						alarmActive = false;
					    } else {
						    if (MainActivity.charging) {
							    MainActivity.charging = false;
							    Log.e("----m_yfsCharge-","160Home case 1  getChargingFlag!=1 "+MainActivity.charging);
							    setChargeState(0);						
						    }else{
							  
							    setChargeState(0);
						    }
						if (batteryStatus.getAlarmingFlag().equals("1")) {
							setChargeState(1);
							alarmActive = true;
						} else {
							alarmActive = false;
						}
						// batteryLevel here still holds the level from the previous response; it is
						// updated further down.
						if(MainActivity.batteryLevel < 10)
						{
							setChargeState(1);
						}
						
					}

					// An empty string gives 0, and a value such as "57.8" is truncated to 57.
					if (batteryStatus.getElectricitySurplus() != null) {
						MainActivity.batteryLevel = (int) (batteryStatus
								.getElectricitySurplus() != null
								&& !""
										.equals(batteryStatus
												.getElectricitySurplus()) ? Float
								.parseFloat(batteryStatus.getElectricitySurplus())
								: 0);
						updateBatteryLevel(MainActivity.batteryLevel, alarmActive);
					}
					updateMileage(batteryStatus.getEnduranceMileage());
					// Plug status "1" or "2" shows the turn-off layout and "0" the turn-on layout;
					// any other value leaves both as they were.
					if ("1".equals(batteryStatus.getChargePileStatus())
							|| "2".equals(batteryStatus.getChargePileStatus())) {
						turnOnLayout.setVisibility(View.GONE);
						turnOffLayout.setVisibility(View.VISIBLE);
					} else if ("0".equals(batteryStatus.getChargePileStatus())) {
						turnOnLayout.setVisibility(View.VISIBLE);
						turnOffLayout.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				((J60MainActivity) getParent()).hideWait(0);
				if (carStatus.getResultCode().equals("0200")) {
					// Any exception in this block, such as missing vehicle info or a surplus that
					// is not a number, ends the case, leaving whatever views were already updated.
					try {
						showTimeAgo(carStatus.getVehicleInfo().getCollecttime());
						if ("1".equals(carStatus.getVehicleInfo()
								.getAlarmingFlag())) {
						}
										
							// Same layout switch as case 1, but only "1" and "0" are recognised
							// here.
							if ("1".equals(carStatus.getVehicleInfo()
									.getChargingPilePlugState())) {
								turnOnLayout.setVisibility(View.GONE);
								turnOffLayout.setVisibility(View.VISIBLE);
							} else if ("0".equals(carStatus.getVehicleInfo()
									.getChargingPilePlugState())) {
								turnOnLayout.setVisibility(View.VISIBLE);
								turnOffLayout.setVisibility(View.GONE);
							}	
									

						//同步充电指令
						syncCarChargingFlag();
						if ("1".equals(carStatus.getVehicleInfo()
								.getChargingFlag())) {
							if(!MainActivity.charging){
								Log.e("----m_yfsCharge-","160Home case 2  getChargingFlag==1 "+MainActivity.charging);
								MainActivity.charging = true;
							}
							setChargeState(3);
							alarmActive = false;
						} else {
							// When not charging and not previously charging, no state is set here,
							// so the current display stays unless the alarm flag or a low level
							// sets state 1.
							if (MainActivity.charging) {
								MainActivity.charging = false;
								Log.e("----m_yfsCharge-","160Home case 2  getChargingFlag!=1 "+MainActivity.charging);
								setChargeState(0);
							}
							if ("1".equals(carStatus.getVehicleInfo()
									.getAlarmingFlag())) {
								setChargeState(1);
								alarmActive = true;
							} else {
								alarmActive = false;
							}
							if(MainActivity.batteryLevel < 10)
							{
								setChargeState(1);
							}
						}

						if (carStatus.getVehicleInfo().getElectricitySurplus() != null) {
							// Unlike case 1, an empty string here throws and is caught below.
							MainActivity.batteryLevel = (int) Float.parseFloat(carStatus
									.getVehicleInfo().getElectricitySurplus());
							updateBatteryLevel(MainActivity.batteryLevel, alarmActive);
						}
						updateMileage(carStatus.getVehicleInfo()
								.getMileageSurplus());
					} catch (Exception e) {

						break;
					}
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
			case 421:
				stopCountdown();
				break;
			case 5:
				// The appointment time uses pattern yyyyMMddHHmm.
				if (orderElectricize.getResultCode().equals("0200")&&orderElectricize.getApptTime() != null) {
					// A parse failure is caught below and leaves the previous appointment time
					// unchanged.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmm");
					try {
						MainActivity.appointmentTime = formatter
								.parse(orderElectricize.getApptTime());
						startCountdown();
						// startCountdown nulls appointmentTime when the appointment is already
						// past. Polling is enabled only for a future appointment.
						if(MainActivity.appointmentTime != null){
							((J60MainActivity)getParent()).enableAppointmentPolling();
							// State 2 marks a pending appointment; onResume and the countdown's
							// finish set it to 1.
							MainActivity.chargeState = 2;
							Log.e("11111设置state", "2");
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Message 20 shows remainingMillis as hours:minutes:seconds and 21 resets the text to zeros;
	 * both are sent by startCountdown, onTick and stopCountdown.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 20:
				// Hours are not wrapped at 24, so 90,000,000 ms shows as 25:00:00.
				timeView.setText(String.format("%02d:%02d:%02d",
						remainingMillis / (60 * 60 * 1000),
						remainingMillis % (60 * 60 * 1000) / (60 * 1000),
						remainingMillis % (60 * 1000) / 1000));
				break;
			case 21:
				timeView.setText(String.format("00:00:00"));
				break;
			}
		}
	};

	/**
	 * Each message 0 widens the green bar by 2 px and wraps it to 0 once it would pass the maximum
	 * width, then moves the progress icon so a third of it overlaps the bar's end.
	 */
	Handler widthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
				// Maximum bar width is the screen width less 106 dp; 480 px at density 1.5 gives
				// 480 - 159 = 321 px.
				int maxWidth = displayMetrics.widthPixels
						- (int) (106 * displayMetrics.density);
				ViewGroup.LayoutParams params = greenMainBar
						.getLayoutParams();
				if (params.width + 2 > maxWidth) {
					params.width = 0;
				} else {
					params.width = params.width + 2;
				}
				greenMainBar.setLayoutParams(params);
				RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressIcon
						.getLayoutParams();
				progressParams.leftMargin = greenMainBar.getLayoutParams().width
						- progressIcon.getWidth() / 3;
				progressIcon.setLayoutParams(progressParams);
			}
		}
	};

	/**
	 * Scrolls each wheel forward by the steps from updateMileage over 2000 ms.
	 */
	Handler wheelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mileageHundredsWheel.scroll(hundredsDelta, 2000);
				mileageTensWheel.scroll(tensDelta, 2000);
				mileageOnesWheel.scroll(onesDelta, 2000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.j60home);

		toastHelper = new ToastDialogHelper(this);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Given to WheelView before any wheel is looked up, so the wheels can size against the
		// screen.
		WheelView.setDisplayMetrics(displayMetrics);
		statusTimeView = (TextView) findViewById(R.id.tv_statustime);
		// Only an exact 480 by 854 screen gets the smaller status text.
		if (displayMetrics.heightPixels == 854
				&& displayMetrics.widthPixels == 480) {
			statusTimeView.setTextSize(10f);
		}
		timeView = (TextView) findViewById(R.id.tv_time);

		digitOneView = (ImageView) findViewById(R.id.iv_bone);
		digitTwoView = (ImageView) findViewById(R.id.iv_btwo);
		digitThreeView = (ImageView) findViewById(R.id.iv_bthree);
		percentPicView = (ImageView) findViewById(R.id.iv_bpic);

		redBar = (RelativeLayout) findViewById(R.id.rl_redbar);
		greenBar = (RelativeLayout) findViewById(R.id.rl_greenbar);
		redMainBar = (ImageView) findViewById(R.id.iv_redmainbar);
		greenMainBar = (ImageView) findViewById(R.id.iv_greenmainbar);
		chargingIcon = (ImageView) findViewById(R.id.iv_charging);
		progressIcon = (ImageView) findViewById(R.id.iv_progress);
		turnOnLayout = (RelativeLayout) findViewById(R.id.rl_turnon);
		turnOnIcon = (ImageView) findViewById(R.id.iv_turnon);
		turnOffLayout = (RelativeLayout) findViewById(R.id.rl_turnoff);
		turnOffIcon = (ImageView) findViewById(R.id.iv_turnoff);
		mileageHundredsWheel = (WheelView) findViewById(R.id.tv_mileageo);
		mileageTensWheel = (WheelView) findViewById(R.id.tv_mileaget);
		mileageOnesWheel = (WheelView) findViewById(R.id.tv_mileageth);
		batteryLightning = (ImageView) findViewById(R.id.iv_batterystatus1);
		batteryText = (ImageView) findViewById(R.id.iv_batterystatus2);
		// Ten cyclic items per wheel let updateMileage always scroll forward by a step of 0..9.
		mileageHundredsWheel.setVisibleItems(1);
		mileageHundredsWheel.setAdapter(new NumericWheelAdapter(0, 9));
		mileageHundredsWheel.setCyclic(true);
		mileageTensWheel.setVisibleItems(1);
		mileageTensWheel.setAdapter(new NumericWheelAdapter(0, 9));
		mileageTensWheel.setCyclic(true);
		mileageOnesWheel.setVisibleItems(1);
		mileageOnesWheel.setAdapter(new NumericWheelAdapter(0, 9));
		mileageOnesWheel.setCyclic(true);

		mileageHundredsWheel.setCurrentItem(0);
		mileageTensWheel.setCurrentItem(0);
		mileageOnesWheel.setCurrentItem(0);

		// Kept hidden here; widthHandler moves it when the bar animates.
		progressIcon.setVisibility(View.GONE);

		turnOnIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		turnOffIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final Button refreshButton = (Button) findViewById(R.id.btn_homeRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh needs a network; the wait shown here is hidden by mainHandler case 2 or
				// -1.
				if (((J60MainActivity) getParent()).isNetworkConnected()) {// 判断网络状态是否可用
					((J60MainActivity) getParent()).showWait(0);
					refreshRequestId = RequestManager
							.getInstance()
							.requestCarStatus(responseListener, UUID.randomUUID().toString());
				} else {
					showToast("请开启网络后再试");
				}
			}
		});

		// Only swaps the background; returning false lets the click listener still fire.
		refreshButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.button_refresh_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.button_refresh);
				}
				return false;
			}
		});

		ImageView backImage = (ImageView) findViewById(R.id.iv_home_background);
		backImage.setImageBitmap(loadBitmap(getApplicationContext(),
				R.drawable.home_bg));

		// First car-status request; its response also triggers the appointment lookup.
		carStatusRequestId = RequestManager.getInstance().requestCarStatus(responseListener,
				UUID.randomUUID().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Polls battery status 1 ms after resume and then every MainActivity.pollInterval.
		// Runs on the Timer thread and is cancelled in onPause.
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				batteryRequestId = RequestManager.getInstance().requestBatteryStatus(responseListener);
			}
		}, 1, MainActivity.pollInterval);
		// Restores the charging display from the shared MainActivity flag before any poll result
		// arrives.
		if(MainActivity.charging){
			setChargeState(3);
		}else{
			setChargeState(0);
		}
		// A level of 0 forces alarm style; updateBatteryLevel then also hides both bars.
		if(MainActivity.batteryLevel == 0)
		{
			alarmActive = true;
		}
		updateBatteryLevel(MainActivity.batteryLevel, alarmActive);
		
		// A saved appointment resumes its countdown; if it is already past, startCountdown clears
		// it, but chargeState is still set to 1.
		if(MainActivity.appointmentTime!= null){
			startCountdown();
			MainActivity.chargeState = 1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling stops future polls; a request already sent can still deliver its response to
		// mainHandler.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		
		// Also resets the countdown text to zeros.
		stopCountdown();
	}

	/**
	 * The purgeable and input-shareable options let decoded pixels be released and decoded again
	 * on older platform versions; newer versions ignore them.
	 */
	private Bitmap loadBitmap(Context context, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(resourceId), null, options);
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" collect time into a coarse age label. A time in the future
	 * gives negative minutes and so the one-minute label.
	 */
	private void showTimeAgo(String collectTime) {
		// Null, empty or the literal text "null" leaves the current label untouched.
		if (collectTime == null || collectTime.length() == 0
				|| "null".equals(collectTime)) {
			return;
		}

		String strText = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date compareTime;
		try {
			compareTime = formatter.parse(collectTime);
			int minutes = (int) ((new Date().getTime() - compareTime.getTime()) / (60 * 1000));
			// 525600, 43200, 1440 and 60 are minutes per year, 30-day month, day and hour. Each
			// unit needs a quotient above 1, so 90 minutes gives 90 / 60 = 1 and falls through to
			// the minutes label, showing 90.
			if (minutes / 525600 > 1) {
				strText = minutes / 525600 + "年前获取";
			} else if (minutes / 43200 > 1) {
				strText = minutes / 43200 + "个月前获取";
			} else if (minutes / 1440 > 1) {
				strText = minutes / 1440 + "天前获取";
			} else if (minutes / 60 > 1) {
				strText = minutes / 60 + "小时前获取";
			} else if (minutes > 1) {
				strText = minutes + "分钟前获取";
			} else {
				strText = "1分钟前获取";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (strText != null) {
			statusTimeView.setText(strText);
		}
	}

	/**
	 * Starts a one-second countdown to MainActivity.appointmentTime. A time at or before now clears
	 * it and starts nothing; callers test it for null afterwards.
	 */
	private void startCountdown() {
		Date now = new Date();

		remainingMillis = MainActivity.appointmentTime.getTime() - now.getTime();
		if (remainingMillis <= 0) {
			// 取消时间倒数，并清楚时间
			MainActivity.appointmentTime = null;
			return;
		}

		// Cancels any running countdown so that only one timer writes remainingMillis.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Shows the full remaining time at once instead of waiting for the first tick.
		countdownHandler.sendEmptyMessage(20);

		countDownTimer = new CountDownTimer(remainingMillis, 1000) {
			@Override
			public void onTick(long setp) {
				// Example: 3,725,000 ms displays as 01:02:05.
				remainingMillis = setp;
				countdownHandler.sendEmptyMessage(20);
			}

			@Override
			public void onFinish() {
				// At zero the appointment is cleared and marked as starting through the shared
				// MainActivity fields.
				MainActivity.appointmentTime = null;
				MainActivity.chargeState = 1;
				MainActivity.chargeStarting = true;
				stopCountdown();
			}
		};

		countDownTimer.start();
	}

	/**
	 * Works with no countdown running; the display is reset to 00:00:00 in every case.
	 */
	private void stopCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countdownHandler.sendEmptyMessage(21);
	}

	private void showToast(String message) {
		toastHelper.showToast(message);
	}

	/**
	 * Maps 0 idle, 1 low battery, 2 full and 3 charging onto the lightning icon, the status text
	 * image and the charging icon; any other value only cancels the lightning timer.
	 */
	private void setChargeState(int state) {
		if (lightningTimer != null) {
			lightningTimer.cancel();
			lightningTimer = null;
		}

		switch (state) {
		case 0:// 不在线也不充电
			batteryLightning
					.setBackgroundResource(R.drawable.icon_white_lightning);
			batteryText.setBackgroundResource(R.drawable.charging_text4);
			chargingIcon.setVisibility(View.GONE);
			break;
		case 1:// 低电量无充电
			batteryLightning
					.setBackgroundResource(R.drawable.icon_white_lightning);
			batteryText.setBackgroundResource(R.drawable.charging_text3);
			chargingIcon.setVisibility(View.GONE);
			break;
		case 2:// 满电不充电
			batteryLightning
					.setBackgroundResource(R.drawable.icon_green_lightning);
			batteryText.setBackgroundResource(R.drawable.charging_text2);
			chargingIcon.setVisibility(View.GONE);
			break;
		case 3:// 充电
			batteryLightning
					.setBackgroundResource(R.drawable.icon_green_lightning);
			batteryText.setBackgroundResource(R.drawable.charging_text1);
			chargingIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Matches the battery response's charging flag against ChargePrefs. A new collect time is
	 * stored and its flag recorded as "00" for charging or "01" otherwise. A repeated collect time
	 * instead rewrites the response's flag from the stored value, so one sample keeps the result
	 * recorded when it was first seen.
	 */
	public void syncBatteryChargingFlag(){
		LogUtil.recordFileDelete("获取充电状态:"+ChargePrefs.getInstance().getChargeFlag());
		if (batteryStatus != null) {
			String curCollectionTime = batteryStatus.getCollectTime();
			String chargingFlagCollectTime = ChargePrefs.getInstance().getCollectionTime();
			if (!TextUtils.equals(curCollectionTime, chargingFlagCollectTime)) {
                //更新采集时间
				ChargePrefs.getInstance().setCollectionTime(curCollectionTime);
				LogUtil.recordFileDelete("采集时间和存储时间不同:"+curCollectionTime + "/" + chargingFlagCollectTime);
				String cChargingFlag = batteryStatus.getChargingFlag();
				LogUtil.recordFileDelete("采集时间和存储oringe:"+cChargingFlag);
			
				if (TextUtils.equals("1", cChargingFlag)) {
					ChargePrefs.getInstance().setChargeFlag("00");
				} else {
					ChargePrefs.getInstance().setChargeFlag("01");
				}
            }else {
            	LogUtil.recordFileDelete("采集时间和存储时间相同:"+curCollectionTime + "/" + chargingFlagCollectTime);
            	if (TextUtils.equals("00", ChargePrefs.getInstance().getChargeFlag())) {
            		batteryStatus.setChargingFlag("1");
            	}else{
            		batteryStatus.setChargingFlag("0");	
            	}
            	
            }
			
		}
	}
	
	/**
	 * Does the same for the car-status response, with its own stored collect time but the same
	 * shared charge flag, so battery and car samples can overwrite each other's recorded flag.
	 */
	public void syncCarChargingFlag(){
		LogUtil.recordFileDelete("点击刷新获取充电状态:"+ChargePrefs.getInstance().getChargeFlag());
		if (carStatus != null) {
			// Needs vehicle info to be present in the response.
			String curCollectionTime = carStatus.getVehicleInfo().getCollecttime();
			String chargingFlagCollectTime = ChargePrefs.getInstance().getCarStatusCollectionTime();
			if (!TextUtils.equals(curCollectionTime, chargingFlagCollectTime)) {
                //更新采集时间
				ChargePrefs.getInstance().setCarStatusCollectionTime(curCollectionTime);
				LogUtil.recordFileDelete("点击刷新采集时间和存储时间不同:"+curCollectionTime + "/" + chargingFlagCollectTime);
				String cChargingFlag = carStatus.getVehicleInfo().getChargingFlag();
				LogUtil.recordFileDelete("点击刷新采集时间和存储oringe:"+cChargingFlag);
				if (TextUtils.equals("1", cChargingFlag)) {
					ChargePrefs.getInstance().setChargeFlag("00");
				} else {
					ChargePrefs.getInstance().setChargeFlag("01");
				}
            }else {
            	LogUtil.recordFileDelete("点击刷新采集时间和存储时间相同:"+curCollectionTime + "/" + chargingFlagCollectTime);
            	if (TextUtils.equals("00", ChargePrefs.getInstance().getChargeFlag())) {
            		carStatus.getVehicleInfo().setChargingFlag("1");
            	}else{
            		carStatus.getVehicleInfo().setChargingFlag("0");	
            	}
            	
            }
			
		}
	}
	
	/**
	 * Turns remaining range into wheel steps. Null or empty counts as 0, fractions are truncated,
	 * and only the lowest three digits are shown.
	 */
	private void updateMileage(String mileage) {
		if ((mileage == null) || ("".equals(mileage))) {
			mileage = "0";
		}

		int newMileage = (int) Float.parseFloat(mileage);

		// Fetch the digit of current value.
		hundredsDelta = (int) (newMileage / 100) % 10;
		tensDelta = newMileage % 100 / 10;
		onesDelta = newMileage % 10;

		// Steps are forward distances on a 10-item cyclic wheel. Range 347 with wheels at 5, 2 and
		// 9 gives 3 - 5 + 10 = 8, 4 - 2 = 2 and 7 - 9 + 10 = 8.
		hundredsDelta -= mileageHundredsWheel.getCurrentItem();
		if (hundredsDelta < 0) {
			hundredsDelta += 10;
		}

		tensDelta -= mileageTensWheel.getCurrentItem();
		if (tensDelta < 0) {
			tensDelta += 10;
		}

		onesDelta -= mileageOnesWheel.getCurrentItem();
		if (onesDelta < 0) {
			onesDelta += 10;
		}

		// Runs once: the task posts to wheelHandler and then cancels its own timer, so the 500 ms
		// period never repeats.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				wheelHandler.sendEmptyMessage(1);

				timer.cancel();
			}
		}, 0, 500);
	}

	/**
	 * Shows the battery percentage as digit images plus a bar. Digit arrays have 10 entries, so
	 * level must stay within 0..999. bAlarmFlag switches to white digits and the red bar, unless
	 * MainActivity.charging is set.
	 */
	private void updateBatteryLevel(int level, boolean bAlarmFlag) {
		// First, update digit images
		if (bAlarmFlag&&!MainActivity.charging) {
			// Alarm style when not charging: the hundreds digit is hidden and the digits are
			// white. Above 10, two digits show with a green percent sign; at 10 or less, one digit
			// shows with a white percent sign, so 10 appears as 0.
			digitOneView.setVisibility(View.GONE);

			digitThreeView.setVisibility(View.VISIBLE);
			if (level > 10) {
				percentPicView.setBackgroundResource(R.drawable.green_percent);

				digitTwoView.setVisibility(View.VISIBLE);
				digitTwoView.setBackgroundResource(whiteDigitImages[level % 100
						/ 10]);
				digitThreeView
						.setBackgroundResource(whiteDigitImages[level % 10]);
			} else {
				percentPicView.setBackgroundResource(R.drawable.white_percent);

				digitTwoView.setVisibility(View.GONE);
				digitThreeView
						.setBackgroundResource(whiteDigitImages[level % 10]);
			}
			
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.VISIBLE);
			int maxWidth = displayMetrics.widthPixels
					- (int) (106 * displayMetrics.density);
			ViewGroup.LayoutParams params = redMainBar.getLayoutParams();
			// Width is proportional to level; with a maximum of 321 px, level 50 gives 160 px.
			params.width = maxWidth * level / 100;
			redMainBar.setLayoutParams(params);

		} else {
			// Normal style: 100 and above shows three green digits, 11..99 two green digits,
			// exactly 10 two white digits, and below 10 one white digit.
			digitTwoView.setVisibility(View.VISIBLE);
			digitThreeView.setVisibility(View.VISIBLE); 
			if (level >= 100) {
				digitOneView.setVisibility(View.VISIBLE);
				percentPicView.setBackgroundResource(R.drawable.green_percent);

				digitOneView.setBackgroundResource(greenDigitImages[level / 100]);
				digitTwoView.setBackgroundResource(greenDigitImages[level % 100
						/ 10]);
				digitThreeView
						.setBackgroundResource(greenDigitImages[level % 10]);
			} else if (level > 10) {
				digitOneView.setVisibility(View.GONE);
				percentPicView.setBackgroundResource(R.drawable.green_percent);

				// For 57 this picks green 5 and green 7.
				digitTwoView.setBackgroundResource(greenDigitImages[level / 10]);
				digitThreeView
						.setBackgroundResource(greenDigitImages[level % 10]);
			} else if (level == 10) {
				digitOneView.setVisibility(View.GONE);
				percentPicView.setBackgroundResource(R.drawable.white_percent);
				
				digitTwoView.setBackgroundResource(whiteDigitImages[level / 10]);
				digitThreeView
						.setBackgroundResource(whiteDigitImages[level % 10]);
			}
			else {
				percentPicView.setBackgroundResource(R.drawable.white_percent);
				digitOneView.setVisibility(View.GONE);
				digitTwoView.setVisibility(View.GONE);
				digitThreeView
						.setBackgroundResource(whiteDigitImages[level % 10]);
			}

			// Above 10 the green bar is used; at 10 and below the red bar is used.
			if (level > 10) {
				int maxWidth = displayMetrics.widthPixels
						- (int) (106 * displayMetrics.density);
				ViewGroup.LayoutParams params = greenMainBar
						.getLayoutParams();
				params.width = maxWidth * level / 100;
				greenMainBar.setLayoutParams(params);

				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
			} else {
				greenBar.setVisibility(View.GONE);
				redBar.setVisibility(View.VISIBLE);
				int maxWidth = displayMetrics.widthPixels
						- (int) (106 * displayMetrics.density);
				ViewGroup.LayoutParams params = redMainBar
						.getLayoutParams();
				params.width = maxWidth * level / 100;
				redMainBar.setLayoutParams(params);
			}
		}

		// Next, update bars.
		if (level == 0) {
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.GONE);
		}
	}
}
