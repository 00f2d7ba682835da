/*
 * Shows the vehicle's battery level, charge state, remaining range, charger plug state and
 * reservation countdown on a screen that runs inside S61MainActivity. onCreate asks once for the
 * car status, and the reply to that first request also starts a reservation query. While the
 * screen is resumed, a timer asks for the battery status every MainActivity.pollInterval
 * milliseconds. Replies reach statusListener, which stores the parsed bean in a field and posts a
 * message code to responseHandler, and that handler updates the views on the main thread.
 * Charging, level, reservation time and charge state live in static fields of MainActivity, and
 * ChargePrefs keeps collection times and a charge flag between replies.
 */
package com.evberex.telematic.S61;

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

/**
 * Must run as a child of S61MainActivity, because getParent() is cast to that class for the
 * network check, the waiting spinner, reservation polling and the login redirect.
 */
public class S61HomeActivity extends Activity {

    private TextView statusTimeView;  // 车辆状态以及采集时间显示TextView
    private TextView timeView;  // 倒计时文本标签

    /** Digit layout details. */
    private static final int[] whiteDigits = {R.drawable.number_white0,
            R.drawable.number_white1, R.drawable.number_white2,
            R.drawable.number_white3, R.drawable.number_white4,
            R.drawable.number_white5, R.drawable.number_white6,
            R.drawable.number_white7, R.drawable.number_white8,
            R.drawable.number_white9,};

    /**
     * Indexed by digit value, like whiteDigits. setBatteryLevel uses these green images for normal
     * levels above 10 and the white ones for levels of 10 or below and for alarmed levels.
     */
    private static final int[] greenDigits = {R.drawable.number_green0,
            R.drawable.number_green1, R.drawable.number_green2,
            R.drawable.number_green3, R.drawable.number_green4,
            R.drawable.number_green5, R.drawable.number_green6,
            R.drawable.number_green7, R.drawable.number_green8,
            R.drawable.number_green9,};

    /**
     * setBatteryLevel and progressHandler show only one of these two bar layouts at a time, except
     * at level 0, where both are hidden.
     */
    private RelativeLayout redBar;
    private RelativeLayout greenBar;

    private ImageView redMainBar;
    private ImageView greenMainBar;
    private ImageView chargingIcon;
    private ImageView progressImage;

    private RelativeLayout turnOnLayout;
    private ImageView turnOnImage;
    private ImageView turnOffImage;
    private RelativeLayout turnOffLayout;

    private WheelView mileageHundredsWheel;
    private WheelView mileageTensWheel;
    private WheelView mileageOnesWheel;

    private ImageView batteryIconOne;
    private ImageView batteryIconTwo;

    private ToastDialogHelper toastHelper;
    private DisplayMetrics displayMetrics;
    private ImageView hundredsDigitOne;
    private ImageView tensDigitOne;
    private ImageView onesDigitOne;
    private ImageView percentImage;

    private final int zero = 0;

    public ResVehicleControlPoll vehicleControlPoll;

    /**
     * Milliseconds left until the reservation time. startCountDown and each tick write it, and
     * countDownHandler reads it to format the display.
     */
    private long remainingMillis;
    private CountDownTimer countDownTimer;

    private Timer pollTimer = null; // 自动轮询电池状态定时器
    /**
     * Carries the alarm state of the latest reply into setBatteryLevel. onResume sets it to true
     * when the stored level is 0, and only the reply handlers set it back to false.
     */
    private boolean alarmingFlag;

    private Timer blinkTimer = null;

    /**
     * After setMileage runs, these three fields hold how many steps each wheel must scroll forward
     * (0 to 9), not the target digit; wheelHandler reads them.
     */
    private int mileageHundreds = 0;

    private int mileageTens = 0;

    private int mileageOnes = 0;

    /**
     * Ids that RequestManager returned for the latest request of each kind; statusListener
     * compares the id of each reply with them to route it. Each new poll or refresh replaces its
     * id, so a late reply to an older request of that kind no longer matches.
     */
    private int initRequestId;
    private int batteryRequestId;
    private int carStatusRequestId;
    private int orderRequestId;

    /**
     * The last parsed reply of each kind. statusListener writes it before posting a message, and
     * responseHandler reads it only when that message is handled, so a newer reply that arrives in
     * between is the one the handler sees.
     */
    private ResBatteryStatus batteryStatus;
    private ResCarStatus carStatus;
    private ResGetOrderElectricize orderElectricize;

    // 车辆状态更新回调
    ResponseCallback statusListener = new ResponseCallback() {
        // Routes each reply by its request id. The JSON body is parsed with Gson into the matching
        // field, then code 1 (battery), 2 (car status) or 5 (reservation) is posted to
        // responseHandler. An empty body posts -1 only for the refresh request, so an empty reply
        // to the first request or to a poll changes nothing. A reply whose id matches none of the
        // fields is dropped.
        @Override
        public void onResponse(int requestId, int code, byte[] content) {
            super.onResponse(requestId, code, content);

            if (content == null || content.length == 0) {
                if (carStatusRequestId == requestId) {
                    responseHandler.sendEmptyMessage(-1);
                }

                return;
            }

            if (batteryRequestId == requestId) {
                // 电池状态查询返回
                Gson gson = new Gson();
                batteryStatus = gson.fromJson(new String(content), ResBatteryStatus.class);

                responseHandler.sendEmptyMessage(1);
            } else if (carStatusRequestId == requestId || initRequestId == requestId) {
                // 车辆状态查询返回
                Gson gson = new Gson();
                carStatus = gson.fromJson(new String(content), ResCarStatus.class);

                responseHandler.sendEmptyMessage(2);

                // Only the reply to the first car status request chains the reservation query, so
                // the query runs once per onCreate and after the car status is stored. If that
                // first reply is empty, no reservation query is made.
                if (initRequestId == requestId) {
                    orderRequestId = RequestManager.getInstance().requestOrderElectricize(statusListener, UUID.randomUUID().toString());
                }
            } else if (orderRequestId == requestId) {
                // 预约状态查询返回
                Gson gson = new Gson();
                orderElectricize = gson.fromJson(new String(content), ResGetOrderElectricize.class);

                responseHandler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Applies the stored replies to the views. Codes 1, 2 and 5 read batteryStatus, carStatus and
     * orderElectricize, -1 reports a failed refresh, and codes 410 to 421 set charge icons or stop
     * the countdown.
     */
    public Handler responseHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1: // 电池状态查询成功
                    // Only result code 0200 updates the screen; any other battery reply is ignored
                    // without a message.
                    if (batteryStatus.getResultCode().equals("0200")) {
                        // setStatusTime only changes the label. The sync call that follows must
                        // run before the charging flag is read, because when the collection time
                        // repeats it rewrites that flag from the value stored in ChargePrefs.
                        setStatusTime(batteryStatus.getCollectTime());

                        batteryStatus.getAlarmingFlag().equals("1");

                        // 更新本地预约充电标志
                        syncBatteryStatus();

                        // Each setChargeState call replaces the icons, so the last call in this
                        // block decides what is shown. MainActivity.batteryLevel still holds the
                        // level from the previous reply here, so a level under 10 ends in state 1
                        // even when the alarm flag is "0".
                        if (batteryStatus.getChargingFlag().equals("1")) {

                            // MainActivity.charging is static and is read again in onResume and
                            // setBatteryLevel. It is written here only when it changes, and the
                            // log records that change.
                            if (!MainActivity.charging) {
                                MainActivity.charging = true;
                                Log.e("----m_yfsCharge-", "160Home case 1  getChargingFlag==1 " + MainActivity.charging);
                            }
                            setChargeState(3);
                            alarmingFlag = false;
                        } else {

                            // This branch resets the icons to state 0 first; the alarm check and
                            // the low-level check below may then replace them with state 1.
                            if (MainActivity.charging) {
                                // 实际结束充电
                                MainActivity.charging = false;
                                Log.e("----m_yfsCharge-", "160Home case 1  getChargingFlag!=1 " + MainActivity.charging);
                                // 改为未充电状态
                                setChargeState(0);
                            } else {
                                setChargeState(0);
                            }

                            if (batteryStatus.getAlarmingFlag().equals("1")) {
                                setChargeState(1);
                                alarmingFlag = true;
                            } else {
                                alarmingFlag = false;
                            }


                            if (MainActivity.batteryLevel < 10) {
                                setChargeState(1);
                            }
                        }

                        // 按最新服务数据更新当前电量
                        if (batteryStatus.getElectricitySurplus() != null) {
                            // The level is truncated, so "56.8" becomes 56. An empty string counts
                            // as 0. The result is kept in MainActivity.batteryLevel and used as the
                            // previous level on the next reply and in onResume.
                            MainActivity.batteryLevel = (int) (batteryStatus.getElectricitySurplus() != null &&
                                    !"".equals(batteryStatus.getElectricitySurplus())
                                    ? Float.parseFloat(batteryStatus.getElectricitySurplus())
                                    : 0);

                            // alarmingFlag is the value set just above. An alarmed car that is not
                            // charging gets the red layout, while a charging car always has the
                            // flag false and gets the normal layout.
                            setBatteryLevel(MainActivity.batteryLevel, alarmingFlag);
                        }

                        // 按最新服务数据更新续航里程
                        setMileage(batteryStatus.getEnduranceMileage());

                        // 是否连接充电桩
                        if ("1".equals(batteryStatus.getChargePileStatus()) || "2".equals(batteryStatus.getChargePileStatus())) {
                            // A pile status of 1 or 2 shows the turn-off layout and 0 shows the
                            // turn-on layout. Any other value, including null, leaves both layouts
                            // as they were.
                            turnOnLayout.setVisibility(View.GONE);
                            turnOffLayout.setVisibility(View.VISIBLE);
                        } else if ("0".equals(batteryStatus.getChargePileStatus())) {
                            turnOnLayout.setVisibility(View.VISIBLE);
                            turnOffLayout.setVisibility(View.GONE);
                        }


                    }
                    break;
                // Handles the first request and every refresh. hideWaiting runs before the result
                // code is checked, so the spinner shown by the refresh button closes whatever the
                // result.
                case 2: // 车辆状态查询成功
                    ((S61MainActivity)getParent()).hideWaiting(0);

                    // Unlike case 1, this reads the vehicleInfo block. The try catches any failure
                    // inside it, such as an unparseable level, and the steps after the failure are
                    // then skipped for this reply.
                    if (carStatus.getResultCode().equals("0200")) {
                        try {
                            setStatusTime(carStatus.getVehicleInfo().getCollecttime());

                            "1".equals(carStatus.getVehicleInfo().getAlarmingFlag());
                            // 是否连接充电桩
                            if ("1".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
                                // Same mapping as case 1, but read from the plug state field,
                                // where only 1 counts as plugged in and 0 as unplugged.
                                turnOnLayout.setVisibility(View.GONE);
                                turnOffLayout.setVisibility(View.VISIBLE);
                            } else if ("0".equals(carStatus.getVehicleInfo().getChargingPilePlugState())) {
                                turnOnLayout.setVisibility(View.VISIBLE);
                                turnOffLayout.setVisibility(View.GONE);
                            }
                            // 更新本地预约充电标志
                            syncVehicleStatus();

                            // Read after syncVehicleStatus, which replaces this flag with the
                            // value stored in ChargePrefs when the collection time repeats.
                            if ("1".equals(carStatus.getVehicleInfo().getChargingFlag())) {

                                if (!MainActivity.charging) {
                                    Log.e("----m_yfsCharge-", "160Home case 2  getChargingFlag==1 " + MainActivity.charging);
                                    MainActivity.charging = true;
                                }
                                setChargeState(3);
                                alarmingFlag = false;
                            } else {
                                // Unlike case 1, state 0 is set only when charging has just ended.
                                // Otherwise the icons keep their earlier state unless the alarm
                                // check or the low-level check below sets state 1.
                                if (MainActivity.charging) {
                                    // 实际结束充电
                                    MainActivity.charging = false;
                                    Log.e("----m_yfsCharge-", "160Home case 2  getChargingFlag!=1 " + MainActivity.charging);
                                    // 改为未充电状态
                                    setChargeState(0);
                                }

                                if("1".equals(carStatus.getVehicleInfo().getAlarmingFlag())){
                                    setChargeState(1);
                                    alarmingFlag = true;
                                } else {
                                    alarmingFlag = false;
                                }

                                if (MainActivity.batteryLevel < 10) {
                                    setChargeState(1);
                                }
                            }

                            // 按最新服务数据更新当前电量
                            if (carStatus.getVehicleInfo().getElectricitySurplus() != null) {
                                // The level is truncated as in case 1, but an empty string throws
                                // here and the catch skips the mileage update. The check against
                                // 10 above still used the level from the previous reply.
                                MainActivity.batteryLevel = (int)Float.parseFloat(carStatus.getVehicleInfo().getElectricitySurplus());

                                setBatteryLevel(MainActivity.batteryLevel, alarmingFlag);
                            }

                            // 按最新服务数据更新续航里程
                            setMileage(carStatus.getVehicleInfo().getMileageSurplus());
                        } catch (Exception e) {
                        }
                    } else if (carStatus.getResultCode().equals("0406")) {
                        // 登陆失效
                        showToast("账号登陆失效，请重新登录！");

                        // The session has expired, so the parent activity starts the login screen
                        // and then finishes itself.
                        Intent intent = new Intent();
                        intent.setClass(S61HomeActivity.this.getParent(), LoginActivity.class);
                        S61HomeActivity.this.getParent().startActivity(intent);
                        S61HomeActivity.this.getParent().finish();
                    } else if (carStatus.getResultCode().equals("0204")) {
                        // 没有符合条件的数据
                        showToast("没有符合条件的数据！");
                    } else if (carStatus.getResultCode().equals("0402")) {
                        // 用户身份验证错误
                        showToast("用户身份验证错误！");
                    }
                    break;
                case 5: // 预约状态查询成功
                    // Needs result 0200 and a non-null reservation time. The time is parsed with
                    // the yyyyMMddHHmm pattern in the device's default time zone, and a parse
                    // failure is only printed.
                    if (orderElectricize.getResultCode().equals("0200")
                            && orderElectricize.getApptTime() != null) {
                        // 格式化时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                        try {
                            // startCountDown clears MainActivity.appointmentTime when the time has
                            // already passed. The null check below therefore skips polling for an
                            // expired reservation.
                            MainActivity.appointmentTime = sdf.parse(orderElectricize.getApptTime());

                            startCountDown();
                            // 开始轮询
                            if (MainActivity.appointmentTime != null) {
                                ((S61MainActivity)getParent()).startAppointmentPolling();
                                // Within this class, chargeState 2 is set only here, once polling
                                // has started; onResume and the end of the countdown set it to 1.
                                MainActivity.chargeState = 2;
                                Log.e("11111设置state", "2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Posted only for an empty reply to the refresh request. It closes the spinner and
                // reports that the command failed.
                case -1:    // 车辆状态查询失败
                    ((S61MainActivity)getParent()).hideWaiting(0);
                    showToast("指令下发失败！");
                    break;
                // 410 shows the charging icons, 411 and 412 show the idle icons, and 421 stops the
                // countdown and shows 00:00:00.
                case 411:
                    setChargeState(0);
                    break;
                case 410:
                    setChargeState(3);
                    break;
                case 412:
                    setChargeState(0);
                    break;
                case 421:
                    stopCountDown();
                    break;
            }
        };
    };

    // 倒计时显示刷新
    Handler countDownHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 20:
                    // Splits the remaining milliseconds into hours, minutes and seconds. For
                    // example, 3,725,000 ms gives 1 hour, 125,000 % ... that is, 125,000 ms left
                    // over, which is 2 minutes and 5 seconds, so the label reads 01:02:05. The
                    // hours field is not capped at 99.
                    timeView.setText(String.format("%02d:%02d:%02d", remainingMillis / 3600000, (remainingMillis % 3600000) / 60000, (remainingMillis % 60000) / 1000));
                    break;
                case 21:
                    timeView.setText("00:00:00");
                    break;
            }
        };
    };

    // 充电过程刷新进度
    Handler progressHandler = new Handler() {
        // Each message with code 0 switches to the green bar and widens it by 2 pixels. Once the
        // next step would pass the track width, the width wraps back to 0, so repeated messages
        // animate a looping fill.
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    // 变绿色
                    greenBar.setVisibility(View.VISIBLE);
                    redBar.setVisibility(View.GONE);

                    // The track is the screen width less 106 dp. On a 1080-pixel screen at density
                    // 3 this is 1080 - 318 = 762 pixels, the same full width that setBatteryLevel
                    // uses for 100 percent.
                    int barWidth = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
                    ViewGroup.LayoutParams lp2 = greenMainBar.getLayoutParams();
                    if (lp2.width + 2 > barWidth) {
                        lp2.width = 0;
                    } else {
                        lp2.width += 2;
                    }

                    greenMainBar.setLayoutParams(lp2);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
                    // The left margin places the progress image so that a third of its width lies
                    // inside the end of the green bar.
                    params.leftMargin = greenMainBar.getLayoutParams().width
                            - progressImage.getWidth() / 3;
                    progressImage.setLayoutParams(params);

                    break;
            }
        };
    };

    Handler wheelHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    // Each wheel scrolls forward by the step count setMileage computed, over 2000
                    // ms. Because the wheels are cyclic, a wheel going from 8 to 3 passes through
                    // 9 and 0 instead of turning back.
                    mileageHundredsWheel.scroll(mileageHundreds, 2000);
                    mileageTensWheel.scroll(mileageTens, 2000);
                    mileageOnesWheel.scroll(mileageOnes, 2000);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_s61_home);

        toastHelper = new ToastDialogHelper(this);

        displayMetrics = new DisplayMetrics();
        // The metrics are read once here and reused for every bar width, and WheelView is given
        // the same object.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WheelView.setDisplayMetrics(displayMetrics);

        // 车辆状态及采集时间
        statusTimeView = (TextView) findViewById(R.id.tv_statustime);
        // Only on a screen of exactly 480 by 854 pixels does the status text shrink to 10 sp.
        if (displayMetrics.heightPixels == 854 && displayMetrics.widthPixels == 480) {
            statusTimeView.setTextSize(10);
        }

        timeView = (TextView) findViewById(R.id.tv_time);

        hundredsDigitOne = (ImageView) findViewById(R.id.iv_bone);
        tensDigitOne = (ImageView) findViewById(R.id.iv_btwo);
        onesDigitOne = (ImageView) findViewById(R.id.iv_bthree);
        percentImage = (ImageView) findViewById(R.id.iv_bpic);

        redBar = (RelativeLayout) findViewById(R.id.rl_redbar);
        greenBar = (RelativeLayout) findViewById(R.id.rl_greenbar);

        redMainBar = (ImageView) findViewById(R.id.iv_redmainbar);
        greenMainBar = (ImageView) findViewById(R.id.iv_greenmainbar);
        chargingIcon = (ImageView) findViewById(R.id.iv_charging);
        progressImage = (ImageView) findViewById(R.id.iv_progress);

        turnOnLayout = (RelativeLayout) findViewById(R.id.rl_turnon);
        turnOnImage = (ImageView) findViewById(R.id.iv_turnon);
        turnOffLayout = (RelativeLayout) findViewById(R.id.rl_turnoff);
        turnOffImage = (ImageView) findViewById(R.id.iv_turnoff);

        mileageHundredsWheel = (WheelView) findViewById(R.id.tv_mileageo);
        mileageTensWheel = (WheelView) findViewById(R.id.tv_mileaget);
        mileageOnesWheel = (WheelView) findViewById(R.id.tv_mileageth);

        batteryIconOne = (ImageView) findViewById(R.id.iv_batterystatus1);
        batteryIconTwo = (ImageView) findViewById(R.id.iv_batterystatus2);

        // Each mileage wheel shows one digit from 0 to 9 and is cyclic, which is what lets
        // setMileage scroll forward past 9 to 0. All three wheels start at 0, so the first reply
        // scrolls straight to the target digits.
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

        progressImage.setVisibility(View.GONE);

        turnOnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        turnOffImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button refreshButton = (Button) findViewById(R.id.btn_homeRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing needs the network according to the parent activity. responseHandler
                // closes the spinner shown here when it handles code 2 or -1.
                if (((S61MainActivity)getParent()).isNetworkAvailable()) {
                    ((S61MainActivity)getParent()).showWaiting(0);

                    // 刷新车辆状态
                    carStatusRequestId = RequestManager.getInstance().requestCarStatus(statusListener, UUID.randomUUID().toString());
                } else {
                    showToast("请开启网络后再试");
                }
            }
        });

        // Only swaps the pressed and normal background. Returning false leaves the event
        // unconsumed, so the click listener still receives the tap.
        refreshButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.button_refresh_press);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button_refresh);
                }

                return false;
            }
        });

        ImageView bg = (ImageView)findViewById(R.id.iv_home_background);
        bg.setImageBitmap(decodeBitmap(getApplicationContext(),
                R.drawable.home_bg));

        // The first request has its own id, so its reply also starts the reservation query. No
        // spinner is shown for it, but case 2 still calls hideWaiting.
        initRequestId = RequestManager.getInstance().requestCarStatus(statusListener, UUID.randomUUID().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 轮询获取电池状态
        pollTimer = new Timer();
        // The first poll runs after 1 ms and the next ones every MainActivity.pollInterval ms, on
        // the Timer's own thread. Each poll replaces batteryRequestId, and statusListener passes
        // the reply on to responseHandler.
        pollTimer.schedule(new TimerTask(){
                               public void run(){
                                   batteryRequestId = RequestManager.getInstance().requestBatteryStatus(statusListener);
                               }
                           },
                1L, MainActivity.pollInterval);

        // Restores the icons and the level from the static MainActivity values kept from earlier
        // replies, so the screen is filled before any new reply arrives.
        if(MainActivity.charging){
            setChargeState(3);
        } else {
            setChargeState(0);
        }

        // A stored level of 0 forces the alarm layout, and alarmingFlag stays true until a reply
        // handler clears it.
        if (MainActivity.batteryLevel == 0) {
            alarmingFlag = true;
        }

        setBatteryLevel(MainActivity.batteryLevel, alarmingFlag);

        // Restarts the countdown from the stored reservation time. chargeState becomes 1 even when
        // startCountDown finds that the time has passed and clears it.
        if (MainActivity.appointmentTime != null) {
            startCountDown();
            MainActivity.chargeState = 1;//公共变量，倒计时期间 预约
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume creates a new Timer each time, so cancelling it here keeps poll timers from
        // piling up over repeated resumes.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        // The next onResume rebuilds the countdown from MainActivity.appointmentTime, so stopping
        // it here loses no state.
        stopCountDown();
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     * @param context
     * @param resId
     * @return
     */
    private Bitmap decodeBitmap(Context context, int resId) {
        // inPurgeable and inInputShareable let the decoded pixels be dropped under memory pressure
        // and decoded again from the kept input, on platforms that honour these flags.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeStream(context.getResources()
                .openRawResource(resId), null, options);
    }

    /**
     * 计算车辆最近状态时间的描述文字
     * @param collectTime
     */
    private void setStatusTime(String collectTime) {
        // A missing collection time, an empty one or the literal text null leaves the label
        // unchanged.
        if (collectTime == null || collectTime.length() == 0
                || "null".equals(collectTime)) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String statusTime = null;

        try {
            Date last = sdf.parse(collectTime);
            Date now = new Date();

            // Whole minutes between the collection time and now, truncated by integer division.
            int minutesBefore = (int)((now.getTime() - last.getTime())/60000);
            // A unit is chosen only when its quotient is above 1, so a single full unit falls
            // through to the next smaller one. For example, 90 minutes gives 90 / 60 = 1, which is
            // not above 1, so the label shows 90 minutes; 150 minutes shows 2 hours. A year counts
            // as 365 days and a month as 30 days.
            if (minutesBefore/(365 * 24 * 60) > 1) {
                statusTime = minutesBefore/(365 * 24 * 60) + "年前获取";
            } else if (minutesBefore/(30 * 24 * 60) > 1) {
                statusTime = minutesBefore/(30 * 24 * 60) + "个月前获取";
            } else if (minutesBefore/(24 * 60) > 1) {
                statusTime = minutesBefore/(24 * 60) + "天前获取";
            } else if (minutesBefore/60 > 1) {
                statusTime = minutesBefore/60 + "小时前获取";
            } else if (minutesBefore > 1) {
                statusTime = minutesBefore + "分钟前获取";
            } else {
                // A difference of 0 or 1 minutes, or a negative one when the collection time is in
                // the future, shows 1 minute.
                statusTime = "1分钟前获取";
            }
        } catch (ParseException e) {
            // A parse failure leaves statusTime null, so the label keeps its previous text.
            e.printStackTrace();
        }
        if (statusTime != null) {
            statusTimeView.setText(statusTime);
        }
    }

    /**
     * The remaining time counts down to MainActivity.appointmentTime. A time that is zero or
     * already past clears it and starts nothing.
     */
    private void startCountDown() {
        // MainActivity.appointmentTime must not be null on entry. onResume checks it, and case 5
        // has just set it from a successful parse.
        Date now = new Date();

        remainingMillis = (MainActivity.appointmentTime.getTime() - now.getTime());
        if (remainingMillis <= 0) {
            // 预约时间过期
            MainActivity.appointmentTime = null;
            return;
        }
        // Cancelling an earlier timer first means only one countdown writes remainingMillis at a
        // time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Shows the full remaining time right away, before the timer starts.
        countDownHandler.sendEmptyMessage(20);

        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every 1000 ms tick stores the exact number of milliseconds left, and the display
                // cuts it down to whole seconds.
                remainingMillis = millisUntilFinished;
                countDownHandler.sendEmptyMessage(20);
            }

            @Override
            public void onFinish() {
                // 刷新状态
                MainActivity.appointmentTime = null;
                MainActivity.chargeState = 1; //公共变量，倒计时期间 预约
                MainActivity.chargeStarting = true;
                stopCountDown();
            }

        };

        countDownTimer.start();
    }

    /**
     * Works even when no timer is running, and it always resets the label to 00:00:00 through code
     * 21.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownHandler.sendEmptyMessage(21);
    }

    private void showToast(String message) {
        toastHelper.showToast(message);
    }

    /**
     * Any timer in blinkTimer is cancelled first. State 0 shows the white lightning icon with
     * text4, state 1 the white icon with text3, state 2 the green icon with text2, and state 3 the
     * green icon with text1 plus the charging icon. Only state 3 shows the charging icon, and any
     * other value changes no icon.
     */
    private void setChargeState(int state) {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }

        switch (state) {
            case 0:
                batteryIconOne.setBackgroundResource(R.drawable.icon_white_lightning);
                batteryIconTwo.setBackgroundResource(R.drawable.charging_text4);
                chargingIcon.setVisibility(View.GONE);
                break;
            case 1:
                batteryIconOne.setBackgroundResource(R.drawable.icon_white_lightning);
                batteryIconTwo.setBackgroundResource(R.drawable.charging_text3);
                chargingIcon.setVisibility(View.GONE);
                break;
            case 2:
                batteryIconOne.setBackgroundResource(R.drawable.icon_green_lightning);
                batteryIconTwo.setBackgroundResource(R.drawable.charging_text2);
                chargingIcon.setVisibility(View.GONE);
                break;
            case 3:
                batteryIconOne.setBackgroundResource(R.drawable.icon_green_lightning);
                batteryIconTwo.setBackgroundResource(R.drawable.charging_text1);
                chargingIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Keeps the reply's charging flag in line with ChargePrefs, keyed on the collection time. A
     * new collection time is saved together with the flag, stored as 00 for charging and 01
     * otherwise. A repeated collection time instead rewrites the reply's flag from the stored
     * code, 00 becoming 1 and anything else 0.
     */
    public void syncBatteryStatus() {
        LogUtil.recordFileDelete("获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());
        if (batteryStatus != null) {
            // 保存采集时间
            String collectionTime = batteryStatus.getCollectTime();
            String savedCollectionTime = ChargePrefs.getInstance().getCollectionTime();
            // TextUtils.equals treats two nulls as equal, so a missing collection time matches a
            // missing stored one and the stored flag is used.
            if (!TextUtils.equals(collectionTime, savedCollectionTime)) {
                // 保存
                ChargePrefs.getInstance().setCollectionTime(collectionTime);
                LogUtil.recordFileDelete("采集时间和存储时间不同:" + collectionTime + "/" + savedCollectionTime);
                // 保存充电标志
                String f = batteryStatus.getChargingFlag();
                LogUtil.recordFileDelete("采集时间和存储oringe:" + f);
                if (TextUtils.equals("1", f)) {
                    ChargePrefs.getInstance().setChargeFlag("00");
                } else {
                    ChargePrefs.getInstance().setChargeFlag("01");
                }
            } else {
                LogUtil.recordFileDelete("采集时间和存储时间相同:" + collectionTime + "/" + savedCollectionTime);
                // 如果采集时间没有更新, 用充电标志更新其
                String savedChargeFlag = ChargePrefs.getInstance().getChargeFlag();
                // Any stored value other than 00, including no value at all, counts as not
                // charging.
                if (TextUtils.equals("00", savedChargeFlag)) {
                    batteryStatus.setChargingFlag("1");
                } else {
                    batteryStatus.setChargingFlag("0");
                }

            }
        }
    }

    /**
     * Does the same for the car status reply. It uses its own stored collection time but shares
     * the single charge flag with syncBatteryStatus, so a battery reply with a new time can decide
     * the flag that a later car status reply with a repeated time takes on.
     */
    public void syncVehicleStatus() {
        LogUtil.recordFileDelete("点击刷新获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());
        if (carStatus != null) {
            // 保存采集时间
            String collectionTime = carStatus.getVehicleInfo().getCollecttime();
            String savedCollectionTime = ChargePrefs.getInstance().getCarStatusCollectionTime();
            if (!TextUtils.equals(collectionTime, savedCollectionTime)) {
                // 保存
                ChargePrefs.getInstance().setCarStatusCollectionTime(collectionTime);
                LogUtil.recordFileDelete("点击刷新采集时间和存储时间不同:" + collectionTime + "/" + savedCollectionTime);
                // 保存充电标志
                String f = carStatus.getVehicleInfo().getChargingFlag();
                LogUtil.recordFileDelete("点击刷新采集时间和存储oringe:" + f);
                if (TextUtils.equals("1", f)) {
                    ChargePrefs.getInstance().setChargeFlag("00");
                } else {
                    ChargePrefs.getInstance().setChargeFlag("01");
                }
            } else {
                LogUtil.recordFileDelete("点击刷新采集时间和存储时间相同:" + collectionTime + "/" + savedCollectionTime);
                // 如果采集时间没有更新, 用充电标志更新其
                String savedChargeFlag = ChargePrefs.getInstance().getChargeFlag();
                if (TextUtils.equals("00", savedChargeFlag)) {
                    carStatus.getVehicleInfo().setChargingFlag("1");
                } else {
                    carStatus.getVehicleInfo().setChargingFlag("0");
                }

            }
        }
    }

    private void setMileage(String enduranceMileage) {
        // A null or empty value counts as 0. The value is truncated, and any other non-numeric
        // text throws NumberFormatException.
        int mileage = (int)Float.parseFloat(enduranceMileage != null && !"".equals(enduranceMileage) ? enduranceMileage : "0");
        // Splits the range into its last three digits. For example, 356.7 gives 356, which becomes
        // 3, 5 and 6, while 1234 keeps only 2, 3 and 4.
        mileageHundreds = (mileage/100)%10;
        mileageTens = (mileage%100)/10;
        mileageOnes = mileage%10;

        // Turns each target digit into a forward step count from the wheel's current item. For
        // example, target 3 from current 8 gives 3 - 8 = -5, plus 10 = 5 steps.
        mileageHundreds = mileageHundreds - mileageHundredsWheel.getCurrentItem();
        if (mileageHundreds < 0) mileageHundreds = mileageHundreds + 10;

        mileageTens = mileageTens - mileageTensWheel.getCurrentItem();
        if (mileageTens < 0) mileageTens = mileageTens + 10;

        mileageOnes = mileageOnes - mileageOnesWheel.getCurrentItem();
        if (mileageOnes < 0) mileageOnes = mileageOnes + 10;

        // The task runs once straight away and cancels its own Timer, so each call posts exactly
        // one message from the timer thread to wheelHandler.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                wheelHandler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 0, 500);
    }

    /**
     * Digit indexes assume a level from 0 to 999, since level / 100 indexes a ten-entry table. The
     * red layout is used while the alarm is on and MainActivity.charging is false. Otherwise
     * only levels above 10 get the green bar.
     */
    private void setBatteryLevel(int level, boolean alarmStatus) {
        if (alarmStatus && !MainActivity.charging) {
            // 显示电池低电量标志
            hundredsDigitOne.setVisibility(View.GONE);
            onesDigitOne.setVisibility(View.VISIBLE);

            // In the red layout, levels above 10 show two white digits; for example, 45 shows 4
            // and 5 with the green percent sign. Levels of 10 or below show one white digit with
            // the white percent sign.
            if (level > 10) {
                percentImage.setBackgroundResource(R.drawable.green_percent);
                tensDigitOne.setVisibility(View.VISIBLE);
                tensDigitOne.setBackgroundResource(whiteDigits[(level % 100 / 10)]);
                onesDigitOne.setBackgroundResource(whiteDigits[level % 10]);
            } else {
                percentImage.setBackgroundResource(R.drawable.white_percent);

                tensDigitOne.setVisibility(View.GONE);
                onesDigitOne.setBackgroundResource(whiteDigits[level % 10]);
            }

            greenBar.setVisibility(View.GONE);
            redBar.setVisibility(View.VISIBLE);

            // 绘制红色电量进度条
            int barWidth = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
            ViewGroup.LayoutParams lp = redMainBar.getLayoutParams();
            // The width grows linearly with the level, using integer division. For example, on a
            // 762-pixel track, level 45 gives 762 * 45 / 100 = 342 pixels.
            lp.width = barWidth * level / 100;
            redMainBar.setLayoutParams(lp);
        } else {
            tensDigitOne.setVisibility(View.VISIBLE);
            onesDigitOne.setVisibility(View.VISIBLE);

            // Normal layout: 100 and above show three green digits, 11 to 99 show two green
            // digits, exactly 10 shows two white digits, and below 10 shows one white digit.
            if (level >= 100) {
                hundredsDigitOne.setVisibility(View.VISIBLE);
                percentImage.setBackgroundResource(R.drawable.green_percent);
                hundredsDigitOne.setBackgroundResource(greenDigits[(level / 100)]);
                tensDigitOne.setBackgroundResource(greenDigits[(level % 100 / 10)]);
                onesDigitOne.setBackgroundResource(greenDigits[level % 10]);
            } else if(level > 10){
                hundredsDigitOne.setVisibility(View.GONE);
                percentImage.setBackgroundResource(R.drawable.green_percent);
                tensDigitOne.setBackgroundResource(greenDigits[(level / 10)]);
                onesDigitOne.setBackgroundResource(greenDigits[level % 10]);
            } else if (level == 10) {
                hundredsDigitOne.setVisibility(View.GONE);
                percentImage.setBackgroundResource(R.drawable.white_percent);
                tensDigitOne.setBackgroundResource(whiteDigits[(level / 10)]);
                onesDigitOne.setBackgroundResource(whiteDigits[level % 10]);
            } else {
                percentImage.setBackgroundResource(R.drawable.white_percent);
                hundredsDigitOne.setVisibility(View.GONE);
                tensDigitOne.setVisibility(View.GONE);
                onesDigitOne.setBackgroundResource(whiteDigits[level % 10]);
            }

            // 绘制绿色电量进度条
            if (level > 10) {
                int barWidth = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
                ViewGroup.LayoutParams lp = greenMainBar.getLayoutParams();
                // For example, level 56 on a 762-pixel track gives 762 * 56 / 100 = 426 pixels.
                lp.width = barWidth * level / 100;
                greenMainBar.setLayoutParams(lp);

                greenBar.setVisibility(View.VISIBLE);
                redBar.setVisibility(View.GONE);
            } else {
                greenBar.setVisibility(View.GONE);
                redBar.setVisibility(View.VISIBLE);

                // 绘制红色电量进度条
                int barWidth = displayMetrics.widthPixels - (int)(106 * displayMetrics.density);
                ViewGroup.LayoutParams lp = redMainBar.getLayoutParams();
                lp.width = barWidth * level / 100;
                redMainBar.setLayoutParams(lp);
            }
        }

        // After either branch, level 0 hides both bars, leaving only the digit 0 and the percent
        // sign.
        if (level == 0) {
            greenBar.setVisibility(View.GONE);
            redBar.setVisibility(View.GONE);
        }
    }
}
