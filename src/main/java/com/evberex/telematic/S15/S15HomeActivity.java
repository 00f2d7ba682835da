/*
 * Shows a vehicle's battery percentage, charge state, remaining mileage, data age and appointment
 * countdown on a screen hosted inside an S15MainActivity parent. Replies from RequestManager reach
 * resultCallback, which matches the stored request ID, parses the JSON with Gson into a field and
 * posts a code to statusHandler, where the view updates run. On creation one car-status request is
 * sent, and its success chains an appointment request. While resumed, a Timer polls battery status
 * every MainActivity.pollInterval milliseconds until onPause. The charging flag, battery level and
 * appointment time live in static MainActivity fields and in ChargePrefs, so they carry over
 * between readings and screens.
 */
package com.evberex.telematic.S15;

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

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class S15HomeActivity extends Activity {
	/**
	 * Digit drawables indexed by a decimal digit, so the index must be 0 to 9; updateBatteryBar
	 * uses white digits for alarming readings and for levels of 10 or below.
	 */
	private static final int whiteDigitIds[] = { R.drawable.number_white0,
			R.drawable.number_white1, R.drawable.number_white2,
			R.drawable.number_white3, R.drawable.number_white4,
			R.drawable.number_white5, R.drawable.number_white6,
			R.drawable.number_white7, R.drawable.number_white8,
			R.drawable.number_white9 };
	/**
	 * Green digit drawables, used by updateBatteryBar for levels above 10 when the reading is not
	 * alarming or the car is charging.
	 */
	private static final int greenDigitIds[] = { R.drawable.number_green0,
			R.drawable.number_green1, R.drawable.number_green2,
			R.drawable.number_green3, R.drawable.number_green4,
			R.drawable.number_green5, R.drawable.number_green6,
			R.drawable.number_green7, R.drawable.number_green8,
			R.drawable.number_green9 };

	private RelativeLayout redBar;
	private RelativeLayout greenBar;
	private ImageView redMainBarImage;
	private ImageView greenMainBarImage;
	private ImageView chargingImage;
	private ImageView progressImage;
	private RelativeLayout turnOnLayout;
	private ImageView turnOnImage;
	private ImageView turnOffImage;
	private RelativeLayout turnOffLayout;
	private WheelView hundredsWheel;
	private WheelView tensWheel;
	private WheelView onesWheel;
	private ImageView lightningImage;
	private ImageView chargeTextImage;

	private TextView statusTimeText;
	private TextView timeText;

	private ToastDialogHelper toaster;

	private ResBatteryStatus batteryStatus;
	private ResCarStatus carStatus;
	private ResGetOrderElectricize orderStatus;

	private DisplayMetrics metrics;

	private ImageView hundredsImage;
	private ImageView tensImage;
	private ImageView onesImage;
	private ImageView percentImage;

	private final int initialValue;
	private Timer refreshTimer;
	private Timer blinkTimer;
	/**
	 * IDs returned by RequestManager for each request; resultCallback compares a reply's ID
	 * against them to choose how to parse it. batteryReqId is rewritten on the refresh Timer's
	 * thread.
	 */
	private int batteryReqId;
	private int refreshReqId;
	private int initReqId;
	private int orderReqId;

	public ResVehicleControlPoll vehicleControlPoll;

	/**
	 * Set while handling status replies and passed to updateBatteryBar, where it selects the red
	 * layout unless the car is charging.
	 */
	private boolean alarming;

	private CountDownTimer countDownTimer;
	/**
	 * Written by startCountdown and by each tick, and read by countdownHandler when it formats the
	 * display.
	 */
	private long remainingMillis;

	/**
	 * After updateMileage these hold forward scroll steps (0 to 9) for each wheel, not the mileage
	 * digits themselves.
	 */
	private int hundredsDigit;
	private int tensDigit;
	private int onesDigit;

	public S15HomeActivity() {
		initialValue = 0;
		refreshTimer = null;
		blinkTimer = null;

		hundredsDigit = 0;
		tensDigit = 0;
		onesDigit = 0;
	}

	/**
	 * Routes each reply by request ID. Parsing happens here, and posting a code to statusHandler
	 * moves the view work onto the main thread that created the activity.
	 */
	ResponseCallback resultCallback = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int code, byte[] data) {
			super.onResponse(requestId, code, data);
			// An empty reply is reported only for the refresh request, because only that request
			// shows the parent's wait indicator. Empty init, battery or order replies are dropped.
			if (data == null || data.length == 0) {
				if (refreshReqId == requestId) {
					statusHandler.sendEmptyMessage(-1);
				}
			} else {

				if (batteryReqId == requestId) {
					Gson json = new Gson();
					batteryStatus = json.fromJson(new String(data), ResBatteryStatus.class);
					statusHandler.sendEmptyMessage(1);
				} else if (refreshReqId == requestId || initReqId == requestId) {
					Gson json = new Gson();
					carStatus = json.fromJson(new String(data), ResCarStatus.class);
					statusHandler.sendEmptyMessage(2);
					// Only the first car-status reply chains the appointment query, so the refresh
					// button never re-reads the appointment.
					if (initReqId == requestId) {
						orderReqId = RequestManager.getInstance().requestOrderElectricize(resultCallback,
								UUID.randomUUID().toString());
					}
				} else if (orderReqId == requestId) {
					Gson json = new Gson();
					orderStatus = json.fromJson(new String(data), ResGetOrderElectricize.class);
					statusHandler.sendEmptyMessage(5);
				}
			}
		}
	};

	/**
	 * Codes: -1 empty refresh reply, 1 battery status, 2 car status, 5 appointment, plus 410 to
	 * 421 for charge and countdown changes.
	 */
	public Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the parent's wait indicator and shows a failure toast.
			case -1:
				((S15MainActivity) getParent()).hideWait(0);
				showToast("指令下发失败！");
				break;
			case 2:
				((S15MainActivity) getParent()).hideWait(0);
				// Only "0200" updates the display. "0406" sends the user to LoginActivity and
				// finishes the parent. "0204" and "0402" only show a toast. Any other code just
				// hides the wait indicator.
				if (carStatus.getResultCode().equals("0200")) {
					// An exception anywhere in this block, such as a value parseFloat rejects or
					// missing vehicle info, ends handling of this reply with no message and leaves
					// the later updates undone.
					try {
						showUpdateTime(carStatus.getVehicleInfo()
								.getCollecttime());

						boolean alarmingFlag = "1".equals(carStatus
								.getVehicleInfo().getAlarmingFlag());
						// Plug state "1" shows the turn-off layout and "0" the turn-on layout; any
						// other value leaves both as they were.
						if ("1".equals(carStatus.getVehicleInfo()
								.getChargingPilePlugState())) {
							turnOnLayout.setVisibility(View.GONE);
							turnOffLayout.setVisibility(View.VISIBLE);
						} else if ("0".equals(carStatus.getVehicleInfo()
								.getChargingPilePlugState())) {
							turnOnLayout.setVisibility(View.VISIBLE);
							turnOffLayout.setVisibility(View.GONE);
						}

						// Must run before the charging flag is read, because when the collect time
						// equals the stored one it overwrites that flag from ChargePrefs.
						syncVehicleChargeStatus();

						if ("1".equals(carStatus.getVehicleInfo()
								.getChargingFlag())) {
							// charging follows the charging flag: it is set while charging and
							// cleared otherwise.
							if (!MainActivity.charging) {
								MainActivity.charging = true;
							}

							setChargeState(3);
							alarming = false;
						} else {
							if (MainActivity.charging) {
								MainActivity.charging = false;
								setChargeState(0);
							} else {
								setChargeState(0);
							}

							if ("1".equals(carStatus.getVehicleInfo()
									.getAlarmingFlag())) {
								setChargeState(1);
								alarming = true;
							} else {
								alarming = false;
							}

							// batteryLevel is updated only further down, so this low-battery check
							// still sees the previous reading. Later setChargeState calls override
							// earlier ones.
							if (MainActivity.batteryLevel < 10) {
								setChargeState(1);
							}
						}

						// parseFloat then truncate, so "57.8" becomes 57. This runs after the
						// charge state is chosen.
						if (carStatus.getVehicleInfo().getElectricitySurplus() != null) {
							MainActivity.batteryLevel = (int) Float
									.parseFloat(carStatus.getVehicleInfo()
											.getElectricitySurplus());
							updateBatteryBar(MainActivity.batteryLevel, alarming);
						}
						updateMileage(carStatus.getVehicleInfo()
								.getMileageSurplus());
					} catch (Exception e) {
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
			// Repeats the car-status sequence with battery fields. There is no wait indicator to
			// hide, non-"0200" codes are ignored, and the plug layout is set last.
			case 1:
				if (batteryStatus.getResultCode().equals("0200")) {
					showUpdateTime(batteryStatus.getCollectTime());

					boolean alarmingFlag = batteryStatus.getAlarmingFlag()
							.equals("1");

					// Plays the same role as syncVehicleChargeStatus above: it may replace the
					// charging flag before it is read.
					syncChargeStatus();

					if (batteryStatus.getChargingFlag().equals("1")) {
						if (!MainActivity.charging) {
							MainActivity.charging = true;
						}

						setChargeState(3); // 正在充电
						alarming = false;
					} else {
						if (MainActivity.charging) {
							MainActivity.charging = false;
							setChargeState(0);
						} else {
							setChargeState(0);
						}

						if (batteryStatus.getAlarmingFlag().equals("1")) {
							setChargeState(1);
							alarming = true;
						} else {
							alarming = false;
						}

						if (MainActivity.batteryLevel < 10) {
							setChargeState(1); // 电池电量低
						}
					}

					if (batteryStatus.getElectricitySurplus() != null) {
						MainActivity.batteryLevel = (int) Float
								.parseFloat(batteryStatus
										.getElectricitySurplus());
						updateBatteryBar(MainActivity.batteryLevel, alarming);
					}
					updateMileage(batteryStatus.getEnduranceMileage());

					// Pile status "1" or "2" both count as plugged in; any value other than these
					// and "0" leaves the layouts unchanged.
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
			case 5:
				// apptTime is a 12-digit year-to-minute string. A parse failure is printed and no
				// countdown starts.
				if (orderStatus.getResultCode().equals("0200")) {
					if (orderStatus.getApptTime() != null) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmm");
						try {
							MainActivity.appointmentTime = formatter
									.parse(orderStatus.getApptTime());
							startCountdown();
							// startCountdown clears appointmentTime when the appointment is already
							// past, so polling is enabled only for a future appointment.
							if (MainActivity.appointmentTime != null) {
								((S15MainActivity) getParent())
										.enableAppointmentPolling();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// This class never sends codes 410 to 421; they arrive only through the public
			// statusHandler.
			case 410:
				setChargeState(3);
				break;
			case 411:
			case 412:
				setChargeState(0);
				break;
			case 421:
				stopCountdown();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the views, prepares the three mileage wheels and sends the first car-status
		// request, whose reply comes back through resultCallback.
		setContentView(R.layout.s15home);

		toaster = new ToastDialogHelper(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// This static setter is shared by every WheelView.
		WheelView.setDisplayMetrics(metrics);

		statusTimeText = (TextView) findViewById(R.id.tv_statustime);

		// Only an exact 854 by 480 pixel display gets the smaller status-time text (size in sp).
		if (metrics.heightPixels == 854 && metrics.widthPixels == 480) {
			statusTimeText.setTextSize(10);
		}

		timeText = (TextView) findViewById(R.id.tv_time);

		hundredsImage = (ImageView) findViewById(R.id.iv_bone);
		tensImage = (ImageView) findViewById(R.id.iv_btwo);
		onesImage = (ImageView) findViewById(R.id.iv_bthree);
		percentImage = (ImageView) findViewById(R.id.iv_bpic);

		redBar = (RelativeLayout) findViewById(R.id.rl_redbar);
		greenBar = (RelativeLayout) findViewById(R.id.rl_greenbar);
		redMainBarImage = (ImageView) findViewById(R.id.iv_redmainbar);
		greenMainBarImage = (ImageView) findViewById(R.id.iv_greenmainbar);
		chargingImage = (ImageView) findViewById(R.id.iv_charging);
		progressImage = (ImageView) findViewById(R.id.iv_progress);

		turnOnLayout = (RelativeLayout) findViewById(R.id.rl_turnon);
		turnOnImage = (ImageView) findViewById(R.id.iv_turnon);
		turnOffLayout = (RelativeLayout) findViewById(R.id.rl_turnoff);
		turnOffImage = (ImageView) findViewById(R.id.iv_turnoff);

		hundredsWheel = (WheelView) findViewById(R.id.tv_mileageo);
		tensWheel = (WheelView) findViewById(R.id.tv_mileaget);
		onesWheel = (WheelView) findViewById(R.id.tv_mileageth);

		lightningImage = (ImageView) findViewById(R.id.iv_batterystatus1);
		chargeTextImage = (ImageView) findViewById(R.id.iv_batterystatus2);

		// Each wheel shows one digit from 0 to 9 and wraps, so scrolling forward from 9 reaches 0.
		hundredsWheel.setVisibleItems(1);
		hundredsWheel.setAdapter(new NumericWheelAdapter(0, 9));
		hundredsWheel.setCyclic(true);

		tensWheel.setVisibleItems(1);
		tensWheel.setAdapter(new NumericWheelAdapter(0, 9));
		tensWheel.setCyclic(true);

		onesWheel.setVisibleItems(1);
		onesWheel.setAdapter(new NumericWheelAdapter(0, 9));
		onesWheel.setCyclic(true);

		// updateMileage measures scroll distance from the current item, so the wheels start from
		// 0.
		hundredsWheel.setCurrentItem(0);
		tensWheel.setCurrentItem(0);
		onesWheel.setCurrentItem(0);

		progressImage.setVisibility(View.GONE);

		turnOnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		turnOffImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		Button homeRefreshButton = (Button) findViewById(R.id.btn_homeRefresh);
		homeRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((S15MainActivity) getParent()).isNetworkConnected()) {
					((S15MainActivity) getParent()).showWait(0);
					refreshReqId = RequestManager.getInstance().requestCarStatus(resultCallback,
							UUID.randomUUID().toString());
				} else {
					showToast("请开启网络后再试");
				}
			}
		});
		// Returning false lets the click listener still run after the background swap.
		homeRefreshButton.setOnTouchListener(new View.OnTouchListener() {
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

		ImageView bg = (ImageView) findViewById(R.id.iv_home_background);
		bg.setImageBitmap(decodeRawBitmap(getApplicationContext(),
				R.drawable.home_bg));

		// Its ID is kept in initReqId so that the reply also triggers the appointment request.
		initReqId = RequestManager.getInstance().requestCarStatus(resultCallback,
				UUID.randomUUID().toString());
	}

	@Override
	protected void onResume() {
		// A new Timer on each resume; it first fires after 1 ms and then every pollInterval ms on
		// its own thread. Only the request is sent there, and the reply returns through the
		// handler.
		super.onResume();

		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				batteryReqId = RequestManager.getInstance()
						.requestBatteryStatus(resultCallback);
			}
		}, 1, MainActivity.pollInterval);

		// Restores the display from static state before the first reply arrives.
		if (MainActivity.charging) {
			setChargeState(3);
		} else {
			setChargeState(0);
		}

		// Level 0 forces alarming, so updateBatteryBar takes the red branch, and at 0 it then
		// hides both bars.
		if (MainActivity.batteryLevel == 0) {
			alarming = true;
		}

		updateBatteryBar(MainActivity.batteryLevel, alarming);

		// Resumes the countdown for a stored appointment, since onPause stops it.
		if (MainActivity.appointmentTime != null) {
			startCountdown();
		}
	}

	@Override
	protected void onPause() {
		// Cancelling here stops polling while the screen is not in front. stopCountdown also
		// resets the display to 00:00:00. onResume restarts both.
		super.onPause();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		stopCountdown();
	}

	private Bitmap decodeRawBitmap(Context context, int resId) {
		Bitmap result;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		// BitmapFactory returns null if the stream cannot be decoded.
		result = BitmapFactory.decodeStream(is, null, opts);

		return result;
	}

	private void showUpdateTime(String collecttime) {
		// Blank, null or the literal "null" leave the label unchanged.
		if (collecttime == null || collecttime.length() == 0
				|| "null".equals(collecttime)) {
			return;
		}

		String updateTimeString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate;
		try {
			beginDate = formatter.parse(collecttime);
			int delta = (int) ((new Date().getTime() - beginDate.getTime()) / 60000);
			// Minutes per year, per 30-day month, per day and per hour. A unit shows only from two
			// of it, since the quotient must exceed 1: 90 minutes gives 90/60 = 1, so it falls
			// through to "90" minutes, while 3000 minutes gives 3000/1440 = 2 days. A delta of 1
			// or less, including a collect time in the future, gives the one-minute label.
			if (delta / 525600 > 1) {
				updateTimeString = (delta / 525600) + "年前获取";
			} else if (delta / 43200 > 1) {
				updateTimeString = (delta / 43200) + "个月前获取";
			} else if (delta / 1440 > 1) {
				updateTimeString = (delta / 1440) + "天前获取";
			} else if (delta / 60 > 1) {
				updateTimeString = (delta / 60) + "小时前获取";
			} else if (delta > 1) {
				updateTimeString = (delta) + "分钟前获取";
			} else {
				updateTimeString = "1分钟前获取";
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (updateTimeString != null) {
			statusTimeText.setText(updateTimeString);
		}
	}

	private void startCountdown() {
		// Requires MainActivity.appointmentTime to be non-null.
		Date current = new Date();
		long currentMillis = current.getTime();

		remainingMillis = MainActivity.appointmentTime.getTime()
				- currentMillis;
		if (remainingMillis <= 0) {
			MainActivity.appointmentTime = null;
			return;
		}

		// Cancels any running timer so only one countdown ticks.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Shows the full remaining time at once.
		countdownHandler.sendEmptyMessage(20);

		// Ticks once a second, each tick storing the time left and posting a display update.
		countDownTimer = new CountDownTimer(remainingMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				remainingMillis = millisUntilFinished;
				countdownHandler.sendEmptyMessage(20);
			}

			@Override
			public void onFinish() {
				// When the appointment time is reached it clears the appointment, sets the static
				// chargeState to 1 and chargeStarting to true, then resets the display.
				MainActivity.appointmentTime = null;
				MainActivity.chargeState = 1;
				MainActivity.chargeStarting = true;
				stopCountdown();
			}
		};

		countDownTimer.start();
	}

	private void stopCountdown() {
		// Also works with no timer running; the display is reset to 00:00:00 either way.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		countdownHandler.sendEmptyMessage(21);
	}

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				// Example: 3,725,000 ms gives 1 hour, 125,000 ms left, so 2 minutes and 5 seconds,
				// shown as 01:02:05. Hours are not capped, so 90,000,000 ms shows 25:00:00.
				timeText.setText(String.format("%02d:%02d:%02d",
						remainingMillis / 3600000,
						(remainingMillis % 3600000) / 60000,
						(remainingMillis % 60000) / 1000));
				break;
			case 21:
				timeText.setText("00:00:00");
				break;
			}
		}
	};

	private void showToast(String txt) {
		toaster.showToast(txt);
	}

	private void setChargeState(int state) {
		// States 0 to 3 choose the lightning icon and status text, and only 3 shows chargingImage.
		// Other values change no images. When called several times in a row, the last call wins.
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}

		switch (state) {
		case 0:
			lightningImage.setBackgroundResource(R.drawable.icon_white_lightning);
			chargeTextImage.setBackgroundResource(R.drawable.charging_text4);
			chargingImage.setVisibility(View.GONE);
			break;
		case 1:
			lightningImage.setBackgroundResource(R.drawable.icon_white_lightning);
			chargeTextImage.setBackgroundResource(R.drawable.charging_text3);
			chargingImage.setVisibility(View.GONE);
			break;
		case 2:
			lightningImage.setBackgroundResource(R.drawable.icon_green_lightning);
			chargeTextImage.setBackgroundResource(R.drawable.charging_text2);
			chargingImage.setVisibility(View.GONE);
			break;
		case 3:
			lightningImage.setBackgroundResource(R.drawable.icon_green_lightning);
			chargeTextImage.setBackgroundResource(R.drawable.charging_text1);
			chargingImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void syncChargeStatus() {
		{
			LogUtil.recordFileDelete("获取充电状态:" + ChargePrefs.getInstance()
					.getChargeFlag());
			if (batteryStatus != null) {
				String collectTime = batteryStatus.getCollectTime();
				String storedTime = ChargePrefs.getInstance()
						.getCollectionTime();
				// 判断采集时间与存储时间是否相同
				if (!TextUtils.equals(collectTime, storedTime)) {
					// 重新赋值新的采集时间
					ChargePrefs.getInstance()
							.setCollectionTime(collectTime);
					LogUtil.recordFileDelete("采集时间和存储时间不同:" + collectTime
							+ "/" + storedTime);
					// 判断是否正在充电,true则为00, 反之01
					String chargingFlag = batteryStatus
							.getChargingFlag();
					LogUtil.recordFileDelete("采集时间和存储oringe:" + chargingFlag);
					if (TextUtils.equals("1", chargingFlag)) {
						ChargePrefs.getInstance().setChargeFlag(
								"00");
					} else {
						ChargePrefs.getInstance().setChargeFlag(
								"01");
					}

				} else {
					LogUtil.recordFileDelete("采集时间和存储时间相同:" + collectTime
							+ "/" + storedTime);
					String flag = ChargePrefs.getInstance()
							.getChargeFlag();
					if (TextUtils.equals("00", flag)) {
						batteryStatus.setChargingFlag("1");

					} else {
						batteryStatus.setChargingFlag("0");
					}
				}
			}
		}
	}

	public void syncVehicleChargeStatus() {
		{
			LogUtil.recordFileDelete("点击刷新获取充电状态:" + ChargePrefs.getInstance()
					.getChargeFlag());
			if (carStatus != null) {
				// A null vehicle info throws here, inside the try of message 2.
				String collectTime = carStatus.getVehicleInfo().getCollecttime();
				String storedTime = ChargePrefs.getInstance()
						.getCarStatusCollectionTime();
				// 判断采集时间与存储时间是否相同
				if (!TextUtils.equals(collectTime, storedTime)) {
					// 重新赋值新的采集时间
					ChargePrefs.getInstance()
							.setCarStatusCollectionTime(collectTime);
					LogUtil.recordFileDelete("点击刷新采集时间和存储时间不同:" + collectTime
							+ "/" + storedTime);
					// 判断是否正在充电,true则为00, 反之01
					String chargingFlag = carStatus.getVehicleInfo()
							.getChargingFlag();
					LogUtil.recordFileDelete("点击刷新采集时间和存储oringe:" + chargingFlag);
					if (TextUtils.equals("1", chargingFlag)) {
						ChargePrefs.getInstance().setChargeFlag(
								"00");
					} else {
						ChargePrefs.getInstance().setChargeFlag(
								"01");
					}

				} else {
					LogUtil.recordFileDelete("点击刷新采集时间和存储时间相同:" + collectTime
							+ "/" + storedTime);
					String flag = ChargePrefs.getInstance()
							.getChargeFlag();
					if (TextUtils.equals("00", flag)) {
						carStatus.getVehicleInfo().setChargingFlag("1");

					} else {
						carStatus.getVehicleInfo().setChargingFlag("0");
					}
				}
			}
		}
	}

	private void updateMileage(String mileage) {
		// Missing mileage counts as 0. Text that parseFloat rejects throws NumberFormatException
		// to the caller.
		if (mileage == null || "".equals(mileage)) {
			mileage = "0";
		}
		int numMileage = (int) Float.parseFloat(mileage);
		// Only the last three digits are shown: 123.7 gives 1, 2, 3, and 1234 gives 2, 3, 4.
		hundredsDigit = (numMileage / 100) % 10;
		tensDigit = (numMileage % 100) / 10;
		onesDigit = numMileage % 10;

		// Convert target digits into scroll distances from the current wheel positions
		hundredsDigit -= hundredsWheel.getCurrentItem();
		if (hundredsDigit < 0) {
			hundredsDigit += 10;
		}
		tensDigit -= tensWheel.getCurrentItem();
		if (tensDigit < 0) {
			tensDigit += 10;
		}
		onesDigit -= onesWheel.getCurrentItem();
		if (onesDigit < 0) {
			onesDigit += 10;
		}

		// The task cancels its own Timer on the first run, so exactly one message is posted, at
		// once, and the scroll happens on the main thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mileageHandler.sendEmptyMessage(1);
				timer.cancel();
			}
		}, 0, 500);
	}

	Handler mileageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Each wheel scrolls by its stored step count, with 2000 as the duration argument.
				hundredsWheel.scroll(hundredsDigit, 2000);
				tensWheel.scroll(tensDigit, 2000);
				onesWheel.scroll(onesDigit, 2000);
			}
		}
	};

	Handler barAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message 0 shows the green bar and widens it by 2 px, wrapping to 0 past
			// maxWidth. With 762 px, a width of 761 would reach 763, so it resets to 0.
			if (msg.what == 0) {
				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
				int maxWidth = metrics.widthPixels - (int) (106 * metrics.density);
				ViewGroup.LayoutParams params = greenMainBarImage
						.getLayoutParams();
				if (params.width + 2 > maxWidth) {
					params.width = 0;
				} else {
					params.width += 2;
				}
				greenMainBarImage.setLayoutParams(params);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) progressImage
						.getLayoutParams();
				// Puts the progress image's left edge a third of its width before the bar's end,
				// so it overlaps the bar tip.
				params2.leftMargin = greenMainBarImage.getLayoutParams().width - progressImage
						.getWidth() / 3;
				progressImage.setLayoutParams(params2);
			}
		}
	};

	/**
	 * The red, white-digit layout is used when alarming and not charging. Otherwise, green is
	 * used above 10 % and white at or below 10 %. Bar width is maxWidth * percent / 100 in integer
	 * arithmetic; for example, 762 px at 57 % gives 434 px.
	 */
	private void updateBatteryBar(int percent, boolean alarming) {
		// Alarming only matters when not charging; charging always uses the branch below.
		if (alarming && !MainActivity.charging) {
			hundredsImage.setVisibility(percent >= 100 ? View.VISIBLE : View.GONE);
			// Below 100, percent/100 is 0, so the hundreds image gets digit 0 but stays hidden.
			hundredsImage.setBackgroundResource(whiteDigitIds[percent / 100]);
			onesImage.setVisibility(View.VISIBLE);

			if (percent > 10) {
				percentImage.setBackgroundResource(R.drawable.green_percent);
				tensImage.setVisibility(View.VISIBLE);
				tensImage.setBackgroundResource(whiteDigitIds[(percent % 100) / 10]);
				onesImage.setBackgroundResource(whiteDigitIds[percent % 10]);
			} else {
				percentImage.setBackgroundResource(R.drawable.white_percent);
				tensImage.setVisibility(View.GONE);
				onesImage.setBackgroundResource(whiteDigitIds[percent % 10]);
			}

			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.VISIBLE);
			int maxWidth = metrics.widthPixels - (int) (106 * metrics.density);
			ViewGroup.LayoutParams params = redMainBarImage
					.getLayoutParams();
			// Integer math keeps the width within maxWidth for 0 to 100.
			params.width = maxWidth * percent / 100;
			redMainBarImage.setLayoutParams(params);
		} else {
			tensImage.setVisibility(View.VISIBLE);
			onesImage.setVisibility(View.VISIBLE);

			// Exactly 100 shows three green digits: 1, 0, 0.
			if (percent >= 100) {
				hundredsImage.setVisibility(View.VISIBLE);
				percentImage.setBackgroundResource(R.drawable.green_percent);
				hundredsImage.setBackgroundResource(greenDigitIds[percent / 100]);
				tensImage.setBackgroundResource(greenDigitIds[(percent % 100) / 10]);
				onesImage.setBackgroundResource(greenDigitIds[percent % 10]);
			} else if (percent > 10) {
				hundredsImage.setVisibility(View.GONE);
				percentImage.setBackgroundResource(R.drawable.green_percent);
				// For 11 to 99, percent/10 is already the tens digit.
				tensImage.setBackgroundResource(greenDigitIds[percent / 10]);
				onesImage.setBackgroundResource(greenDigitIds[percent % 10]);
			} else if (percent == 10) {
				hundredsImage.setVisibility(View.GONE);
				percentImage.setBackgroundResource(R.drawable.white_percent);
				tensImage.setBackgroundResource(whiteDigitIds[percent / 10]);
				onesImage.setBackgroundResource(whiteDigitIds[percent % 10]);
			} else {
				// Below 10 only the ones digit is shown, in white.
				percentImage.setBackgroundResource(R.drawable.white_percent);
				hundredsImage.setVisibility(View.GONE);
				tensImage.setVisibility(View.GONE);
				onesImage.setBackgroundResource(whiteDigitIds[percent % 10]);
			}

			if (percent > 10) {
				int maxWidth = metrics.widthPixels
						- (int) (106 * metrics.density);
				ViewGroup.LayoutParams params = greenMainBarImage
						.getLayoutParams();
				params.width = maxWidth * percent / 100;
				greenMainBarImage.setLayoutParams(params);

				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
			} else {
				greenBar.setVisibility(View.GONE);
				redBar.setVisibility(View.VISIBLE);

				int maxWidth = metrics.widthPixels
						- (int) (106 * metrics.density);
				ViewGroup.LayoutParams params = redMainBarImage
						.getLayoutParams();
				params.width = maxWidth * percent / 100;
				redMainBarImage.setLayoutParams(params);
			}
		}

		// At 0 both bars are hidden, whichever branch ran.
		if (percent == 0) {
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.GONE);
		}
	}

}
