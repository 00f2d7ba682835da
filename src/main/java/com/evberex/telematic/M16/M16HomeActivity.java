/*
 * Shows a vehicle's battery level, oil level, remaining range, charging state and
 * charge-appointment countdown on a screen hosted inside an M16MainActivity parent. RequestManager
 * replies arrive in responseCallback, which parses them with Gson into the response fields and
 * posts a message code to mainHandler, and mainHandler updates the views. The car-status request
 * sent from onCreate chains an appointment query, and that query's reply can start the countdown.
 * onResume starts a Timer that polls battery status, and onPause cancels it. State shared beyond
 * this screen lives in static MainActivity fields such as charging, batteryLevel and
 * appointmentTime, and the charging flag is also cached in ChargePrefs, keyed by data collection
 * time.
 */
package com.evberex.telematic.M16;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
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
import com.evberex.telematic.widget.WheelView;
import com.google.gson.Gson;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class M16HomeActivity extends Activity {
	
	/**
	 * Drawable ids indexed by a single digit, 0 to 9. showBatteryLevel picks one entry per place
	 * value, so every index it computes must stay in 0..9. White digits are used for levels of 10
	 * and below and in the alarm branch, and green digits for levels above 10 in the normal
	 * branch.
	 */
	private final static int[] whiteDigits = new int[]   {
			R.drawable.number_white0, R.drawable.number_white1, R.drawable.number_white2,
			R.drawable.number_white3, R.drawable.number_white4, R.drawable.number_white5,
			R.drawable.number_white6, R.drawable.number_white7, R.drawable.number_white8,
			R.drawable.number_white9};
	
	private final static int[] greenDigits = new int[]   {
			R.drawable.number_green0, R.drawable.number_green1, R.drawable.number_green2,
			R.drawable.number_green3, R.drawable.number_green4, R.drawable.number_green5,
			R.drawable.number_green6, R.drawable.number_green7, R.drawable.number_green8,
			R.drawable.number_green9};
	
	private ImageView hundredsDigit; // 电量百
	private ImageView tensDigit; // 电量十
	private ImageView unitsDigit; // 电量个
	private ImageView percentIcon; // 百分号
	
	private RelativeLayout redBar; // 红能量槽
	private RelativeLayout greenBar; // 绿能量槽
	
	private ImageView redMainBar; // 红能量条
	private ImageView greenMainBar; // 绿能量条
	
	private ImageView chargingIcon; // 充电动画
	
	private ImageView progressView; // 电量动画
	
	private RelativeLayout turnOnLayout; // 启动提示信息背景
	private ImageView turnOnIcon; // 启动
	private RelativeLayout turnOffLayout; // 关闭提示信息背景
	private ImageView turnOffIcon; // 关闭
	
	private TextView oilText; // 油量
	private TextView mileageText; // 续航里程
	
	private ImageView lightningIcon; // 电池图标
	private ImageView chargeTextIcon; // 电池状态
	private ImageView oilIcon; // 油量图标
	
	private TextView statusTimeText; // 状态时间
	private TextView timeText; // 倒计时
	
	private ToastDialogHelper toastHelper;
	
	private DisplayMetrics displayMetrics; // 屏幕尺寸
	
	private CountDownTimer countDownTimer; // 倒计时定时器
	/**
	 * Milliseconds left until MainActivity.appointmentTime. startCountdown sets it and each
	 * CountDownTimer tick updates it, and countdownHandler message 20 formats it for timeText.
	 */
	private long countdownMillis; // 倒计时毫秒数
	
	// RequestManager
	private int refreshRequestId;
	/**
	 * Each request id holds the value RequestManager returned for the latest request of that kind.
	 * onResponse compares the incoming requestId against these ids to choose a parser and a
	 * message code. Sending a new request of a kind overwrites its id, so only the newest reply of
	 * each kind is recognised.
	 */
	private int initialRequestId;
	private int batteryRequestId;
	private int orderRequestId;
	
	// Response
	private ResBatteryStatus batteryStatus;
	private ResCarStatus carStatus;
	private ResGetOrderElectricize orderElectricize;
	
	// 远程控制
	public ResVehicleControlPoll vehicleControlPoll;
	
	// 是否报警
	private boolean alarming;
	private final int initialValue = 0x00;
	
	/**
	 * Set to a new Timer in onResume, then cancelled and cleared in onPause, so polling runs only
	 * while the screen is between those two calls.
	 */
	private Timer pollTimer = null; // 电池电量轮询定时器
	/**
	 * setChargingState cancels and clears this timer before it redraws the battery icons.
	 */
	private Timer blinkTimer = null; // 定时器（切换充电状态时取消）
	/**
	 * Filled in onCreate from iv_b10 down to iv_b1, so index 0 is iv_b10 and index 9 is iv_b1.
	 * showOilLevel fills lines from index 0 upward and relies on exactly ten entries.
	 */
	private List<ImageView> oilLines = new ArrayList<ImageView>(); // 油位线集合

	/**
	 * Receives every RequestManager reply for this screen. It only parses the body into a response
	 * field and posts a message code, and mainHandler does all the view work.
	 */
	ResponseCallback responseCallback = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int code, byte[] response) {
			super.onResponse(requestId, code, response);
			// An empty or missing body is reported only for the refresh request (message -1),
			// which is the request that showed the parent's wait indicator. Empty replies to the
			// other requests are dropped without any message.
			if(response == null || response.length == 0) {
				if (refreshRequestId == requestId) {
					mainHandler.sendEmptyMessage(-1);
				}
			} else {
				if (batteryRequestId == requestId) {
					Gson jsonParser = new Gson();
					// batteryStatus is replaced before message 1 is posted, so the handler reads
					// this reply. The body is decoded with the platform's default charset.
					batteryStatus = jsonParser.fromJson(new String(response), ResBatteryStatus.class);
					mainHandler.sendEmptyMessage(1);
				} else if (refreshRequestId == requestId || initialRequestId == requestId) {
					Gson jsonParser = new Gson();
					carStatus = jsonParser.fromJson(new String(response), ResCarStatus.class);
					// An empty oil string is stored as "0", so later readers of carStatus, such as
					// showOilLevel in case 2, get a number they can parse.
					if (carStatus != null && carStatus.getVehicleInfo() != null && 
							carStatus.getVehicleInfo().getOilSurplus() != null && carStatus.getVehicleInfo().getOilSurplus().length() == 0) {
						carStatus.getVehicleInfo().setOilSurplus("0");
					}
					mainHandler.sendEmptyMessage(2);
					// Only the reply to the request sent from onCreate triggers the appointment
					// query, so the order is fixed: car status first, then the order request,
					// whose reply becomes message 5.
					if (initialRequestId == requestId) {
						orderRequestId = RequestManager.getInstance().requestOrderElectricize(responseCallback, UUID.randomUUID().toString());
					}
				} else if (orderRequestId == requestId) {
					Gson jsonParser = new Gson();
					orderElectricize = jsonParser.fromJson(new String(response), ResGetOrderElectricize.class);
					mainHandler.sendEmptyMessage(5);
				}
			}
		}
	};

	/**
	 * Built with the no-argument constructor while the activity is being created, so it runs on
	 * the main thread and its cases may touch views. Message codes: -1 means the refresh failed, 1
	 * a battery poll reply, 2 a car-status reply and 5 an appointment reply, while 410, 411, 412
	 * and 421 change the icons or the countdown directly.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{ 
				// getParent() is cast to M16MainActivity here and in the other cases, so this
				// activity must be hosted as a child of that activity.
				case -1:
					// 刷新请求无响应
					((M16MainActivity) getParent()).hideWait(0);
					showToast("指令下发失败！");
					break;
				case 421:
					// 重置预约充电倒计时
					resetCountdown();
					break;
				case 1:
					// Only result code "0200" changes the display. Battery replies with any other
					// code are ignored without a toast.
					if(batteryStatus.getResultCode().equals("0200")) {
						showUpdateTime(batteryStatus.getCollectTime());
						showOilLevel(batteryStatus.getOil());
						batteryStatus.getAlarmingFlag().equals("1");
						// syncBatteryStatus can rewrite the reply's charging flag from
						// ChargePrefs, so it must run before the flag is read on the next line.
						syncBatteryStatus();
						// Charging takes priority: state 3 is drawn and alarming is cleared.
						// Otherwise state 0 is drawn first and then replaced by state 1 when the
						// alarm flag is "1".
						if (batteryStatus.getChargingFlag().equals("1")) {
							if (!MainActivity.charging) {
								MainActivity.charging = true;
							}
							setChargingState(3);
							alarming = false;
						} else {
							if (MainActivity.charging) {
								MainActivity.charging = false;
								setChargingState(0);
							} else {
								setChargingState(0);
							}
							if (batteryStatus.getAlarmingFlag().equals("1")) {
								setChargingState(1);
								alarming = true;
							} else {
								alarming = false;
							}
							// batteryLevel still holds the level from the previous response here,
							// because it is reassigned only below. This call overrides the earlier
							// setChargingState calls, since each call redraws the same icons.
							if(MainActivity.batteryLevel < 10){
								setChargingState(1);
							}
						}
						if (batteryStatus.getElectricitySurplus() != null) {
							// The float is truncated, so "85.7" shows as 85. The value stays in
							// MainActivity.batteryLevel for onResume and the next response.
							MainActivity.batteryLevel = (int) Float.parseFloat(batteryStatus.getElectricitySurplus());
							showBatteryLevel(MainActivity.batteryLevel, alarming);
						}
						// The range text is shown exactly as received, with no formatting or units
						// added.
						mileageText.setText(batteryStatus.getEnduranceMileage());
						
						// Pile status "1" or "2" shows the turn-off panel and "0" shows the
						// turn-on panel. Any other value, including null, leaves both panels as
						// they were.
						if ("1".equals(batteryStatus.getChargePileStatus()) || "2".equals(batteryStatus.getChargePileStatus())) {
							turnOnLayout.setVisibility(View.GONE);
							turnOffLayout.setVisibility(View.VISIBLE);
						} else if ("0".equals(batteryStatus.getChargePileStatus())) {
							turnOnLayout.setVisibility(View.VISIBLE);
							turnOffLayout.setVisibility(View.GONE);
						}
					}
					break;
				case 2:
					//刷新主页数据
					((M16MainActivity) getParent()).hideWait(0);
					// Unlike case 1, codes other than "0200" are acted on here. "0406" sends the
					// user to LoginActivity and finishes the parent, while "0204" and "0402" show
					// toasts.
					if(carStatus.getResultCode().equals("0200")) {
						//指令下发成功
						try{
							showUpdateTime(carStatus.getVehicleInfo().getCollecttime());
							showOilLevel(carStatus.getVehicleInfo().getOilSurplus());
							"1".equals(carStatus.getVehicleInfo().getAlarmingFlag());
							// Plug state "1" shows the turn-off panel and "0" shows the turn-on
							// panel. Other values leave both panels untouched.
							if ("1".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
								turnOnLayout.setVisibility(View.GONE);
								turnOffLayout.setVisibility(View.VISIBLE);
							} else if ("0".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
								turnOnLayout.setVisibility(View.VISIBLE);
								turnOffLayout.setVisibility(View.GONE);
							}
							// syncCarStatus can replace the reply's charging flag with the cached
							// one, so it must run before the flag is read below.
							syncCarStatus();
							if ("1".equals(carStatus.getVehicleInfo().getChargingFlag())) {
								if (!MainActivity.charging) {
									MainActivity.charging = true;
								}
								setChargingState(3);
								alarming = false;
							} else {
								// State 0 is drawn only when charging was previously set. The
								// alarm and low-level checks that follow may still redraw state 1.
								if (MainActivity.charging) {
									MainActivity.charging = false;
									setChargingState(0);
								}
								if ("1".equals(carStatus.getVehicleInfo().getAlarmingFlag())) {
									setChargingState(1);
									alarming = true;
								} else {
									alarming = false;
								}
								// batteryLevel here is still the level from the previous reply,
								// because it is reassigned only below. This threshold includes 10.
								if(MainActivity.batteryLevel <= 10){
									setChargingState(1);
								}
							}
							if (carStatus.getVehicleInfo().getElectricitySurplus() != null) {
								// The float is truncated toward zero, so "85.7" is stored and
								// shown as 85.
								MainActivity.batteryLevel = (int) Float.parseFloat(carStatus.getVehicleInfo().getElectricitySurplus());
								showBatteryLevel(MainActivity.batteryLevel, alarming);
							}
							mileageText.setText(carStatus.getVehicleInfo().getMileageSurplus());
						} catch(Exception e) {
							// 数据不完整时忽略
						}
					}else if(carStatus.getResultCode().equals("0406")){
						//登录失效
						showToast("账号登陆失效，请重新登录！");
						// LoginActivity is started from the parent, and the parent is finished so
						// the host screen is replaced.
						Intent mainPageintent = new Intent();
						mainPageintent.setClass(getParent(), LoginActivity.class);
						getParent().startActivity(mainPageintent);
						getParent().finish();
					}else if(carStatus.getResultCode().equals("0204")){
						//没有符合条件的数据
						showToast("没有符合条件的数据！");
					}else if(carStatus.getResultCode().equals("0402")){
						//用户身份验证错误
						showToast("用户身份验证错误！");
					}
					break;
				// Messages 410, 411 and 412 set the icon state directly. 411 and 412 both restore
				// state 0.
				case 410: // 显示充电状态
					setChargingState(3);
					break;
				case 411: // 恢复未充电状态
					setChargingState(0);
					break;
				case 412: // 恢复未充电状态
					setChargingState(0);
					break;
				case 5: // 预约充电查询完成
					if (orderElectricize.getResultCode().equals("0200")) {
						if (orderElectricize.getApptTime() != null) {
							// apptTime is expected as twelve digits, from year down to minute, in
							// the device's default time zone. A parse failure is caught below and
							// appointmentTime keeps its earlier value.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
							try {
								MainActivity.appointmentTime = sdf.parse(orderElectricize.getApptTime());
								// startCountdown clears appointmentTime when the time has already
								// passed, so the appointment is shown only if it is still in the
								// future. A parse failure leaves appointmentTime as it was.
								startCountdown();
								if (MainActivity.appointmentTime != null) {
									((M16MainActivity) getParent()).startAppointmentPolling();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Message 20 redraws timeText from countdownMillis, and message 21 shows all zeros after a
	 * reset or when the countdown ends.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0:
					break;
				case 20: // 更新倒计时
					// Example: countdownMillis 3,725,000 gives 3725000 / 3600000 = 1 hour, 125000
					// / 60000 = 2 minutes and 5000 / 1000 = 5 seconds, shown as "01:02:05". Hours
					// are not wrapped at 24, so a 30-hour wait shows "30:00:00".
					timeText.setText(String.format("%02d:%02d:%02d",
							countdownMillis / (60 * 60 * 1000),
							(countdownMillis % (60 * 60 * 1000)) / (60 * 1000),
							(countdownMillis % (60 * 1000)) / 1000));
					break;
				case 21: // 倒计时结束，重置
					timeText.setText("00:00:00");
					break;
			}
		}
	};
	
	/**
	 * Each message advances one animation frame. progressView moves 2 px to the right, and the
	 * green bar (message 0) or the red bar (message 1) grows by 2 px and restarts at 0 once it
	 * would pass its container's width minus 72.
	 */
	Handler barAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0: // 绿能量条动画
					// 电量动画矢量
					int proWidth = progressView.getLayoutParams().width;
					RelativeLayout.LayoutParams lp	= (RelativeLayout.LayoutParams) progressView.getLayoutParams();
					lp.leftMargin = lp.leftMargin + 2;
					// Example: with a width of 100 and a leftMargin of 550, the new margin of 552
					// plus 100 is 652, which exceeds 650, so the view jumps back to a margin of
					// 60.
					if (lp.leftMargin + proWidth > 650) {
						lp.leftMargin = 60;
					}
					progressView.setLayoutParams(lp);
					greenBar.setVisibility(View.VISIBLE);
					redBar.setVisibility(View.GONE);
					int maxLength = greenBar.getLayoutParams().width - 72;
					
					if (greenMainBar.getLayoutParams().width + 2 > maxLength) {
						greenMainBar.getLayoutParams().width = 0;
					} else {
						greenMainBar.getLayoutParams().width += 2;
					}
					break;
				case 1: // 红能量条动画
					// 电量动画矢量
					int proWidth1 = progressView.getLayoutParams().width;
					RelativeLayout.LayoutParams lp1	= (RelativeLayout.LayoutParams) progressView.getLayoutParams();
					lp1.leftMargin = lp1.leftMargin + 2;
					if (lp1.leftMargin + proWidth1 > 650) {
						lp1.leftMargin = 60;
					}
					progressView.setLayoutParams(lp1);
					greenBar.setVisibility(View.GONE);
					redBar.setVisibility(View.VISIBLE);
					int maxLength1 = redBar.getLayoutParams().width - 72;
					
					if (redMainBar.getLayoutParams().width + 2 > maxLength1) {
						redMainBar.getLayoutParams().width = 0;
					} else {
						redMainBar.getLayoutParams().width += 2;
					}
					break;
			}
		}
	};

	/**
	 * Binds the views, adjusts a few sizes for one screen resolution, wires the refresh button and
	 * sends the first car-status request, whose reply also starts the appointment query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m16home);
		
		toastHelper = new ToastDialogHelper(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		WheelView.setDisplayMetrics(displayMetrics);
		
		statusTimeText = (TextView) findViewById(R.id.tv_statustime);
		// The match is exact, so only a 480x854 portrait screen gets smaller status text, 60 px
		// oil and mileage rows and no margins on the oil bar. Other sizes, including 854x480, keep
		// the layout's own values.
		if (displayMetrics.heightPixels == 854 && displayMetrics.widthPixels == 480) {
			statusTimeText.setTextSize(10);
			RelativeLayout oilLayout = (RelativeLayout) findViewById(R.id.rl_oilView);
			oilLayout.getLayoutParams().height = 60;
			LinearLayout oilBarLayout = (LinearLayout) findViewById(R.id.ll_oilView);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oilBarLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			
			RelativeLayout mileageLayout = (RelativeLayout) findViewById(R.id.rl_mileage);
			mileageLayout.getLayoutParams().height = 60;
		}
		
		timeText = (TextView) findViewById(R.id.tv_time);
		
		// 中间容器内圆圈、百分号图标
		hundredsDigit = (ImageView) findViewById(R.id.iv_bone);
		tensDigit = (ImageView) findViewById(R.id.iv_btwo);
		unitsDigit = (ImageView) findViewById(R.id.iv_bthree);
		percentIcon = (ImageView) findViewById(R.id.iv_bpic);
		
		// 红绿能量槽
		redBar = (RelativeLayout) findViewById(R.id.rl_redbar);
		greenBar = (RelativeLayout) findViewById(R.id.rl_greenbar);
		redMainBar = (ImageView) findViewById(R.id.iv_redmainbar);
		greenMainBar = (ImageView) findViewById(R.id.iv_greenmainbar);
		
		chargingIcon = (ImageView) findViewById(R.id.iv_charging);
		progressView = (ImageView) findViewById(R.id.iv_progress);
		
		// 启动、关闭按钮
		turnOnLayout = (RelativeLayout) findViewById(R.id.rl_turnon);
		turnOnIcon = (ImageView) findViewById(R.id.iv_turnon);
		turnOffLayout = (RelativeLayout) findViewById(R.id.rl_turnoff);
		turnOffIcon = (ImageView) findViewById(R.id.iv_turnoff);
		
		// 底部统计信息
		oilText = (TextView) findViewById(R.id.tv_oil);
		mileageText = (TextView) findViewById(R.id.tv_mileage);
		
		// 图标
		lightningIcon = (ImageView) findViewById(R.id.iv_batterystatus1);
		chargeTextIcon = (ImageView) findViewById(R.id.iv_batterystatus2);
		oilIcon = (ImageView) findViewById(R.id.iv_oil);
		
		// 油位线集合
		oilLines.add((ImageView) findViewById(R.id.iv_b10));
		oilLines.add((ImageView) findViewById(R.id.iv_b9));
		oilLines.add((ImageView) findViewById(R.id.iv_b8));
		oilLines.add((ImageView) findViewById(R.id.iv_b7));
		oilLines.add((ImageView) findViewById(R.id.iv_b6));
		oilLines.add((ImageView) findViewById(R.id.iv_b5));
		oilLines.add((ImageView) findViewById(R.id.iv_b4));
		oilLines.add((ImageView) findViewById(R.id.iv_b3));
		oilLines.add((ImageView) findViewById(R.id.iv_b2));
		oilLines.add((ImageView) findViewById(R.id.iv_b1));
		
		// Clears all ten lines so that no oil level shows until a reply arrives.
		for (int i = 0; i < oilLines.size(); i++) {
			oilLines.get(i).setBackgroundDrawable(null);
		}
		
		progressView.setVisibility(View.GONE);
		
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
		
		Button refreshButton = (Button) findViewById(R.id.btn_homeRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network is checked before the wait indicator is shown. Setting
				// refreshRequestId makes an empty reply to this request raise the failure toast.
				if (((M16MainActivity) getParent()).isNetworkConnected()) {
					((M16MainActivity) getParent()).showWait(View.VISIBLE);
					refreshRequestId = RequestManager.getInstance().requestCarStatus(responseCallback, UUID.randomUUID().toString());
				} else {
					showToast("请开启网络后再试");
				}
			}
		});
		// Returning false lets the button still receive the event, so the click listener fires
		// after the pressed background has been swapped.
		refreshButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.button_refresh_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.button_refresh);
				}
				return false;
			}
		});
		((ImageView) findViewById(R.id.iv_home_background)).setImageBitmap(decodeRawBitmap(getApplicationContext(), R.drawable.home_bg));
		// The id is kept apart from refreshRequestId, so only this reply chains the appointment
		// query and an empty reply to it raises no toast.
		initialRequestId = RequestManager.getInstance().requestCarStatus(responseCallback, UUID.randomUUID().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll runs after 1 ms and then every MainActivity.pollInterval ms on the
		// Timer's background thread. Only the request is sent there, and the reply comes back
		// through responseCallback.
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				batteryRequestId = RequestManager.getInstance().requestBatteryStatus(responseCallback);
			}
		}, 1, MainActivity.pollInterval);
		
		// Redraws the icons and the level from the static MainActivity values, so the screen shows
		// the last known state before the first poll reply arrives.
		if (MainActivity.charging) {
			setChargingState(3);
		} else {
			setChargingState(0);
		}
		
		// A stored level of 0 sets alarming. The flag is not cleared here, so otherwise it keeps
		// the value left by the last reply.
		if (MainActivity.batteryLevel == 0) {
			alarming = true;
		}
		
		showBatteryLevel(MainActivity.batteryLevel, alarming);
		
		// The countdown is restarted from the stored appointment time because onPause cancelled
		// it.
		if (MainActivity.appointmentTime != null) {
			startCountdown();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		// Stops the countdown and shows 00:00:00. MainActivity.appointmentTime is left as it is,
		// so onResume can restart the countdown.
		resetCountdown();
	}
	
	private Bitmap decodeRawBitmap(Context context, int id) {
		// 位图解码选项
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置位图定义
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 加载位图
		InputStream stream = context.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		return bitmap;
	}
	
	/**
	 * 显示数据获取时间距今多久
	 * 
	 * @param dateTimeString
	 *            返回的日期字符
	 */
	@SuppressLint("SimpleDateFormat") private void showUpdateTime(String dateTimeString) {
		// Returns without changing the view for null, empty or the literal text "null".
		if(dateTimeString == null || dateTimeString.length() == 0 || "null".equals(dateTimeString)) {
			return;
		}
		String text = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date lastDate = sdf.parse(dateTimeString);
			int interval = 0;
			Date nowDate = new Date();
			// interval is the number of whole minutes since the collection time. A unit is used
			// only when the count is 2 or more: 1500 minutes gives 1500 / 1440 = 1 day, which is
			// not above 1, so it falls to hours and shows 25 hours. Months count as 30 days and
			// years as 365 days. One minute or less, or a time in the future, shows one minute.
			interval = (int) ((nowDate.getTime() - lastDate.getTime())/60000);
			if (interval/(365*24*60) > 1) {
				text = (interval/(365*24*60)) + "年前获取";
			} else if (interval/(30*24*60) > 1) {
				text = (interval/(30*24*60)) + "个月前获取";
			} else if (interval/(24*60) > 1) {
				text = (interval/(24*60)) + "天前获取";
			}	else if (interval/60 > 1) {
				text = (interval/60) + "小时前获取";
			} else if (interval > 1) {
				text = (int)interval + "分钟前获取";
			} else {
				text = "1分钟前获取";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// text stays null after a parse failure, so the view keeps its previous value.
		if(text != null) {
			statusTimeText.setText(text);
		}
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// MainActivity.appointmentTime must be non-null, and both callers, case 5 and onResume,
		// ensure this. An appointment that has already passed is cleared and no timer starts.
		Date nowDate = new Date();
		countdownMillis = MainActivity.appointmentTime.getTime() - nowDate.getTime();
		if (countdownMillis <= 0) {
			MainActivity.appointmentTime = null;
			return;
		}
		// Any running timer is cancelled first so that only one timer updates countdownMillis.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Draws the starting value at once instead of waiting for the first tick.
		countdownHandler.sendEmptyMessage(20);
		countDownTimer = new CountDownTimer(countdownMillis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// 更新倒计时时间
				countdownMillis = millisUntilFinished;
				countdownHandler.sendEmptyMessage(20);
			}
			
			@Override
			public void onFinish() {
				// When the countdown ends, the appointment is cleared and chargeState 1 and
				// chargeStarting true are stored in shared static state before the display is
				// reset.
				MainActivity.appointmentTime = null;
				MainActivity.chargeState = 1;
				MainActivity.chargeStarting = true;
				
				// 重置倒计时
				resetCountdown();
			}
		};
		countDownTimer.start();
	}
	
	/**
	 * 重置倒计时
	 */
	private void resetCountdown() {
		// Safe to call when no countdown is running, because it then only posts message 21 to show
		// zeros.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countdownHandler.sendEmptyMessage(21);
	}
	
	/**
	 * 显示Toast提示框对话框
	 * 
	 * @param toastMessage
	 */
	private void showToast(String toastMessage) {
		toastHelper.showToast(toastMessage);
	}
	
	/**
	 * 设置电池状态显示效果，chargedStatus：0～3，3时显示充电动画
	 */
	private void setChargingState(final int chargedStatus) {
		// States 0 and 1 differ only in the text drawable, 2 and 3 share the green icon, and only
		// state 3 shows chargingIcon. Any other value only cancels blinkTimer.
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		switch (chargedStatus) {
			case 0: // 白色闪电
				lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
				chargeTextIcon.setBackgroundResource(R.drawable.charging_text4);
				chargingIcon.setVisibility(View.GONE);
				break;
			case 1: // 白色闪电
				lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
				chargeTextIcon.setBackgroundResource(R.drawable.charging_text3);
				chargingIcon.setVisibility(View.GONE);
				break;
			case 2: // 绿色闪电
				lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
				chargeTextIcon.setBackgroundResource(R.drawable.charging_text2);
				chargingIcon.setVisibility(View.GONE);
				break;
			case 3: // 绿色闪电，显示充电动画
				lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
				chargeTextIcon.setBackgroundResource(R.drawable.charging_text1);
				
				chargingIcon.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void syncBatteryStatus() {
		
		// Reconciles the reply's charging flag with ChargePrefs. When collectTime differs from the
		// stored time, the reply is trusted and its flag is saved as "00" for charging and "01"
		// otherwise. When the times match, the stored flag overrides the reply: with "00" stored,
		// batteryStatus gets charging flag "1" even if the reply said "0".
		LogUtil.recordFileDelete("获取充电状态:"+ChargePrefs.getInstance().getChargeFlag());
		if(batteryStatus != null) {
			
			String collectTime = batteryStatus.getCollectTime();
			String collectTimeOld = ChargePrefs.getInstance().getCollectionTime();
			
			// TextUtils.equals treats two nulls as equal, so a reply with no collect time and
			// nothing stored counts as unchanged and takes the stored flag.
			if(!TextUtils.equals(collectTime,collectTimeOld)){
				ChargePrefs.getInstance().setCollectionTime(collectTime);
				LogUtil.recordFileDelete("采集时间和存储时间不同:"+collectTime+"/"+collectTimeOld);
				
				String chargeFlag = batteryStatus.getChargingFlag();
				LogUtil.recordFileDelete("采集时间和存储oringe:"+chargeFlag);
				if(TextUtils.equals("1", chargeFlag)){
					ChargePrefs.getInstance().setChargeFlag("00");
				}else{
					ChargePrefs.getInstance().setChargeFlag("01");
				}
			}else{
				LogUtil.recordFileDelete("采集时间和存储时间相同:"+collectTime+"/"+collectTimeOld);
				String chargeFlag =	ChargePrefs.getInstance().getChargeFlag();
				
				if(TextUtils.equals("00", chargeFlag)){
					batteryStatus.setChargingFlag("1");
				}else{
					batteryStatus.setChargingFlag("0");
				}
			}
		}
	}
	
	public void syncCarStatus() {
		// Works the same way as syncBatteryStatus with its own stored collection time, but it
		// shares the same ChargePrefs charge flag, so either reply path can set the flag the other
		// one reads. A null vehicleInfo throws here, and case 2's try block catches it.
		LogUtil.recordFileDelete("点击刷新获取充电状态:"+ChargePrefs.getInstance().getChargeFlag());
		if(carStatus != null) {
			
			String collectTime = carStatus.getVehicleInfo().getCollecttime();
			
			String collectTimeOld = ChargePrefs.getInstance().getCarStatusCollectionTime();
			
			if(!TextUtils.equals(collectTime,collectTimeOld)){
				ChargePrefs.getInstance().setCarStatusCollectionTime(collectTime);
				LogUtil.recordFileDelete("点击刷新采集时间和存储时间不同:"+collectTime+"/"+collectTimeOld);
				
				String chargeFlag = carStatus.getVehicleInfo().getChargingFlag();
				LogUtil.recordFileDelete("点击刷新采集时间和存储oringe:"+chargeFlag);
				if(TextUtils.equals("1", chargeFlag)){
					ChargePrefs.getInstance().setChargeFlag("00");
				}else{
					ChargePrefs.getInstance().setChargeFlag("01");
				}
			}else{
				LogUtil.recordFileDelete("点击刷新采集时间和存储时间相同:"+collectTime+"/"+collectTimeOld);
				String chargeFlag =	ChargePrefs.getInstance().getChargeFlag();
				
				if(TextUtils.equals("00", chargeFlag)){
					carStatus.getVehicleInfo().setChargingFlag("1");
				}else{
					carStatus.getVehicleInfo().setChargingFlag("0");
				}
			}
		}
	}
	
	/**
	 * 显示电池电量数字和能量条
	 * 
	 * @param level
	 *            电池电量
	 * @param alarming
	 *            是否报警
	 */
	private void showBatteryLevel(int level, boolean alarming) {
		
		// While MainActivity.charging is set, the normal branch is used even when alarming is
		// true.
		if (!alarming || MainActivity.charging) {
			tensDigit.setVisibility(View.VISIBLE);
			unitsDigit.setVisibility(View.VISIBLE);
			// level must be non-negative and below 1000 to keep every digit index in 0..9. For
			// example, 100 draws green 1, 0, 0.
			if (level >= 100) { // 100%
				hundredsDigit.setVisibility(View.VISIBLE);
				percentIcon.setBackgroundResource(R.drawable.green_percent);
				hundredsDigit.setBackgroundResource(greenDigits[level / 100]);
				tensDigit.setBackgroundResource(greenDigits[(level % 100) / 10]);
				unitsDigit.setBackgroundResource(greenDigits[level % 10]);
			} else if (level > 10) { // 11%～99%
				hundredsDigit.setVisibility(View.GONE);
				percentIcon.setBackgroundResource(R.drawable.green_percent);
				tensDigit.setBackgroundResource(greenDigits[level / 10]);
				unitsDigit.setBackgroundResource(greenDigits[level % 10]);
			} else if (level == 10) { // 10%
				hundredsDigit.setVisibility(View.GONE);
				percentIcon.setBackgroundResource(R.drawable.white_percent);
				tensDigit.setBackgroundResource(whiteDigits[level / 10]);
				unitsDigit.setBackgroundResource(whiteDigits[level % 10]);
			} else { // 0%~9%
				percentIcon.setBackgroundResource(R.drawable.white_percent);
				hundredsDigit.setVisibility(View.GONE);
				tensDigit.setVisibility(View.GONE);
				unitsDigit.setBackgroundResource(whiteDigits[level % 10]);
			}
			if (level > 10) {
				// The full bar length is the screen width minus 106 dp converted to pixels, and
				// the bar gets level percent of it. Multiplying before dividing keeps precision:
				// with a width of 1080 px and a density of 3, 1080 - 318 = 762, and level 57 gives
				// 57 * 762 / 100 = 434 px.
				int maxLength = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
				ViewGroup.LayoutParams params = greenMainBar.getLayoutParams();
				params.width = (level * maxLength) / 100;
				greenMainBar.setLayoutParams(params);
				greenBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
			} else {
				greenBar.setVisibility(View.GONE);
				redBar.setVisibility(View.VISIBLE);
				int maxLength = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
				ViewGroup.LayoutParams params = redMainBar.getLayoutParams();
				params.width = (level * maxLength) / 100;
				redMainBar.setLayoutParams(params);
			}

		} else {
			// In the alarm branch the digits are always white and the hundreds place is hidden,
			// and the red bar is used whatever the level.
			hundredsDigit.setVisibility(View.GONE);
			unitsDigit.setVisibility(View.VISIBLE);
			if (level > 10) {
				percentIcon.setBackgroundResource(R.drawable.green_percent);
				tensDigit.setVisibility(View.VISIBLE);
				tensDigit.setBackgroundResource(whiteDigits[(level % 100) / 10]);
				unitsDigit.setBackgroundResource(whiteDigits[level % 10]);
			} else {
				percentIcon.setBackgroundResource(R.drawable.white_percent);
				tensDigit.setVisibility(View.GONE);
				unitsDigit.setBackgroundResource(whiteDigits[level % 10]);
			}
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.VISIBLE);
			int maxLength = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
			ViewGroup.LayoutParams params = redMainBar.getLayoutParams();
			params.width = (level * maxLength) / 100;
			redMainBar.setLayoutParams(params);
		}
		
		// A level of 0 hides both bars, overriding whichever bar the branches above made visible.
		if (level == 0) { // 电量为0%时隐藏能量条
			greenBar.setVisibility(View.GONE);
			redBar.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * 显示油量信息
	 * 
	 * @param oil
	 *            油量
	 */
	private void showOilLevel(String oil) {
		// 判断接口返回是否有油量数据
		if (oil == null || "".equals(oil)) {
			// A missing oil value is shown and processed as "0".
			oil = "0";
		}
		oilText.setText(oil);
		
		// oil must be integer text. Decimal text throws NumberFormatException, which case 2's try
		// block catches.
		int oilLevel = Integer.parseInt(oil);
		// At 15 or below, every drawn line uses the red drawables.
		boolean alarming = oilLevel <= 15;
		
		// 显示满格和半格
		int fullLines = oilLevel / 10; // 10格（10为1格，如：15则15/10取整为1格）
		// oilLevel must be 0 to 100. For example, 47 fills indices 0 to 3, draws a half line at
		// index 4 and clears indices 9 down to 5. At 100, all ten lines are full and the clearing
		// loop does not run.
		for (int i = 0; i < fullLines; i++) {
			oilLines.get(i).setBackgroundResource(alarming ? R.drawable.icon_oil_line_red : R.drawable.icon_oil_line);
		}
		if (oilLevel % 10 > 0) {
			oilLines.get(fullLines).setBackgroundResource(alarming ? R.drawable.icon_oil_line_half_red : R.drawable.icon_oil_line_half);
		}
		
		// 不显示空油量格数
		for (int lineIndex = 9; lineIndex > fullLines; lineIndex--) {
			oilLines.get(lineIndex).setBackgroundDrawable(null);
		}
	}
}
