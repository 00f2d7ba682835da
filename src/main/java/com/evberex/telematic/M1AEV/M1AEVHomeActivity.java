/*
 * Shows a vehicle's battery level, charging state, remaining mileage and charge-appointment
 * countdown on a home screen hosted inside a parent M1AEVMainActivity. onCreate binds the views
 * and sends a car-status request. Its response then triggers an appointment (order) request, while
 * onResume starts a timer that polls battery status until onPause cancels it. Every response
 * arrives in responseListener, which matches the request id against stored ids, parses the JSON
 * with Gson into a field and posts a message code to statusHandler, which updates the views.
 * Charging, battery level and appointment time are shared through static fields on MainActivity,
 * and the charging flag is reconciled with values kept in ChargePrefs.
 */
package com.evberex.telematic.M1AEV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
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
 * Must run as a child activity of M1AEVMainActivity, because several paths cast getParent() to it
 * for isNetworkConnected, showWait/hideWait and activateAppointment, and would throw
 * ClassCastException under any other parent.
 */
public class M1AEVHomeActivity extends Activity {
    /**
     * Binds views, then sets each mileage wheel to a cyclic single-digit reel of 0 to 9 starting
     * at 0, so showMileage can compute offsets from the digit each wheel currently shows. It ends
     * by sending the first car-status request, whose id goes to initialQueryId so that its
     * response also chains the appointment query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1aevhome);
        toastHelper = new ToastDialogHelper(this);
        displayMetrics = new DisplayMetrics();
        // The metrics are read once here. updateBatteryLevel and greenBarHandler later use
        // widthPixels and density from this object to size the bars.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WheelView.setDisplayMetrics(displayMetrics);
        statusTimeText = (TextView) this.findViewById(R.id.tv_statustime);
        // Only an exact 854 by 480 pixel display gets the smaller size-10 status text. All other
        // sizes keep the size from the layout.
        if (displayMetrics.heightPixels == 854 && displayMetrics.widthPixels == 480) {
            statusTimeText.setTextSize(10);
        }
        timeText = (TextView) this.findViewById(R.id.tv_time);
        hundredsDigitIcon = (ImageView) this.findViewById(R.id.iv_bone);
        tensDigitIcon = (ImageView) this.findViewById(R.id.iv_btwo);
        onesDigitIcon = (ImageView) this.findViewById(R.id.iv_bthree);
        percentIcon = (ImageView) this.findViewById(R.id.iv_bpic);
        redBarLayout = (RelativeLayout) this.findViewById(R.id.rl_redbar);
        greenBarLayout = (RelativeLayout) this.findViewById(R.id.rl_greenbar);
        redMainBar = (ImageView) this.findViewById(R.id.iv_redmainbar);
        greenMainBar = (ImageView) this.findViewById(R.id.iv_greenmainbar);
        chargingIcon = (ImageView) this.findViewById(R.id.iv_charging);
        progressIcon = (ImageView) this.findViewById(R.id.iv_progress);
        turnOnLayout = (RelativeLayout) this.findViewById(R.id.rl_turnon);
        turnOnIcon = (ImageView) this.findViewById(R.id.iv_turnon);
        turnOffLayout = (RelativeLayout) this.findViewById(R.id.rl_turnoff);
        turnOffIcon = (ImageView) this.findViewById(R.id.iv_turnoff);
        mileageHundredsWheel = (WheelView) this.findViewById(R.id.tv_mileageo);
        mileageTensWheel = (WheelView) this.findViewById(R.id.tv_mileaget);
        mileageOnesWheel = (WheelView) this.findViewById(R.id.tv_mileageth);
        lightningIcon = (ImageView) this.findViewById(R.id.iv_batterystatus1);
        chargeTextIcon = (ImageView) this.findViewById(R.id.iv_batterystatus2);
        // One visible item per wheel makes each wheel act as a single odometer digit. Cyclic mode
        // lets a wheel move forward from 9 round to 0.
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
        // The progress marker starts hidden. Only greenBarHandler repositions it.
        progressIcon.setVisibility(View.GONE);
        turnOnIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });
        turnOffIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });
        Button button = (Button) findViewById(R.id.btn_homeRefresh);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network no request is sent and a toast is shown instead. With one, the
                // parent's wait indicator is shown and the new id goes to manualRefreshId. That is
                // the only id whose empty response produces the failure toast through code -1.
                if(((M1AEVMainActivity) getParent()).isNetworkConnected()){
                    ((M1AEVMainActivity) getParent()).showWait(0);
                    manualRefreshId = RequestManager.getInstance().requestCarStatus(responseListener, UUID.randomUUID().toString());
                }else{
                    showToast("请开启网络后再试");
                }
            }
           

        });


        // Swaps to the pressed background on down and restores it on up. Returning false leaves
        // the event unconsumed, so the click listener above still fires.
        button.setOnTouchListener(new OnTouchListener() {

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
        ImageView bg = (ImageView) this.findViewById(R.id.iv_home_background);
        // The background is decoded through decodeBitmap, which reads the raw resource stream
        // instead of loading the drawable through the resource system.
        bg.setImageBitmap(decodeBitmap(getApplicationContext(), R.drawable.home_bg));
        // Runs on every creation. responseListener recognises this id so that a successful answer
        // also requests the appointment.
        initialQueryId = RequestManager.getInstance().requestCarStatus(responseListener, UUID.randomUUID().toString());
    }

    /**
     * Ids returned by RequestManager for each kind of request. responseListener compares each
     * incoming id against these fields to decide which bean to parse and which message to post.
     */
    private int batteryPollId;
    private int manualRefreshId;
    private int initialQueryId;
    private int orderQueryId;
    private final int mode = 0;
    /**
     * Created in onResume and cancelled and nulled in onPause, so one poll runs while the screen
     * is in the foreground.
     */
    private Timer pollTimer = null;
    private TextView timeText;
    private TextView statusTimeText;
    private ImageView hundredsDigitIcon = null;
    private ImageView tensDigitIcon = null;
    private ImageView onesDigitIcon = null;
    private ImageView percentIcon = null;
    private RelativeLayout greenBarLayout = null;
    private RelativeLayout redBarLayout = null;
    private ImageView greenMainBar = null;
    private ImageView redMainBar = null;
    private ImageView chargingIcon = null;
    private ImageView progressIcon = null;
    private ImageView turnOnIcon = null;
    private ImageView turnOffIcon = null;
    private RelativeLayout turnOnLayout = null;
    private RelativeLayout turnOffLayout = null;
    private WheelView mileageOnesWheel = null;
    private WheelView mileageTensWheel = null;
    private WheelView mileageHundredsWheel = null;
    private ImageView lightningIcon = null;
    private ImageView chargeTextIcon = null;
    private DisplayMetrics displayMetrics = null;
    /**
     * countdownMillis holds the remaining time. startCountdown and onTick write it, and
     * countdownHandler reads it when formatting the display.
     */
    private CountDownTimer countdownTimer = null;
    private long countdownMillis = 0;
    /**
     * Beans from the most recent response of each kind. statusHandler reads them after
     * responseListener has stored them.
     */
    private ResBatteryStatus batteryStatus;
    private ResCarStatus carStatus;
    private ResGetOrderElectricize orderElectricize;
    /**
     * Indexed by a single digit from 0 to 9. White is used for alarm or low levels and green
     * otherwise.
     */
    private static final int[] whiteDigits = { R.drawable.number_white0, R.drawable.number_white1,
            R.drawable.number_white2, R.drawable.number_white3, R.drawable.number_white4, R.drawable.number_white5,
            R.drawable.number_white6, R.drawable.number_white7, R.drawable.number_white8, R.drawable.number_white9

    };
    private static final int[] greenDigits = { R.drawable.number_green0, R.drawable.number_green1,
            R.drawable.number_green2, R.drawable.number_green3, R.drawable.number_green4, R.drawable.number_green5,
            R.drawable.number_green6, R.drawable.number_green7, R.drawable.number_green8, R.drawable.number_green9

    };

    private ToastDialogHelper toastHelper;
    /**
     * Set by statusHandler from the alarm flag and cleared while charging. onResume also sets it
     * when the shared level is 0. Passed to updateBatteryLevel to pick the alarm styling.
     */
    private boolean alarming;
    public ResVehicleControlPoll lastVehicleControlPoll;

    ResponseCallback responseListener = new ResponseCallback() {

        // Dispatch depends only on the request id; the code argument is not checked here. The
        // callback only stores parsed beans in fields and posts message codes, so every view
        // change happens in statusHandler's handleMessage.
        @Override
        public void onResponse(int requestId, int code, byte[] responseData) {
            super.onResponse(requestId, code, responseData);
            // A null or empty body is ignored for every request except the manual refresh, which
            // posts -1 so its wait indicator is hidden and a failure toast is shown.
            if (responseData == null || responseData.length == 0) {
                if (manualRefreshId == requestId) {
                  statusHandler.sendEmptyMessage(-1);
                }
            } else {
                // Battery polls are checked first. Each match parses into its own field and posts
                // its own code: 1 for battery, 2 for car status, 5 for the appointment.
                if (batteryPollId == requestId) {
                    Gson parser = new Gson();
                    batteryStatus = parser.fromJson(new String(responseData), ResBatteryStatus.class);
                    statusHandler.sendEmptyMessage(1);
                } else if (manualRefreshId == requestId || initialQueryId == requestId) {

                    Gson parser = new Gson();
                    carStatus = parser.fromJson(new String(responseData), ResCarStatus.class);
                    statusHandler.sendEmptyMessage(2);
                    // Only the initial query chains the appointment request. A manual refresh
                    // updates car status without reading the appointment again.
                    if (initialQueryId == requestId) {
                        orderQueryId = RequestManager.getInstance().requestOrderElectricize(responseListener, UUID.randomUUID().toString());
                    }
                } else if (orderQueryId == requestId) {
                    Gson parser = new Gson();
                    orderElectricize = parser.fromJson(new String(responseData), ResGetOrderElectricize.class);
                    statusHandler.sendEmptyMessage(5);
                }

            }
        }
    };
    public Handler statusHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Code -1 comes only from an empty manual-refresh response. It hides the parent's wait
            // indicator and shows a failure toast.
            case -1:
                ((M1AEVMainActivity) getParent()).hideWait(0);
                showToast("指令下发失败！");
                break;
            case 1:
                // A battery response is applied only when its result code is "0200"; any other
                // code leaves the screen unchanged.
                if (batteryStatus.getResultCode().equals("0200")) {
                    showElapsedText(batteryStatus.getCollectTime());
                    batteryStatus.getAlarmingFlag().equals("1");
                    // syncBatteryCharging runs before the charging flag is read. When the collect
                    // time matches the stored one, it may overwrite batteryStatus's charging flag
                    // with the stored value.
                    syncBatteryCharging();
                    // Charging takes priority over the alarm: state 3 is shown and alarming is
                    // cleared, so updateBatteryLevel draws the level with non-alarm styling.
                    if (batteryStatus.getChargingFlag().equals("1") == true) {
                        if (MainActivity.charging == false) {
                            MainActivity.charging = true;
                        }

                        setChargeState(3);
                        alarming = false;
                    } else {

                        // State 0 is applied either way. Then an alarm flag of "1", or a shared
                        // level under 10, switches to state 1. The level check reads
                        // MainActivity.batteryLevel before it is updated below, so it reflects the
                        // previous reading: a previous 8 followed by a new 50 still shows state 1
                        // until the next response.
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
                            setChargeState(1);
                        }

                    }
                    // The remaining-charge string is parsed as a float and truncated, so "56.8"
                    // becomes 56. A non-numeric string throws NumberFormatException, which this
                    // case does not catch.
                    if (batteryStatus.getElectricitySurplus() != null) {
                        MainActivity.batteryLevel = (int) Float.parseFloat(batteryStatus.getElectricitySurplus());
                        updateBatteryLevel(MainActivity.batteryLevel, alarming);
                    }
                    showMileage(batteryStatus.getEnduranceMileage());
                    // Pile status "1" or "2" shows the turn-off control and "0" shows turn-on. Any
                    // other value leaves both controls as they were.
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
                ((M1AEVMainActivity) getParent()).hideWait(0);
                if (carStatus.getResultCode().equals("0200")) {
                    // The whole success path sits inside a try. An exception, such as one from a
                    // null vehicle info or an unparsable number, stops the remaining view updates
                    // for this response without any message.
                    try {
                        showElapsedText(carStatus.getVehicleInfo().getCollecttime());
                        
                        "1".equals(carStatus.getVehicleInfo().getAlarmingFlag());
                        // Plug state "1" shows the turn-off control and "0" shows turn-on. Other
                        // values leave both unchanged.
                        if("1".equals(carStatus.getVehicleInfo().getChargingPilePlugState())){
                            turnOnLayout.setVisibility(View.GONE);
                            turnOffLayout.setVisibility(View.VISIBLE);
                        }else if("0".equals(carStatus.getVehicleInfo().getChargingPilePlugState())){
                            turnOnLayout.setVisibility(View.VISIBLE);
                            turnOffLayout.setVisibility(View.GONE);
                        }
                        // Must run before getChargingFlag below, because it may replace the
                        // vehicle info's charging flag with the value stored in ChargePrefs.
                        syncVehicleCharging();
                        if ("1".equals(carStatus.getVehicleInfo().getChargingFlag())) {
                            if (MainActivity.charging == false) {
                                MainActivity.charging = true;
                            }

                            setChargeState(3);
                            alarming = false;
                        } else {

                            // Unlike case 1, state 0 is set only when the shared flag was true;
                            // otherwise the current state stays. After that, the alarm flag or a
                            // previous level under 10 can still switch to state 1.
                            if (MainActivity.charging) {
                                MainActivity.charging = false;
                                setChargeState(0);
                            }
                            if ("1".equals(carStatus.getVehicleInfo().getAlarmingFlag())) {
                                setChargeState(1);
                                alarming = true;
                            } else {
                                alarming = false;
                            }
                            if (MainActivity.batteryLevel < 10) {
                                setChargeState(1);
                            }

                        }
                        // Same truncating parse as case 1, so "40.9" stores 40 as the shared level
                        // before it is drawn.
                        if (carStatus.getVehicleInfo().getElectricitySurplus() != null) {
                            MainActivity.batteryLevel = (int) Float.parseFloat(carStatus.getVehicleInfo()
                                    .getElectricitySurplus());
                            updateBatteryLevel(MainActivity.batteryLevel, alarming);
                        }
                        // Mileage comes from getMileageSurplus here, while the battery path uses
                        // getEnduranceMileage.
                        showMileage(carStatus.getVehicleInfo().getMileageSurplus());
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
            // Code 421 stops any running countdown and resets the displayed time to zeros.
            case 421:
                stopCountdown();
                break;
            case 5:
                // The appointment is applied only when the result is "0200" and a time is present.
                // The time must be twelve digits running from year to minute. A parse failure is
                // printed and leaves the shared appointment as it was.
                if (orderElectricize.getResultCode().equals("0200") && orderElectricize.getApptTime() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                    try {
                        MainActivity.appointmentTime = format.parse(orderElectricize.getApptTime());
                        startCountdown();
                        // startCountdown() sets appointmentTime to null when the appointment time
                        // has already passed. So charging is only activated for an appointment
                        // still in the future.
                        if(MainActivity.appointmentTime != null){
                            ((M1AEVMainActivity) getParent()).activateAppointment();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Codes 410 to 412 only change the charge indicator: 410 shows state 3, and 411 or 412
            // show state 0.
            case 410:
                setChargeState(3);
                break;
            case 411:
            case 412:
                setChargeState(0);

                break;
            default:
                break;
            }
        }
    };

    /**
     * Schedules a battery poll after 1 ms and then every MainActivity.pollInterval ms. The
     * requests are sent from the Timer's background thread, and batteryPollId is written there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                batteryPollId = RequestManager.getInstance().requestBatteryStatus(responseListener);
            }
        }, 1, MainActivity.pollInterval);
        // Redraws the charge state and level from the shared static values, so the screen reflects
        // the last known state before the first poll answers. A level of 0 forces alarm styling.
        if (MainActivity.charging) {
            setChargeState(3);
        } else {
            setChargeState(0);
        }
        if (MainActivity.batteryLevel == 0) {
            alarming = true;
        }
        updateBatteryLevel(MainActivity.batteryLevel, alarming);
        // Restarts the countdown because onPause stopped it. The null check matters because
        // startCountdown dereferences the appointment time.
        if(MainActivity.appointmentTime != null){
            startCountdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the timer stops further polls while the screen is in the background. Nulling
        // it pairs with the new Timer created in each onResume.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        // Stops the countdown and shows zeros. The appointment time itself is kept, so onResume
        // can restart the countdown from the time that remains.
        stopCountdown();
    }

    /**
     * Decodes the drawable's raw resource bytes with the purgeable and input-shareable options
     * set, and returns the resulting Bitmap to the caller.
     */
    private Bitmap decodeBitmap(Context context, int drawableId) {

        Options options = new Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(drawableId), null, options);
        return bitmap;
    }

    // Shows how long ago the data was collected
    private void showElapsedText(String collectTimeString) {
        // A null value, an empty string or the literal text "null" leaves the status time text
        // unchanged.
        if (collectTimeString == null || collectTimeString.length() == 0 || "null".equals(collectTimeString)) {
            return;
        }
        String elapsedText = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date collectTime = formatter.parse(collectTimeString);
            // Elapsed time is computed in whole minutes between now and the collect time,
            // truncated toward zero.
            long lMinute = (new Date().getTime() - collectTime.getTime()) / 1000 / 60;
            int minute = (int) lMinute;
            // A unit is chosen only when its quotient is above 1, so a single unit falls to the
            // next smaller one. For example, 1500 minutes gives 1500/1440 = 1 day, which is not
            // above 1, so it shows 1500/60 = 25 hours. Months count as 43200 minutes and years as
            // 525600. Up to 1 minute, including a future collect time, shows the one-minute text.
            if (minute / 525600 > 1) {
                elapsedText = (minute / 525600) + "年前获取";
            } else if (minute / 43200 > 1) {
                elapsedText = (minute / 43200) + "个月前获取";
            } else if (minute / 1440 > 1) {
                elapsedText = (minute / 1440) + "天前获取";
            } else if (minute / 60 > 1) {
                elapsedText = (minute / 60) + "小时前获取";
            } else if (minute > 1) {
                elapsedText = (minute) + "分钟前获取";
            } else {
                elapsedText = "1分钟前获取";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(elapsedText != null){
            this.statusTimeText.setText(elapsedText);
        }
    }

    /**
     * Requires MainActivity.appointmentTime to be non-null. A time already passed clears the
     * shared appointment and returns without starting a timer.
     */
    private void startCountdown() {
        Date now = new Date();
        countdownMillis = MainActivity.appointmentTime.getTime() - now.getTime();
        if (countdownMillis <= 0) {
            MainActivity.appointmentTime = null;
            return;
        }

        // Cancels any running timer first, so that repeated calls from onResume and case 5 do not
        // leave two timers writing countdownMillis.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Draws the full remaining time at once.
        countdownHandler.sendEmptyMessage(20);
        // Ticks once per second. Each tick stores the remaining time and posts 20 to redraw it.
        // When the countdown finishes, it clears the appointment, sets the shared charge state to
        // 1 and chargeStarting to true, then calls stopCountdown to show zeros.
        countdownTimer = new CountDownTimer(countdownMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownMillis = millisUntilFinished;
                countdownHandler.sendEmptyMessage(20);
            }

            @Override
            public void onFinish() {
                MainActivity.appointmentTime = null;
                MainActivity.chargeState = 1;
                MainActivity.chargeStarting = true;
                stopCountdown();
            }
        };
        countdownTimer.start();
    }

    /**
     * Safe to call with no timer running: it always posts 21, which resets the display to
     * "00:00:00".
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.sendEmptyMessage(21);
    }

    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 20:
                // Splits the remaining milliseconds into hours, minutes and seconds. For example,
                // 3,725,000 ms gives 1 hour; then 125,000 ms remain, which gives 2 minutes and 5
                // seconds, shown as "01:02:05". Hours do not wrap at 24, so 30 hours shows as
                // "30".
                long hours = countdownMillis / (60 * 60 * 1000);
                long minutes = countdownMillis % (60 * 60 * 1000) / (60 * 1000);
                long seconds = countdownMillis % (60 * 1000) / (1000);
                timeText.setText(String.format("%02d:%02d:%02d", new Object[] { hours, minutes, seconds }));
                break;
            case 21:
                timeText.setText("00:00:00");
                break;
            default:
                break;
            }
        }
    };
    /**
     * Message 0 shows the green bar and grows it by 2 px per message, wrapping to 0 once it would
     * pass maxWidth. With a width of 720 px and density 2, maxWidth is 720 - 212 = 508, so a width
     * of 507 wraps to 0. The progress marker is placed so that it overlaps the bar's end by a
     * third of its own width.
     */
    Handler greenBarHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                greenBarLayout.setVisibility(View.VISIBLE);
                redBarLayout.setVisibility(View.GONE);
                int maxWidth = displayMetrics.widthPixels - (int) (106 * (displayMetrics.density));
                LayoutParams greenbarParam = greenMainBar.getLayoutParams();
                if (greenbarParam.width + 2 > maxWidth) {
                    greenbarParam.width = 0;
                } else {
                    greenbarParam.width += 2;
                }
                greenMainBar.setLayoutParams(greenbarParam);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressIcon.getLayoutParams();
                layoutParams.leftMargin = greenMainBar.getLayoutParams().width - progressIcon.getWidth() / 3;

                progressIcon.setLayoutParams(layoutParams);
                break;

            default:
                break;
            }
        }
    };

    /**
     * After showMileage runs, these hold forward scroll offsets for each wheel, not the target
     * digits themselves.
     */
    private int hundredsDigit = 0;
    private int tensDigit = 0;
    private int onesDigit = 0;
    /**
     * Message 1 scrolls all three wheels together over 2000 ms, using the offsets left by
     * showMileage.
     */
    Handler mileageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                mileageHundredsWheel.scroll(hundredsDigit, 2000);
                mileageTensWheel.scroll(tensDigit, 2000);
                mileageOnesWheel.scroll(onesDigit, 2000);
                break;

            default:
                break;
            }
        }
    };

    private Timer chargeAnimTimer = null;

    /**
     * Any running chargeAnimTimer is cancelled first. States 0 and 1 show the white lightning with
     * different labels, and states 2 and 3 show the green lightning. Only state 3 shows the
     * charging icon. Any other value only cancels the timer.
     */
    private void setChargeState(int state) {
        if (chargeAnimTimer != null) {
            chargeAnimTimer.cancel();
            chargeAnimTimer = null;
        }
        switch (state) {
        case 0:
            lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
            chargeTextIcon.setBackgroundResource(R.drawable.charging_text4);
            chargingIcon.setVisibility(View.GONE);
            break;
        case 1:
            lightningIcon.setBackgroundResource(R.drawable.icon_white_lightning);
            chargeTextIcon.setBackgroundResource(R.drawable.charging_text3);
            chargingIcon.setVisibility(View.GONE);
            break;
        case 2:
            lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
            chargeTextIcon.setBackgroundResource(R.drawable.charging_text2);
            chargingIcon.setVisibility(View.GONE);
            break;
        case 3:
            lightningIcon.setBackgroundResource(R.drawable.icon_green_lightning);
            chargeTextIcon.setBackgroundResource(R.drawable.charging_text1);
            chargingIcon.setVisibility(View.VISIBLE);
            break;
        }
    }

    /***
     * 获取电池充电状态
     */
    public void syncBatteryCharging() {

        // A new collect time is treated as a fresh reading: the time is stored, and the charge
        // flag is saved as "00" for a charging flag of "1" and "01" otherwise. A repeated collect
        // time means the reading is stale, so the stored flag overrides the bean: "00" sets "1",
        // and any other value, including no stored flag, sets "0". The log call runs before the
        // null check.
        LogUtil.recordFileDelete("获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());

        if (batteryStatus == null) {
            return;
        }
        String collectTime = batteryStatus.getCollectTime();
        String storeTime = ChargePrefs.getInstance().getCollectionTime();
        if (!TextUtils.equals(collectTime, storeTime)) {
            ChargePrefs.getInstance().setCollectionTime(collectTime);
            LogUtil.recordFileDelete("采集时间和存储时间不同:" + collectTime + "/" + storeTime);
            String oringe = batteryStatus.getChargingFlag();
            LogUtil.recordFileDelete("采集时间和存储oringe:" + oringe);
            if (TextUtils.equals("1", oringe)) {
                ChargePrefs.getInstance().setChargeFlag("00");
            } else {
                ChargePrefs.getInstance().setChargeFlag("01");
            }
        } else {
            LogUtil.recordFileDelete("采集时间和存储时间相同:" + collectTime + "/" + storeTime);
            if (TextUtils.equals("00", ChargePrefs.getInstance().getChargeFlag())) {
                batteryStatus.setChargingFlag("1");
            } else {
                batteryStatus.setChargingFlag("0");
            }
        }
    }

    /***
     * 点击刷新 获得充电状态
     */
    public void syncVehicleCharging() {

        // Same reconciliation as syncBatteryCharging, but it compares against its own stored
        // car-status collection time. It shares the same charge flag in ChargePrefs, so a battery
        // poll and a refresh can each overwrite the flag the other saved.
        LogUtil.recordFileDelete("点击刷新获取充电状态:" + ChargePrefs.getInstance().getChargeFlag());
        if (carStatus == null) {
            return;
        }
        String collectTime = carStatus.getVehicleInfo().getCollecttime();
        String storeTime = ChargePrefs.getInstance().getCarStatusCollectionTime();
        if (!TextUtils.equals(collectTime, storeTime)) {
            ChargePrefs.getInstance().setCarStatusCollectionTime(collectTime);
            LogUtil.recordFileDelete("点击刷新采集时间和存储时间不同:" + collectTime + "/" + storeTime);
            String oringe = carStatus.getVehicleInfo().getChargingFlag();
            LogUtil.recordFileDelete("点击刷新采集时间和存储oringe:" + oringe);
            if (TextUtils.equals("1", oringe)) {
                ChargePrefs.getInstance().setChargeFlag("00");
            } else {
                ChargePrefs.getInstance().setChargeFlag("01");
            }
        } else {
            LogUtil.recordFileDelete("点击刷新采集时间和存储时间相同:" + collectTime + "/" + storeTime);
            if (TextUtils.equals("00", ChargePrefs.getInstance().getChargeFlag())) {
                carStatus.getVehicleInfo().setChargingFlag("1");
            } else {
                carStatus.getVehicleInfo().setChargingFlag("0");
            }
        }
    }

    private void showMileage(String mileage) {
        // A null or empty mileage counts as "0". The float is truncated, and only the last three
        // digits are shown, so "1253.7" becomes 1253 and shows 2, 5, 3.
        mileage = mileage == null || "".equals(mileage) ? "0" : mileage;
        int mile = (int) Float.parseFloat(mileage);
        hundredsDigit = mile / 100 % 10;
        tensDigit = mile % 100 / 10;
        onesDigit = mile % 10;
        // Each target digit becomes an offset in 0 to 9 from the digit the wheel shows now. For
        // example, a target of 5 with the wheel at 8 gives 5 - 8 = -3, and adding 10 gives 7.
        hundredsDigit = hundredsDigit - mileageHundredsWheel.getCurrentItem();
        if (hundredsDigit < 0) {
            hundredsDigit = 10 + hundredsDigit;
        }
        tensDigit = tensDigit - mileageTensWheel.getCurrentItem();
        if (tensDigit < 0) {
            tensDigit = 10 + tensDigit;
        }
        onesDigit = onesDigit - mileageOnesWheel.getCurrentItem();
        if (onesDigit < 0) {
            onesDigit = 10 + onesDigit;
        }
        // A one-shot Timer posts message 1 immediately and cancels itself inside its first run, so
        // the scroll itself runs through mileageHandler.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mileageHandler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 0, 500);

    }

    /**
     * The digit lookups assume a level from 0 to 999. A negative level or one of 1000 or more
     * indexes past the digit tables. Alarm styling (white digits, red bar) applies only when not
     * charging (MainActivity.charging false).
     */
    private void updateBatteryLevel(int batteryLevel, boolean alarming) {
        // In the alarm path, the hundreds digit is hidden. Levels above 10 show two white digits
        // with the green percent sign, while lower levels show the white percent sign and no tens
        // digit.
        if (alarming && MainActivity.charging == false) {
            hundredsDigitIcon.setVisibility(View.GONE);
            onesDigitIcon.setVisibility(View.VISIBLE);

            if (batteryLevel > 10) {
                percentIcon.setBackgroundResource(R.drawable.green_percent);

                tensDigitIcon.setVisibility(View.VISIBLE);
                tensDigitIcon.setBackgroundResource(whiteDigits[batteryLevel % 100 / 10]);
                onesDigitIcon.setBackgroundResource(whiteDigits[batteryLevel % 10]);
            } else {
                percentIcon.setBackgroundResource(R.drawable.white_percent);
                tensDigitIcon.setVisibility(View.GONE);
                onesDigitIcon.setBackgroundResource(whiteDigits[batteryLevel % 10]);
            }
            greenBarLayout.setVisibility(View.GONE);
            redBarLayout.setVisibility(View.VISIBLE);
            int maxWidth = displayMetrics.widthPixels - (int) (106 * (displayMetrics.density));
            LayoutParams redbarParam = redMainBar.getLayoutParams();
            // Bar width scales with the level. For example, a maxWidth of 508 at level 56 gives
            // 508 * 56 / 100 = 284 px, using integer division.
            redbarParam.width = maxWidth * batteryLevel / 100;
            redMainBar.setLayoutParams(redbarParam);

        } else {
            tensDigitIcon.setVisibility(View.VISIBLE);
            onesDigitIcon.setVisibility(View.VISIBLE);
            // Outside the alarm path, 100 and above show three green digits, 11 to 99 show two
            // green digits, exactly 10 shows white "10", and below 10 shows a single white digit.
            if (batteryLevel >= 100) {
                hundredsDigitIcon.setVisibility(View.VISIBLE);
                percentIcon.setBackgroundResource(R.drawable.green_percent);
                hundredsDigitIcon.setBackgroundResource(greenDigits[batteryLevel / 100]);
                tensDigitIcon.setBackgroundResource(greenDigits[batteryLevel % 100 / 10]);
                onesDigitIcon.setBackgroundResource(greenDigits[batteryLevel % 10]);
            } else if (batteryLevel > 10) {
                hundredsDigitIcon.setVisibility(View.GONE);
                percentIcon.setBackgroundResource(R.drawable.green_percent);
                tensDigitIcon.setBackgroundResource(greenDigits[batteryLevel / 10]);
                onesDigitIcon.setBackgroundResource(greenDigits[batteryLevel % 10]);
            } else if (batteryLevel == 10) {
                hundredsDigitIcon.setVisibility(View.GONE);
                percentIcon.setBackgroundResource(R.drawable.white_percent);
                tensDigitIcon.setBackgroundResource(whiteDigits[batteryLevel / 10]);
                onesDigitIcon.setBackgroundResource(whiteDigits[batteryLevel % 10]);
            } else {
                percentIcon.setBackgroundResource(R.drawable.white_percent);
                hundredsDigitIcon.setVisibility(View.GONE);
                tensDigitIcon.setVisibility(View.GONE);
                onesDigitIcon.setBackgroundResource(whiteDigits[batteryLevel % 10]);
            }
            // The green bar is used above 10 and the red bar at 10 or below, with the same width
            // formula as the alarm path.
            if (batteryLevel > 10) {
                int maxWidth = displayMetrics.widthPixels - (int) (106 * (displayMetrics.density));
                LayoutParams greenbarParam = greenMainBar.getLayoutParams();
                greenbarParam.width = maxWidth * batteryLevel / 100;
                greenMainBar.setLayoutParams(greenbarParam);
                greenBarLayout.setVisibility(View.VISIBLE);
                redBarLayout.setVisibility(View.GONE);
            } else {
                greenBarLayout.setVisibility(View.GONE);
                redBarLayout.setVisibility(View.VISIBLE);
                int maxWidth = displayMetrics.widthPixels - (int) (106 * (displayMetrics.density));
                LayoutParams greenbarParam = redMainBar.getLayoutParams();
                greenbarParam.width = maxWidth * batteryLevel / 100;
                redMainBar.setLayoutParams(greenbarParam);
            }
        }
        // A level of 0 hides both bars, overriding the choice made above in either path.
        if (batteryLevel == 0) {
            greenBarLayout.setVisibility(View.GONE);
            redBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toasts go through the ToastDialogHelper created in onCreate, so this must not be called
     * before onCreate has run.
     */
    private void showToast(String message) {
        toastHelper.showToast(message);
    }
}
