/*
 * Shows the vehicle's battery level, range, speed, alarm state and appointment countdown, and lets
 * the user send a charge command. Network replies arrive in responseCallback. It matches each
 * reply to the latest stored request id, parses the JSON with Gson into a field and posts a
 * numbered message to messageHandler, which updates the views and the shared static state on
 * MainActivity. Three Timers drive the work: one polls battery status while the screen is resumed,
 * one steps the red alarm animation through timerHandler, and one polls vehicle-control results
 * after a charge command or while an appointment is pending. A CountDownTimer counts down to the
 * appointment and, when it ends, sets chargeState to 1 so control-poll replies are watched for the
 * charge open flag. onResume starts the battery poll and restores the screen from MainActivity's
 * fields, while onPause stops every timer and nulls the poll timer, which startAlarmBlink reads as
 * a sign that the screen is paused.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.bean.ResBatteryStatus;
import com.evberex.telematic.bean.ResCarStatus;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResGetOrderElectricize;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ArcProgressBar;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.session.ChargePrefs;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class HomeActivity extends Activity {

	private ToastDialogHelper toastHelper;
	/**
	 * Frames of the alarm animation. The middle frame is listed twice, so the cycle runs frame 0,
	 * 1, 2, 1 and then repeats as a four-step back-and-forth pulse.
	 */
	private int[] blinkFrames = { R.drawable.big_circle2_w0, R.drawable.big_circle2_w1, R.drawable.big_circle2_w2, R.drawable.big_circle2_w1 };
	/**
	 * Last charge open flag acted on in message case 4, so a reply carrying the same flag is
	 * ignored. onResume resets it to "" so the first reply after resuming is acted on.
	 */
	private String lastChargeOpenFlag = "";
	
	/*********************control************************************************************************/
	private ImageView cellForeground;
	private TextView cellProgressText;
	private Button chargeButton;
	private ProgressBar chargingProgress;
	private ImageView cellSignIcon;
	private TextView cellSignText;
	private TextView chargeTimeText;
	private TextView rangeText;
	private TextView speedText;
	private RelativeLayout cellBackground;
	private RelativeLayout cellProgressLayout;
	/**
	 * Created in code in onCreate and added to cellProgressLayout rather than taken from the
	 * layout file.
	 */
	private ArcProgressBar arcProgressBar;

	/**********************polling and timer*******************************************************************/
	private Timer pollTimer;
	private TimerTask pollTask;
	private Timer alarmTimer;
	private TimerTask alarmTask;
	private Timer vehicleTimer;
	private TimerTask vehicleTask;
	/**
	 * Index into blinkFrames, advanced by each timer message 0 and reset to 0 by startAlarmBlink.
	 */
	private int blinkIndex;
	/**
	 * Milliseconds left until the appointment, set by startCountdown and on each tick, and read by
	 * timerHandler message 20 to build the display.
	 */
	private long countdownRemaining;
	private CountDownTimer countDownTimer;
	
	/**********************netowrk*******************************************************************/
	private int batteryRequestId;
	/**
	 * Together with batteryRequestId, these hold the id returned for the latest request of each
	 * kind. Replies are routed by comparing their id with these fields, so a reply whose id
	 * matches none of them is dropped.
	 */
	private int carStatusRequestId;
	private int chargeCommandRequestId;
	private int vehicleControlRequestId;
	private int orderRequestId;
	/**
	 * Last parsed reply of each kind, written by responseCallback just before it posts the
	 * matching message and read when messageHandler handles that message.
	 */
	private ResBatteryStatus batteryStatus;
	private ResCarStatus carStatus;
	private ResCommon commonResponse;
	private ResVehicleControlPoll vehicleControlResponse;
	private ResGetOrderElectricize orderResponse;

	/**
	 * Routes each reply by request id: battery status to message 1, car status to 2, charge
	 * command result to 3, vehicle-control poll to 4 and appointment order to 5. The body bytes
	 * are decoded with the platform default charset before Gson parses them.
	 */
	ResponseCallback responseCallback = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int code, byte[] data) {
			super.onResponse(requestId, code, data);

			// A missing or empty body posts message -1, a failure toast, only for car status and
			// charge command requests. Empty replies of the other three kinds are skipped without
			// notice.
			if (data == null || data.length == 0) {
				if (carStatusRequestId == requestId
						|| chargeCommandRequestId == requestId) {
					messageHandler.sendEmptyMessage(-1);
				}
				return;
			}

			if (batteryRequestId == requestId) {
				Gson gson = new Gson();
				batteryStatus = gson.fromJson(new String(data), ResBatteryStatus.class);
				messageHandler.sendEmptyMessage(1);
			} else if (carStatusRequestId == requestId) {
				Gson gson = new Gson();
				carStatus = gson.fromJson(new String(data), ResCarStatus.class);
				messageHandler.sendEmptyMessage(2);
			} else if (chargeCommandRequestId == requestId) {
				Gson gson = new Gson();
				commonResponse = gson.fromJson(new String(data), ResCommon.class);
				messageHandler.sendEmptyMessage(3);
			} else if (vehicleControlRequestId == requestId) {
				Gson gson = new Gson();
				vehicleControlResponse = gson.fromJson(new String(data), ResVehicleControlPoll.class);
				messageHandler.sendEmptyMessage(4);
			} else if (orderRequestId == requestId) {
				Gson gson = new Gson();
				orderResponse = gson.fromJson(new String(data), ResGetOrderElectricize.class);
				messageHandler.sendEmptyMessage(5);
			}
		}

	};

	// 消息处理
	Handler messageHandler = new Handler() {

		// Runs on the main thread, whose Looper the Handler took when the Activity's fields were
		// initialised, so the views can be changed here even though replies and timer tasks post
		// from elsewhere.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only result code "0200" updates anything; other battery status codes are
				// ignored.
				if (batteryStatus.getResultCode().equals("0200")) {
					if (batteryStatus.getAlarmingFlag().equals("1")) {
						startAlarmBlink();
					} else {
						stopAlarmBlink();
					}
					// Must run before the charging flag is read below, because when the collect
					// time has not changed it replaces that flag with the stored charge state.
					syncChargingState();
					if (batteryStatus.getChargingFlag().equals("1")) {
						// The button and indicators change only when MainActivity.charging flips,
						// so repeated replies with the same flag leave the views alone.
						if (!MainActivity.charging){
							MainActivity.charging = true;
							Log.e("----m_yfsCharge-","Home reqhandler 执行 1  .equals(\"1\")"+ MainActivity.charging);
							chargeButton.setBackgroundResource(R.drawable.circle_battery);
							chargingProgress.setVisibility(View.VISIBLE);
							cellSignText.setVisibility(View.VISIBLE);
							
						}
					} else {
						if (MainActivity.charging){
							MainActivity.charging = false;
							Log.e("----m_yfsCharge-","Home reqhandler 执行 1 "+ MainActivity.charging);
							chargeButton.setBackgroundResource(R.drawable.circle_battery_gray);
							chargingProgress.setVisibility(View.GONE);
							cellSignText.setVisibility(View.GONE);
						}
					}
					
					if (null != batteryStatus.getElectricitySurplus()) {
						// The percentage is truncated, so "87.9" gives 87. The full-battery icon
						// is used only when the parsed value is exactly 100.
						float f = Float.parseFloat(batteryStatus
								.getElectricitySurplus());
						MainActivity.batteryLevel = (int) f;
						arcProgressBar.setProgress(MainActivity.batteryLevel);
						cellProgressText.setText(MainActivity.batteryLevel + "%");

						if (f == 100f) {
							cellSignIcon
									.setBackgroundResource(R.drawable.circle_h2);
						} else {
							cellSignIcon
									.setBackgroundResource(R.drawable.circle_h);
						}
					}
				}
				break;
			case 2:
				// On success this fills range and speed and then applies the same battery, alarm
				// and charging updates as message 1, using null-tolerant "1".equals checks for the
				// flags.
				if (carStatus.getResultCode().equals("0200")) {
					rangeText.setText(carStatus.getVehicleInfo()
							.getMileageSurplus());
					speedText.setText(carStatus.getVehicleInfo().getSpeed()
							+ "km/h");
					if (null != carStatus.getVehicleInfo()
							.getElectricitySurplus()) {
						float f = Float.parseFloat(carStatus.getVehicleInfo()
								.getElectricitySurplus());
						MainActivity.batteryLevel = (int) f;
						arcProgressBar.setProgress(MainActivity.batteryLevel);
						cellProgressText.setText(MainActivity.batteryLevel + "%");

						if (f == 100f) {
							cellSignIcon
									.setBackgroundResource(R.drawable.circle_h2);
						} else {
							cellSignIcon
									.setBackgroundResource(R.drawable.circle_h);
						}
					}
					if ("1".equals(carStatus.getVehicleInfo().getAlarmingFlag())) {
						startAlarmBlink();
					} else {
						stopAlarmBlink();
					}
					if ("1".equals(carStatus.getVehicleInfo().getChargingFlag())) {
						if (!MainActivity.charging){	
							MainActivity.charging = true;
							Log.e("----m_yfsCharge-","Home reqhandler 执行 case 2 \"1\".equals(m_resCarStatus.getVehicleInfo().getChargingFlag()) "+ MainActivity.charging);
							chargeButton.setBackgroundResource(R.drawable.circle_battery);
							chargingProgress.setVisibility(View.VISIBLE);
							cellSignText.setVisibility(View.VISIBLE);
							
						}
					} else {
						if (MainActivity.charging){
							MainActivity.charging = false;
							Log.e("----m_yfsCharge-","Home reqhandler 执行 case 2 1.equlse !=1"+ MainActivity.charging);
							chargeButton.setBackgroundResource(R.drawable.circle_battery_gray);
							chargingProgress.setVisibility(View.GONE);
							cellSignText.setVisibility(View.GONE);
			            }
					}
				} else if (carStatus.getResultCode().equals("0406")) {
					showToast("账号登陆失效，请重新登录！");
					// Login is reached through getParent(), which is started and then finished, so
					// this code needs the activity to be embedded in a parent activity.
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
			case 3:
				// A successful command clears any old appointment and countdown and starts control
				// polling, whose replies report whether charging actually opened.
				if (commonResponse.getResultCode().equals("0200")) {
					showToast("指令下发成功！");
					// chargeState of 1 marks an accepted command so that case 4 watches the
					// charge open flag.
					MainActivity.chargeState = 1;
					MainActivity.appointmentTime = null;// 新的预约时间出来之前清除上一次的时间
					stopCountdown();
					startVehiclePolling();
				} else if (commonResponse.getResultCode().equals("0406")) {
					showToast("账号登陆失效，请重新登录！");
					Intent intent = new Intent();
					intent.setClass(getParent(), LoginActivity.class);
					getParent().startActivity(intent);
					getParent().finish();
				} else if (commonResponse.getResultCode().equals("0402")) {
					showToast("用户身份验证错误！");
				} else if (commonResponse.getResultCode().equals("0705")) {
					showToast("请连接电源后再试！");
				} else {
					// Codes not listed above fall back to a generic failure toast.
					showToast("指令下发失败！");
				}
				break;
			case 4:
				// Each level down to the instruction result is checked for null, so an incomplete
				// poll reply has no effect.
				if (null != vehicleControlResponse) {
					if (null != vehicleControlResponse.getResultCode()) {
						if (vehicleControlResponse.getResultCode().equals(
								"0200")) {
							if(null!=vehicleControlResponse.getInsResult()){
								// Reacts only while chargeState is 1, which a successful charge
								// command sets, and only when the flag differs from the last one
								// seen. A null flag becomes "" so the equals checks below work.
								if (MainActivity.chargeState == 1
										&& !lastChargeOpenFlag
												.equals(vehicleControlResponse
														.getInsResult()
														.getChargeOpenFlag())) {
									lastChargeOpenFlag = vehicleControlResponse
											.getInsResult().getChargeOpenFlag();
									if(null==lastChargeOpenFlag){
										lastChargeOpenFlag="";
									}
									// "00" turns charging on but keeps polling. "01" and "02" end
									// the watch by resetting chargeState to 0 and stopping
									// polling. "03" only shows a toast and polling continues.
									if (lastChargeOpenFlag.equals("00")) {
										showToast("充电成功开启");
										MainActivity.charging = true;
										chargeButton.setBackgroundResource(R.drawable.circle_battery);
										chargingProgress.setVisibility(View.VISIBLE);
										cellSignText.setVisibility(View.VISIBLE);
										Log.e("----m_yfsCharge-","Home reqhandler 执行 充电成功开启 "+ MainActivity.charging);
									} else if (lastChargeOpenFlag
											.equals("01")) {
										showToast("充电已关闭");
										MainActivity.chargeState = 0;
										stopVehiclePolling();
										MainActivity.charging = false;
										Log.e("----m_yfsCharge-","Home reqhandler 执行充电已关闭 "+ MainActivity.charging);
										chargeButton.setBackgroundResource(R.drawable.circle_battery_gray);
										chargingProgress.setVisibility(View.GONE);
										cellSignText.setVisibility(View.GONE);
									} else if (lastChargeOpenFlag
											.equals("02")) {
										showToast("充电系统故障");
										MainActivity.chargeState = 0;
										stopVehiclePolling();
										MainActivity.charging = false;
										Log.e("----m_yfsCharge-","Home reqhandler 充电系统故障 "+ MainActivity.charging);
										chargeButton.setBackgroundResource(R.drawable.circle_battery_gray);
										chargingProgress.setVisibility(View.GONE);
										cellSignText.setVisibility(View.GONE);
									} else if (lastChargeOpenFlag
											.equals("03")) {
										showToast("充电系统故障");
									}
								}
								// Runs only while chargeState is 2 and the appointment flag is
								// "02". It clears the appointment, the countdown and the polling
								// together.
								if (MainActivity.chargeState == 2
										&& null != vehicleControlResponse.getInsResult().getApptTimeFlag()
										&& "02".equals(vehicleControlResponse
												.getInsResult()
												.getApptTimeFlag())) {
									showToast("充电系统故障");
									MainActivity.appointmentTime = null;// 新的预约时间出来之前清除上一次的时间
									MainActivity.chargeState = 0;
									stopCountdown();
									stopVehiclePolling();
								}
							}
						}
					}
				}
				break;
			case 5:
				// Only a successful reply that carries an appointment time sets up the countdown.
				if (orderResponse.getResultCode().equals("0200")) {
					if (null != orderResponse.getApptTime()) {
						// The time is read as twelve digits of year, month, day, hour and minute
						// in the device's default time zone. A parse error is only printed, which
						// leaves appointmentTime as it was and starts neither the countdown nor
						// polling.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMddHHmm");
						try {
							MainActivity.appointmentTime = dateFormat.parse(orderResponse
									.getApptTime());
							startCountdown();
							// startCountdown sets appointmentTime to null when the appointment is
							// already past, so polling starts only for a future one.
							if (null != MainActivity.appointmentTime) {
								startVehiclePolling();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case -1:
				showToast("指令下发失败！");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);

		// Views are looked up once here, and the fields keep them for the life of the activity.
		toastHelper = new ToastDialogHelper(this);
		cellForeground = (ImageView) this.findViewById(R.id.iv_cellforeground);
		cellProgressText = (TextView) this
				.findViewById(R.id.tv_cellProgress);
		chargeButton = (Button) this.findViewById(R.id.btn_chargeControl);
		chargingProgress = (ProgressBar) this
				.findViewById(R.id.pb_chargingsign);
		cellSignIcon = (ImageView) this.findViewById(R.id.iv_cellsign);
		cellSignText = (TextView) this.findViewById(R.id.tv_cellsign);
		chargeTimeText = (TextView) this.findViewById(R.id.tv_chargeTime);
		rangeText = (TextView) this.findViewById(R.id.tv_homeRange);
		speedText = (TextView) this.findViewById(R.id.tv_homeSpeed);
		cellBackground = (RelativeLayout) this
				.findViewById(R.id.rl_cellBackground);
		// 刷新按钮
		Button refreshBtn = (Button) this.findViewById(R.id.btn_homeRefresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCarStatus();
			}
		});
		// Returning false lets the click listener still receive the tap after the pressed image is
		// swapped.
		refreshBtn.setOnTouchListener(new View.OnTouchListener() { // 设置触摸监听器

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
							v.setBackgroundResource(R.drawable.refresh_hover);
						} else if (event.getAction() == MotionEvent.ACTION_UP) { // 松开
							v.setBackgroundResource(R.drawable.refresh);
						}
						return false;
					}
				});

		// 电量圆弧
		cellProgressLayout = (RelativeLayout) this
				.findViewById(R.id.rl_cellProgress);
		arcProgressBar = new ArcProgressBar(this);
		cellProgressLayout.addView(arcProgressBar, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		// These bounds come from the layout params as first declared. onGlobalLayout replaces them
		// once the real size is known.
		arcProgressBar.setArcBounds(0, 0, cellProgressLayout.getLayoutParams().width,
				cellProgressLayout.getLayoutParams().height);
		arcProgressBar.addSegment(true, R.drawable.big_circle3);
		// A full battery is shown until the first status reply arrives.
		arcProgressBar.setProgress(100);
		cellProgressText.setText("100%");
		cellSignIcon.setBackgroundResource(R.drawable.circle_h2);

		cellBackground.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener is removed at once so the resize below, which causes
						// another layout pass, does not run this again.
						cellBackground.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						DisplayMetrics dispMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								dispMetrics);
						// 长宽等于控件高度
						int size = cellBackground.getHeight();
						// The cast requires the background's parent to be a LinearLayout.
						android.widget.LinearLayout.LayoutParams cellParams = (android.widget.LinearLayout.LayoutParams) cellBackground
								.getLayoutParams();
						// The background is made square and centred. With a screen 1080 pixels
						// wide and a height of 680, each side margin is (1080 - 680) / 2 = 200.
						cellParams.width = size;
						cellParams.leftMargin = (dispMetrics.widthPixels - size) / 2;
						cellParams.rightMargin = cellParams.leftMargin;
						cellBackground.setLayoutParams(cellParams);
						RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) cellProgressLayout
								.getLayoutParams();
						// The arc area takes 315/340 of the background's side, in integer math:
						// 680 gives 680 * 315 / 340 = 630.
						progressParams.width = progressParams.height = size * 315 / 340;
						cellProgressLayout.setLayoutParams(progressParams);
						arcProgressBar.setArcBounds(0, 0,
								progressParams.width, progressParams.height);

						// 适配小屏
						if (dispMetrics.heightPixels == 800
								|| dispMetrics.heightPixels == 854) {
							// Only screens exactly 800 or 854 pixels high get this. getTextSize
							// returns pixels, so dividing by density converts back before 5 is
							// subtracted (4 for the note), as setTextSize(float) takes scaled
							// pixels.
							cellSignText.setTextSize(cellSignText.getTextSize()
									/ dispMetrics.density - 5f);
							chargeTimeText.setTextSize(chargeTimeText
									.getTextSize()
									/ dispMetrics.density - 5f);

							TextView noteText = (TextView) findViewById(R.id.tv_chargeNote);
							noteText.setTextSize(noteText.getTextSize()
									/ dispMetrics.density - 4f);
							RelativeLayout.LayoutParams noteParams = (RelativeLayout.LayoutParams) noteText
									.getLayoutParams();
							noteParams.bottomMargin = 0;
							noteText.setLayoutParams(noteParams);
						}
					}
				});

		// 充电操作按钮
		chargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The command code follows the current charging flag: "041" while charging, "040"
				// otherwise. Each command carries a new random UUID, and the returned id replaces
				// chargeCommandRequestId so only this command's reply reaches message 3.
				if (MainActivity.charging) {
					chargeCommandRequestId = RequestManager.getInstance()
							.sendChargeCommand(responseCallback, UUID.randomUUID().toString(),
									"041");
				} else {
					chargeCommandRequestId = RequestManager.getInstance()
							.sendChargeCommand(responseCallback, UUID.randomUUID().toString(),
									"040");
				}
			}
		});
		// 充电操作按钮背景
		chargeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
					// The pressed image follows the current charging state. Returning false lets
					// the click listener still run.
					chargeButton.setBackgroundResource(MainActivity.charging ? R.drawable.circle_battery_down
							: R.drawable.circle_battery_gray_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) { // 松开
					chargeButton.setBackgroundResource(MainActivity.charging ? R.drawable.circle_battery
							: R.drawable.circle_battery_gray);
				}
				return false;
			}
		});

		// Car status is fetched once on creation, and so is the appointment order, whose reply may
		// start the countdown and polling.
		requestCarStatus();

		orderRequestId = RequestManager.getInstance().requestOrderElectricize(responseCallback,
				UUID.randomUUID().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下拉获取电池状态
		pollTimer = new Timer();
		pollTask = new TimerTask() {

			@Override
			public void run() {
				batteryRequestId = RequestManager.getInstance().requestBatteryStatus(responseCallback);
			}
		};
		// A delay of 0 sends the first battery request at once, then one every pollInterval
		// milliseconds. A new Timer is built on each resume because onPause cancels the old one,
		// and a cancelled Timer cannot be scheduled again.
		pollTimer.schedule(pollTask, 0, MainActivity.pollInterval);

		// 初始化界面充电状态
		chargeButton.setBackgroundResource(MainActivity.charging ? R.drawable.circle_battery
				: R.drawable.circle_battery_gray);
		// The views are rebuilt from MainActivity's shared state, which may have changed while
		// this screen was paused.
		if (MainActivity.charging) {
			chargingProgress.setVisibility(View.VISIBLE);
			cellSignText.setVisibility(View.VISIBLE);
		} else {
			chargingProgress.setVisibility(View.GONE);
			cellSignText.setVisibility(View.GONE);
		}
		lastChargeOpenFlag = "";
		// 电池百分比数值
		arcProgressBar.setProgress(MainActivity.batteryLevel);
		cellProgressText.setText(MainActivity.batteryLevel + "%");

		// The countdown and polling resume only for an appointment still pending, and
		// startCountdown recomputes the time left from the clock.
		if (MainActivity.appointmentTime != null) {
			startCountdown();
			// Repeated on purpose: startCountdown may have cleared appointmentTime.
			if (null != MainActivity.appointmentTime) {
				startVehiclePolling();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pollTimer is nulled as well as cancelled because startAlarmBlink checks it to tell
		// whether the screen is resumed.
		pollTimer.cancel();
		pollTask.cancel();
		pollTimer = null;
		pollTask = null;
		stopVehiclePolling();
		stopAlarmBlink();
		// stopCountdown resets the display to 00:00:00 but keeps appointmentTime, so onResume can
		// restart the countdown.
		stopCountdown();
	}

	// 开始警报呼吸
	private void startAlarmBlink() {
		// A reply that comes in while paused starts nothing: onResume polls the battery again.
		if (null == pollTimer) {
			return;
		}
		// Stopping first means each alarm reply restarts the animation from frame 0 with a new
		// Timer and task, because a TimerTask can be scheduled only once.
		stopAlarmBlink();
		if (null == alarmTimer) {
			blinkIndex = 0;
			alarmTimer = new Timer();
		}
		if (null == alarmTask) {
			alarmTask = new TimerTask() {

				@Override
				public void run() {
					timerHandler.sendEmptyMessage(0);
				}
			};
		}
		if (null != alarmTimer && null != alarmTask) {
			// Posts message 0 every 160 ms, so one four-frame cycle takes 640 ms. The Timer thread
			// only posts, and timerHandler changes the view.
			alarmTimer.schedule(alarmTask, 0, 160);
		}
		// Opaque red text marks the alarm; stopAlarmBlink restores the blue text and the still
		// frame.
		cellProgressText.setTextColor(0xffbe0015);
	}

	// 结束警报呼吸
	private void stopAlarmBlink() {
		// With no alarm running, the timers are left untouched, but the frame and text colour are
		// still reset, so this call also serves as the no-alarm view update.
		if (null != alarmTimer) {
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if (null != alarmTask) {
			alarmTask.cancel();
			alarmTask = null;
		}
		cellForeground.setBackgroundResource(R.drawable.big_circle2);
		cellProgressText.setTextColor(0xff00aeff);
	}

	// 开始车辆状态轮询
	private void startVehiclePolling() {
		// A TimerTask can be scheduled only once and a cancelled Timer cannot be reused, so a
		// running poll is stopped first, which nulls both fields. The first request goes out
		// after one full interval.
		stopVehiclePolling();
		if (null == vehicleTimer) {
			vehicleTimer = new Timer();
		}
		if (null == vehicleTask) {
			vehicleTask = new TimerTask() {

				@Override
				public void run() {
					vehicleControlRequestId = RequestManager.getInstance()
							.pollVehicleControl(responseCallback);
				}
			};
		}
		if (null != vehicleTimer && null != vehicleTask) {
			vehicleTimer.schedule(vehicleTask, MainActivity.controlPollInterval,
					MainActivity.controlPollInterval);
		}
	}

	// 结束车辆状态轮询
	private void stopVehiclePolling() {
		// Both fields are nulled so that startVehiclePolling builds new ones.
		if (null != vehicleTimer) {
			vehicleTimer.cancel();
			vehicleTimer = null;
		}
		if (null != vehicleTask) {
			vehicleTask.cancel();
			vehicleTask = null;
		}
	}

	/**
	 * Time left is the appointment minus now, so an appointment 90 seconds ahead gives 90000 ms,
	 * shown as 00:01:30. Once the time has passed, appointmentTime is cleared and the method
	 * returns, leaving any running countdown as it is. appointmentTime must not be null on entry.
	 */
	private void startCountdown() {
		long currentTime = new Date().getTime();
		countdownRemaining = MainActivity.appointmentTime.getTime() - currentTime;
		if (countdownRemaining <= 0) {
			MainActivity.appointmentTime = null;
			return;
		}

		if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Shows the full time right away, before the first tick.
		timerHandler.sendEmptyMessage(20);
		countDownTimer = new CountDownTimer(countdownRemaining, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				countdownRemaining = millisUntilFinished;
				timerHandler.sendEmptyMessage(20);
			}

			@Override
			public void onFinish() {
				MainActivity.appointmentTime = null;
				// chargeState 1 makes message case 4 watch the charge open flag now that the
				// appointment is due. Control polling started for the appointment keeps running.
				MainActivity.chargeState = 1;
				stopCountdown();
			}
		};
		countDownTimer.start();
	}

	private void stopCountdown() {
		if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Message 21 is always posted, so the display reads 00:00:00 even when no countdown was
		// running.
		timerHandler.sendEmptyMessage(21);
	}

	// UI更新
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 红色呼吸
				// The modulo keeps the index inside the four frames however far blinkIndex has
				// grown.
				cellForeground.setBackgroundResource(blinkFrames[blinkIndex % blinkFrames.length]);
				blinkIndex++;
				break;
			case 20:
				// Splits the milliseconds into hours, minutes and seconds: 3725000 gives 1, 2 and
				// 5, shown as 01:02:05. Hours are not capped at 24, so a wait of two days shows
				// 48.
				chargeTimeText
						.setText(String.format(
								"%02d:%02d:%02d",
								countdownRemaining / 3600000L,
								countdownRemaining % 3600000 / 60000L,
								countdownRemaining % 60000 / 1000L));
				break;
			case 21:
				chargeTimeText.setText("00:00:00");
				break;
			default:
				break;
			}
		}
	};

	private void showToast(String str) {
		// Uses the helper created in onCreate, so it must not be called before onCreate.
		toastHelper.showToast(str);
	}

	private void requestCarStatus() {
		// Each call gets a fresh UUID and overwrites carStatusRequestId, so a reply to an earlier
		// refresh that comes in later matches no stored id and is dropped.
		carStatusRequestId = RequestManager.getInstance().requestCarStatus(responseCallback,
				UUID.randomUUID().toString());
	}

	/**
	 * When the collect time differs from the one already stored, the new time and the server's
	 * charge state ("1" as "00", anything else as "01") are saved. When it equals it, the stored
	 * state replaces the server's charging flag: "00" becomes "1" and anything else "0".
	 */
	public void syncChargingState(){
		// Does nothing before the first battery reply. TextUtils.equals treats two nulls as equal,
		// so a missing collect time that matches a missing stored one takes the else branch.
		if (null != batteryStatus) {
			String newTime = batteryStatus.getCollectTime();
			String oldTime = ChargePrefs.getInstance().getCollectionTime();
			if (!TextUtils.equals(newTime, oldTime)) {
				ChargePrefs.getInstance().setCollectionTime(newTime);
				ChargePrefs.getInstance().setChargeFlag(TextUtils.equals("1", batteryStatus.getChargingFlag()) ? "00" : "01");
			} else {
				String state = ChargePrefs.getInstance().getChargeFlag();
				// Message case 1 reads the flag written back here, so on an unchanged collect time
				// the stored state decides the charging view.
				batteryStatus.setChargingFlag(TextUtils.equals("00", state) ? "1" : "0");
			}
		}
	}

}
