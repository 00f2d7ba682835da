/*
 * Hosts a five-tab vehicle screen (control, home, charge, diagnosis, status) with a bottom nav
 * bar, a slide-in account drawer, blocking wait and remind overlays, and app-update, exit and
 * logout dialogs. A single shared Timer polls vehicle control results. Child tabs switch it on and
 * off through paired start/stop calls, and it keeps running while any of four polling flags is
 * set. Network replies arrive in responseCallback, are parsed with Gson into fields, and are
 * passed to resultHandler so all view and state changes run on the main thread. resultHandler then
 * pushes each poll result into whichever child activities have been opened and updates the static
 * charge flags held on MainActivity.
 */
package com.evberex.telematic.S61;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evberex.telematic.AppUpdater;
import com.evberex.telematic.ChargeActivity;
import com.evberex.telematic.ControlActivity;
import com.evberex.telematic.DialogRelativeLayout;
import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.ModifyPasswordActivity;
import com.evberex.telematic.PayActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.TeleDiagnosisActivity;
import com.evberex.telematic.UserInforActivity;
import com.evberex.telematic.WaitActivity;
import com.evberex.telematic.base.activity.BaseActivity;
import com.evberex.telematic.bean.ResAppVersion;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.bean.diagnosis.DiagnosisObj;
import com.evberex.telematic.bean.diagnosis.DiagnosisResponse;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.session.ChargePrefs;
import com.evberex.telematic.session.LogUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class S61MainActivity extends BaseActivity {
    /**
     * Set in onCreate from the pollInterval extra, given in seconds and multiplied by 1000, so the
     * default 600 gives 600000 ms.
     */
    public static int pollIntervalMs;
    /**
     * Set from the controlPollInterval extra in the same way; the default 20 gives 20000 ms.
     */
    public static int controlPollIntervalMs;
    public static boolean refreshPending;
    public static int refreshCount;
    public static int refreshLimit;
    public static Date lastRefreshTime;
    private ToastDialogHelper toaster;
    /**
     * Child tab activities are captured the first time their tab becomes current (home right after
     * setup) and stay null until then, so resultHandler skips tabs that were never opened.
     */
    private ControlActivity controlActivity;
    private ChargeActivity chargeActivity;
    private S61HomeActivity homeActivity;
    private S61StatusActivity statusActivity;

    private DisplayMetrics displayMetrics;
    private RelativeLayout mainLayout;
    private RelativeLayout mainShelter;
    private RelativeLayout userInforLayout;
    private ImageView userInforIcon;
    private TextView userInforText;
    private ImageView changeLoginPasswordIcon;
    private TextView changeLoginPasswordText;
    private ImageView changeSecurityPasswordIcon;
    private TextView changeSecurityPasswordText;
    private ImageView updateIcon;
    private TextView updateText;
    private ImageView logoutIcon;
    private TextView logoutText;
    private TextView payText;
    private TextView exitText;
    private TabHost tabHost;
    private TextView titleText;
    private ImageView warningIcon;
    /**
     * Normal and pressed icon pairs; onTabChanged swaps each nav slot between them.
     */
    private Bitmap controlIcon;
    private Bitmap controlIconPress;
    private Bitmap diagnosisIcon;
    private Bitmap diagnosisIconPress;
    private Bitmap homeIcon;
    private Bitmap homeIconPress;
    private Bitmap statusIcon;
    private Bitmap statusIconPress;
    private Bitmap chargeIcon;
    private Bitmap chargeIconPress;
    /**
     * Last parsed poll reply; written by responseCallback and read by resultHandler case 0.
     */
    private ResVehicleControlPoll vehicleControlPoll;
    private Button leftButton;
    private ImageView exitIcon;
    private ImageView payIcon;
    /**
     * Read from the login preferences in initViews; the pay entry is shown only when this and
     * savedIccid are both non-empty.
     */
    private String savedVin;
    private String savedIccid;
    private View remindView;
    private View waitView;
    private TextView waitMessage;
    /**
     * Timeout for the wait overlay, restarted by showWaiting and cleared by hideWaiting or by
     * message 10.
     */
    private Timer waitTimer;
    private int screenWidth;
    /**
     * Drives the drawer animation; it is non-null only while a slide is running.
     */
    private Timer slideTimer;
    private String username;
    private String email;
    private String vin;
    private String licenseNum;
    /**
     * Single slot for the update, exit and logout dialogs. While it is non-null, any further show
     * request returns at once, so at most one of them is open.
     */
    private AlertDialog alertDialog;
    /**
     * Ids of the latest request of each kind; responseCallback compares incoming ids against them
     * to decide how to parse a reply. pollRequestId is replaced on every poll tick.
     */
    private int versionRequestId;
    private int diagnosisRequestId;
    private int pollRequestId;
    private ResAppVersion appVersion;
    private DiagnosisResponse diagnosisResponse;

    /**
     * Shared poll timer and task. Both are discarded on stop because a cancelled Timer or
     * TimerTask cannot be scheduled again.
     */
    private Timer pollTimer;
    private TimerTask pollTask;

    /**
     * Result code from any child screen that sends the user back to login in onActivityResult.
     */
    private final int resultLoginExpired = 100;
    private final int requestCodeA = 200;
    /**
     * Request code for both the user info and pay screens; a user info reply with result code 10
     * supplies a new email.
     */
    private final int userInfoRequestCode = 300;
    private final int tabHomeIndex = 1;
    private final int tabChargeIndex = 2;

    //Polling -----------------------------------------------------------------
    private boolean controlPolling = false;
    /**
     * Together with controlPolling, these flags record which callers still need the shared poll;
     * stopPollingWhenIdle stops the timer only when all four are false.
     */
    private boolean statusPolling = false;
    private boolean chargePolling = false;
    private boolean appointmentPolling = false;
    //Drawer ------------------------------------------------------------------
    private int drawerWidth = 0;
    /**
     * Pixels the drawer moves per tick; initViews replaces it with drawerWidth / 50.
     */
    private int slideStep = 8;
    private final int unusedLimit = 2;

    /**
     * True until the first version reply is handled, so the automatic check at startup stays
     * silent when the app is already current.
     */
    private Boolean firstVersionCheck = true;
    /**
     * Holds 1 or 2. The left button flips it, picks the matching control nav icons and label, and
     * passes it to ControlActivity.switchPanel.
     */
    private int controlMode = 1;
    /**
     * Indexed in tab order: 0 control, 1 home, 2 charge, 3 diagnosis, 4 status. Each layout's tag
     * holds its index, and onTabChanged uses the current tab number directly as an index. The home
     * slot has no label, so navLabels[1] stays null.
     */
    final RelativeLayout[] navLayouts = new RelativeLayout[5];
    final ImageView[] navIcons = new ImageView[5];
    final TextView[] navLabels = new TextView[5];

    private SharedPreferences loginPrefs = null;
    /**
     * Runs one animation step per message on the main thread. Message.what carries a signed pixel
     * offset: positive closes the drawer and negative opens it.
     */
    private Handler slideHandler = new Handler() {
        public void handleMessage(Message m) {
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            RelativeLayout.LayoutParams userInfoParams = (RelativeLayout.LayoutParams) userInforLayout.getLayoutParams();
            // Clamping makes both margins land exactly on their end positions. Example with
            // drawerWidth 500 and step 10: the main margin goes 0, -10, ..., -500 over 50 ticks,
            // while the drawer margin goes from screenWidth to screenWidth - 500.
            if (m.what > 0) {
                mainParams.leftMargin = Math.min(mainParams.leftMargin + m.what, 0);
                userInfoParams.leftMargin = Math.min(userInfoParams.leftMargin + m.what, screenWidth);
            } else {
                mainParams.leftMargin = Math.max(mainParams.leftMargin + m.what, -drawerWidth);
                userInfoParams.leftMargin = Math.max(userInfoParams.leftMargin + m.what, screenWidth - drawerWidth);
            }
            mainLayout.setLayoutParams(mainParams);
            userInforLayout.setLayoutParams(userInfoParams);
            // Reaching either end stops the timer. The shelter over the main content is shown only
            // while the drawer is fully open, so a tap on it can close the drawer.
            if (mainParams.leftMargin == 0) {
                mainShelter.setVisibility(View.GONE);
                if (slideTimer != null) {
                    slideTimer.cancel();
                    slideTimer = null;
                }
            } else if (mainParams.leftMargin == -drawerWidth) {
                mainShelter.setVisibility(View.VISIBLE);
                if (slideTimer != null) {
                    slideTimer.cancel();
                    slideTimer = null;
                }
            }
        }
    };

    /**
     * Called with each network reply. It matches the request id against the last id of each kind,
     * parses the JSON body into a field, and posts a what code to resultHandler (0 poll, 1
     * diagnosis, 2 version) so view work runs on the main thread.
     */
    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(int requestId, int code, byte[] data) {
            super.onResponse(requestId, code, data);
            // Only the most recent poll id can match, because each tick overwrites pollRequestId;
            // a reply that matches no id is dropped.
            if (requestId == pollRequestId) {
                //polling
                Gson gson = new Gson();
                vehicleControlPoll = gson.fromJson(new String(data), ResVehicleControlPoll.class);
                resultHandler.sendEmptyMessage(0);
            } else if (diagnosisRequestId == requestId) {
                //diagnosis
                if (data != null && data.length > 0) {
                    Gson gson = new Gson();
                    diagnosisResponse = gson.fromJson(new String(data), DiagnosisResponse.class);
                    resultHandler.sendEmptyMessage(1);
                }
            } else if (requestId == versionRequestId) {
                //version
                Gson gson = new Gson();
                appVersion = gson.fromJson(new String(data), ResAppVersion.class);
                resultHandler.sendEmptyMessage(2);
            }
        }
    };


    /**
     * Main-thread dispatcher for parsed replies and timeouts: 0 poll result, -1 command failure
     * toast, 10 wait overlay timeout, 1 diagnosis, 2 version check.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    // The log call reads through getInsResult, so it sits in try/catch. A null
                    // poll or InsResult only prints a stack trace, and the checks below still run.
                    try {
                        Log.e("-------", "预约执行--弹框-m_resVehicleControlPoll.getInsResult()\n" +
                                "                                .getChargeOpenFlag()==" +
                                vehicleControlPoll.getInsResult().getChargeOpenFlag() + "------------MainActivity.m_chargState=" + MainActivity.chargeState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a poll with result code "0200" and a non-null InsResult is acted on. A
                    // null code or "0406" goes to the login branch, and any other code is ignored.
                    if (vehicleControlPoll != null && vehicleControlPoll.getResultCode() != null &&
                            vehicleControlPoll.getResultCode().equals("0200") && vehicleControlPoll.getInsResult() != null) {
                        // The control and status tabs get the result only while their own polling
                        // flag is on, each through its handler with code 2.
                        if (controlPolling && controlActivity != null) {
                            controlActivity.vehicleControlPoll = vehicleControlPoll;
                            controlActivity.resultHandler.sendEmptyMessage(2);
                        }
                        if (statusPolling && statusActivity != null) {
                            statusActivity.vehicleControl = vehicleControlPoll;
                            statusActivity.handler.sendEmptyMessage(2);
                        }
                        Log.e("-------", "预约执行--弹框-111");
                        // chargeState 1 marks a pending charge switch command. ChargeOpenFlag is
                        // stored through ChargePrefs and selects one of four outcomes. Each
                        // outcome shows a toast, forwards the poll to the charge and home tabs
                        // with its own message code, updates the MainActivity charge statics, and
                        // stops charge polling.
                        if (MainActivity.chargeState == 1 && vehicleControlPoll.getInsResult().
                                getChargeOpenFlag() != null) {
                            ChargePrefs.getInstance().setChargeFlag(vehicleControlPoll.getInsResult().getChargeOpenFlag());
                            LogUtil.recordFileDelete("充电开关存储充电状态:" + vehicleControlPoll.getInsResult().getChargeOpenFlag());
                            Log.e("-------", "预约执行--弹框-222");
                            if ("00".equals(vehicleControlPoll.getInsResult().
                                    getChargeOpenFlag())) {//开启充电
                                Log.e("-------", "预约执行--弹框-333");
                                // Toasts go through MainActivity.appContext, cast to WaitActivity,
                                // when it is set, and through this screen's toaster otherwise; the
                                // same pattern repeats below.
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).
                                            showToast("充电成功开启");
                                } else {
                                    showToast("充电成功开启");
                                }
                                if (chargeActivity != null) {
                                    chargeActivity.vehicleControlPoll = vehicleControlPoll;
                                    chargeActivity.handler.sendEmptyMessage(210);
                                }
                                if (homeActivity != null) {
                                    homeActivity.vehicleControlPoll = vehicleControlPoll;
                                    homeActivity.responseHandler.sendEmptyMessage(410);
                                }
                                // Charging is confirmed, so the start-pending flag is cleared.
                                // Unlike the branches below, chargeState is not reset here.
                                MainActivity.charging = true;
                                MainActivity.chargeStarting = false;
                                Log.e("----m_yfsCharge-", "S61Main reqhandler 执行 00 " + MainActivity.charging);
                                // stopChargePolling stops the timer only if no other polling flag
                                // is still set.
                                stopChargePolling();
                            } else if ("01".equals(vehicleControlPoll.getInsResult().
                                    getChargeOpenFlag())) {//关闭充电
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).
                                            showToast("充电已关闭");
                                } else {
                                    showToast("充电已关闭");
                                }
                                if (chargeActivity != null) {
                                    chargeActivity.vehicleControlPoll = vehicleControlPoll;
                                    chargeActivity.handler.sendEmptyMessage(211);
                                }
                                if (homeActivity != null) {
                                    homeActivity.vehicleControlPoll = vehicleControlPoll;
                                    homeActivity.responseHandler.sendEmptyMessage(411);
                                }
                                // Resetting chargeState to 0 means later polls no longer enter
                                // this charge outcome block.
                                MainActivity.chargeState = 0;
                                MainActivity.charging = false;
                                Log.e("----m_yfsCharge-", "S61Main reqhandler 执行 01 " + MainActivity.charging);
                                stopChargePolling();
                            } else if ("02".equals(vehicleControlPoll.getInsResult().
                                    getChargeOpenFlag())) {//充电条件不满足
                                Log.e("-------", "预约执行--弹框-444");
                                if (MainActivity.chargeStarting && vehicleControlPoll.getInsResult().
                                        getMalFunctionCount() == 0) {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).
                                                showToast("充电条件不满足");
                                    } else {
                                        showToast("充电条件不满足");
                                    }
                                } else {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).
                                                showToast("充电条件不满足");
                                    } else {
                                        showToast("充电条件不满足");
                                    }
                                }
                                if (chargeActivity != null) {
                                    chargeActivity.vehicleControlPoll = vehicleControlPoll;
                                    chargeActivity.handler.sendEmptyMessage(212);
                                }
                                if (homeActivity != null) {
                                    homeActivity.vehicleControlPoll = vehicleControlPoll;
                                    homeActivity.responseHandler.sendEmptyMessage(412);
                                }
                                MainActivity.chargeState = 0;
                                MainActivity.charging = false;
                                Log.e("----m_yfsCharge-", "S61Main reqhandler 执行 02 " + MainActivity.charging);
                                stopChargePolling();
                            } else if ("03".equals(vehicleControlPoll.getInsResult().
                                    getChargeOpenFlag())) {//充电关闭失败
                                // Flag "03" sends code 221 to the charge tab only; the home tab
                                // and the charging flag are left unchanged.
                                Log.e("-------", "预约执行--弹框-555");
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).
                                            showToast("充电关闭失败");
                                } else {
                                    showToast("充电关闭失败");
                                }
                                if (chargeActivity != null) {
                                    chargeActivity.vehicleControlPoll = vehicleControlPoll;
                                    chargeActivity.handler.sendEmptyMessage(221);
                                }
                                MainActivity.chargeState = 0;
                                stopChargePolling();
                            }
                        } else if (MainActivity.chargeState == 2 && vehicleControlPoll.getInsResult().getApptTimeFlag() != null &&
                                "01".equals(vehicleControlPoll.getInsResult().getApptTimeFlag())) {//系统故障
                            // Reached only when no charge command is pending. With chargeState 2
                            // and ApptTimeFlag "01", the appointment is cleared, both tabs are
                            // notified with codes 221 and 421, and appointment polling stops.
                            Log.e("-------", "预约执行--弹框-666");
                            if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).
                                        showToast("充电系统故障");
                            } else {
                                showToast("充电系统故障");
                            }
                            if (chargeActivity != null) {
                                chargeActivity.vehicleControlPoll = vehicleControlPoll;
                                chargeActivity.handler.sendEmptyMessage(221);
                            }
                            if (homeActivity != null) {
                                homeActivity.vehicleControlPoll = vehicleControlPoll;
                                homeActivity.responseHandler.sendEmptyMessage(421);
                            }
                            // Clearing appointmentTime keeps stopControlPolling and
                            // stopStatusPolling from restarting charge polling for this
                            // appointment.
                            MainActivity.appointmentTime = null;
                            MainActivity.chargeState = 0;
                            stopAppointmentPolling();
                        }
                        // Every accepted poll also reaches the charge and home tabs with their
                        // general codes 2 and 4, after any outcome-specific message above.
                        if (chargeActivity != null) {
                            chargeActivity.vehicleControlPoll = vehicleControlPoll;
                            chargeActivity.handler.sendEmptyMessage(2);
                        }
                        if (homeActivity != null) {
                            homeActivity.vehicleControlPoll = vehicleControlPoll;
                            homeActivity.responseHandler.sendEmptyMessage(4);
                        }
                    } else if (vehicleControlPoll != null && (vehicleControlPoll.getResultCode() == null ||
                            (vehicleControlPoll.getResultCode().equals("0406")))) {
                        // The login screen receives an info extra holding the message to show.
                        // This screen then finishes, so back does not return to it.
                        Intent intent = new Intent();
                        intent.setClass(S61MainActivity.this, LoginActivity.class);
                        intent.putExtra("info", "账号登录失效，请重新登录！");
                        startActivity(intent);
                        finish();
                    }
                    break;

                case -1:
                    if (MainActivity.appContext != null) {
                        ((WaitActivity) MainActivity.appContext).
                                showToast("指令执行失败");
                    } else {
                        showToast("指令执行失败");
                    }
                    break;

                case 10:
                    // Wait timeout from showWaiting: the timer is cancelled so it does not fire
                    // again every 60 s, and the overlay is hidden if it is still up.
                    if (waitTimer != null) {
                        waitTimer.cancel();
                        waitTimer = null;
                    }
                    if (isWaiting()) {
                        waitView.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // The warning icon shows when a "801" service reply with code "0200" carries
                    // any non-empty subsystem detail string. Each match returns from
                    // handleMessage, so the GONE below is skipped. For example, an empty BMS
                    // detail with a non-empty EPS detail still shows the icon.
                    if (diagnosisResponse != null) {
                        String serviceType = diagnosisResponse.getServiceType();
                        String resultCode = diagnosisResponse.getResultCode();
                        if (serviceType != null && resultCode != null
                                && ("801".equals(serviceType) && "0200"
                                .equals(resultCode))) {
                            DiagnosisObj obj = diagnosisResponse.getDiagnosisObj();
                            if (obj != null) {
                                if (obj.getBMSDetail() != null && obj.getBMSDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getRVMDetail() != null && obj.getRVMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getEPSDetail() != null && obj.getEPSDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getTCUDetail() != null && obj.getTCUDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getEMSDetail() != null && obj.getEMSDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getPEPSDetail() != null && obj.getPEPSDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getABMDetail() != null && obj.getABMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getESPDetail() != null && obj.getESPDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getBCMDetail() != null && obj.getBCMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getCLMDetail() != null && obj.getCLMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getICMDetail() != null && obj.getICMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getHCUDetail() != null && obj.getHCUDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getRRMDetail() != null && obj.getRRMDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getDCDCDetail() != null && obj.getDCDCDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getIPUDetail() != null && obj.getIPUDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getACM_HDetail() != null && obj.getACM_HDetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                } else if (obj.getIMMODetail() != null && obj.getIMMODetail().length() > 0) {
                                    warningIcon.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the reply is missing or does not match, or when every detail is
                    // null or empty.
                    warningIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    // VersionFlag "1" offers the update. Otherwise the up-to-date toast appears
                    // only for checks after the first, which come from the drawer's update entry.
                    // Any reply without "0200" shows the failure toast.
                    if (appVersion != null && "0200".equals(appVersion.getResultCode())) {
                        if ("1".equals(appVersion.getVersionFlag())) {
                            showUpdateDialog(appVersion.getNewVersion(), appVersion.getVersionRemark(), appVersion.getVersionUrl());
                        } else if (!firstVersionCheck) {
                            showToast("当前版本已经是最新版本！");
                        }
                    } else {
                        showToast("版本信息获取失败！");
                    }
                    firstVersionCheck = false;
                    break;
            }
        }

    };

    /**
     * Resets the charge statics shared through MainActivity and reads account data and poll
     * intervals from the launching intent. It then builds the overlays, tabs and drawer, and fires
     * the diagnosis request and the version check. titleText is looked up before initTabs because
     * initTabs writes the user name into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toaster = new ToastDialogHelper(this);

        // These MainActivity statics are shared with the child tabs and resultHandler; resetting
        // them drops any charge or appointment state from a previous session.
        MainActivity.vehicleModel = "S61";
        MainActivity.charging = false;
        MainActivity.chargeStarting = false;

        MainActivity.batteryLevel = 0;
        MainActivity.chargeState = 0;
        MainActivity.appointmentTime = null;

        //获取屏幕分辨率
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        email = intent.getStringExtra("email");
        vin = intent.getStringExtra("vin");
        licenseNum = intent.getStringExtra("licenseNum");
        // Extras are given in seconds; for example, a missing pollInterval gives 600 * 1000 =
        // 600000 ms.
        pollIntervalMs = intent.getIntExtra("pollInterval", 600) * 1000;
        controlPollIntervalMs = intent.getIntExtra("controlPollInterval", 20) * 1000;
        titleText = (TextView) findViewById(R.id.tv_Title);

        warningIcon = (ImageView) findViewById(R.id.iv_warning);

        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips between mode 1 and 2 and reloads the two control icons for that mode. It
                // relabels the title and the control nav item, and tells the control tab to switch
                // panels if that tab has been opened.
                if (controlMode == 1) {
                    controlMode = 2;
                } else {
                    controlMode = 1;
                }
                if (controlMode == 1) {
                    controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
                    controlIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
                } else {
                    controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
                    controlIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
                }
                if (controlMode == 1) {
                    titleText.setText("车辆控制");
                    navLabels[0].setText("车辆控制");
                } else {
                    titleText.setText("空调控制");
                    navLabels[0].setText("空调控制");
                }
                navIcons[0].setImageBitmap(controlIconPress);
                if (controlActivity != null) {
                    controlActivity.switchPanel(controlMode);
                }
            }
        });

        // Both overlays are added over the whole content and consume every touch while visible, so
        // the tabs underneath cannot be used. Both start hidden.
        remindView = getLayoutInflater().inflate(R.layout.remind, null);
        remindView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        addContentView(remindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        remindView.setVisibility(View.GONE);

        waitView = getLayoutInflater().inflate(R.layout.wait, null);
        waitMessage = (TextView) waitView.findViewById(R.id.tv_wait_message);
        waitView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        addContentView(waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitView.setVisibility(View.GONE);

        initTabs();
        initViews();

        // A newer version reported by the launching screen is offered straight away. If that
        // dialog is still open when the version check below replies, the slot is taken and no
        // second dialog appears.
        if (intent.getStringExtra("newVersion") != null) {
            showUpdateDialog(intent.getStringExtra("newVersion"),
                    intent.getStringExtra("versionRemark"),
                    intent.getStringExtra("versionUrl"));
        }
        // Starts the diagnosis request at launch; its reply only sets the warning icon.
        diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(responseCallback);

        //检查软件版本升级
        versionRequestId = RequestManager.getInstance().checkAppVersion(responseCallback, UUID.randomUUID().toString(), "1");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Layout resource this screen supplies to BaseActivity.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_s61_main;
    }


    /**
     * Adds the five child tabs, loads the normal and pressed nav icons, selects home, and wires
     * the nav bar. Tabs must be added in the same order as the nav indices, because onTabChanged
     * maps the current tab number straight into navLayouts, navIcons and navLabels.
     */
    private void initTabs() {

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        if (controlMode == 1) {
            // Icons are decoded once here; the control pair is reloaded only when the left button
            // changes mode.
            controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
            controlIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
        } else {
            controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
            controlIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
        }
        diagnosisIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon2);
        diagnosisIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press2);
        homeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon3);
        homeIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press3);
        statusIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon4);
        statusIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press4);
        chargeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon5);
        chargeIconPress = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press5);

        TabSpec tabSpec;
        Intent intent;

        //车辆控制
        intent = new Intent(this, ControlActivity.class);
        tabSpec = tabHost.newTabSpec("control").setIndicator("control").setContent(intent);
        tabHost.addTab(tabSpec);

        //首页
        intent = new Intent(this, S61HomeActivity.class);
        tabSpec = tabHost.newTabSpec("home").setIndicator("home").setContent(intent);
        tabHost.addTab(tabSpec);

        //充电管理
        intent = new Intent(this, ChargeActivity.class);
        tabSpec = tabHost.newTabSpec("charge").setIndicator("charge").setContent(intent);
        tabHost.addTab(tabSpec);

        //远程诊断
        intent = new Intent(this, TeleDiagnosisActivity.class);
        // Only the diagnosis tab receives the account extras.
        intent.putExtra("username", username);
        intent.putExtra("email", email);
        intent.putExtra("vin", vin);
        tabSpec = tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(intent);
        tabHost.addTab(tabSpec);

        //车辆状况
        intent = new Intent(this, S61StatusActivity.class);
        tabSpec = tabHost.newTabSpec("status").setIndicator("status").setContent(intent);
        tabHost.addTab(tabSpec);

        tabHost.setCurrentTab(tabHomeIndex);
        // The tab change listener is set further down, so the first home tab is kept here.
        homeActivity = (S61HomeActivity) getCurrentActivity();

        titleText.setText(username);

        navLayouts[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
        navIcons[0] = (ImageView) findViewById(R.id.iv_vehicleControl);
        navLabels[0] = (TextView) findViewById(R.id.tv_vehicleControl);
        navIcons[0].setImageBitmap(controlIcon);
        navLayouts[0].setTag(0);
        navLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nav taps are ignored while the wait overlay is up.
                if (!isWaiting()) {
                    tabHost.setCurrentTabByTag("control");
                }
            }
        });

        navLayouts[1] = (RelativeLayout) findViewById(R.id.rl_home);
        navIcons[1] = (ImageView) findViewById(R.id.iv_home);
        navLabels[1] = null;
        // Home starts selected, so its pressed icon is set directly here rather than through
        // onTabChanged.
        navIcons[1].setImageBitmap(homeIconPress);
        navLayouts[1].setTag(1);
        navLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaiting()) {
                    tabHost.setCurrentTabByTag("home");
                }
            }
        });
        navLayouts[2] = (RelativeLayout) findViewById(R.id.rl_chargeManagement);
        navIcons[2] = (ImageView) findViewById(R.id.iv_chargeManagement);
        navLabels[2] = (TextView) findViewById(R.id.tv_chargeManagement);
        navIcons[2].setImageBitmap(chargeIcon);
        navLayouts[2].setTag(2);
        navLayouts[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaiting()) {
                    tabHost.setCurrentTabByTag("charge");
                }
            }
        });

        navLayouts[3] = (RelativeLayout) findViewById(R.id.rl_remoteDiagnosisM16);
        navIcons[3] = (ImageView) findViewById(R.id.iv_remoteDiagnosisM16);
        navLabels[3] = (TextView) findViewById(R.id.tv_remoteDiagnosisM16);
        navIcons[3].setImageBitmap(diagnosisIcon);
        navLayouts[3].setTag(3);
        navLayouts[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaiting()) {
                    // Tapping the diagnosis item starts a diagnosis every time, even when that tab
                    // is already current.
                    tabHost.setCurrentTabByTag("diagnosis");
                    ((TeleDiagnosisActivity) getCurrentActivity()).startDiagnosis();
                }
            }
        });
        navLayouts[4] = (RelativeLayout) findViewById(R.id.rl_vehicleStatus);
        navIcons[4] = (ImageView) findViewById(R.id.iv_vehicleStatus);
        navLabels[4] = (TextView) findViewById(R.id.tv_vehicleStatus);
        navIcons[4].setImageBitmap(statusIcon);
        navLayouts[4].setTag(4);
        navLayouts[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaiting()) {
                    tabHost.setCurrentTabByTag("status");
                }
            }
        });

        // Gives press feedback on nav items other than the current tab. Returning false lets the
        // click listener still run.
        for (int i = 0; i < navLayouts.length; i++) {
            navLayouts[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (tabHost.getCurrentTab() == (Integer) view.getTag()) {
                        return false;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundResource(R.drawable.foot_nav_press);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.setBackgroundResource(R.drawable.foot_nav);
                        }
                    }
                    return false;
                }
            });
        }
        final TabWidget tabWidget = tabHost.getTabWidget();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // Runs on every tab switch. The current slot gets the pressed background, a white
                // label and its pressed icon, while all other slots revert. A child activity is
                // captured the first time its tab is shown, and the left button is hidden on every
                // tab.
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (tabHost.getCurrentTab() == i) {
                        navLayouts[i].setBackgroundResource(R.drawable.foot_nav_press);
                        if (navLabels[i] != null) {
                            navLabels[i].setTextColor(Color.WHITE);
                        }
                        switch (i) {
                            case 0:
                                if (controlActivity == null) {
                                    controlActivity = (ControlActivity) getCurrentActivity();
                                }
                                if (controlMode == 1) {
                                    titleText.setText("车辆控制");
                                    navLabels[0].setText("车辆控制");
                                } else {
                                    titleText.setText("空调控制");
                                    navLabels[0].setText("空调控制");
                                }
                                navIcons[0].setImageBitmap(controlIconPress);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 1:
                                if (homeActivity == null) {
                                    homeActivity = (S61HomeActivity) getCurrentActivity();
                                }
                                titleText.setText(username);
                                navIcons[1].setImageBitmap(homeIconPress);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                if (chargeActivity == null) {
                                    chargeActivity = (ChargeActivity) getCurrentActivity();
                                }
                                titleText.setText("充电管理");
                                navIcons[2].setImageBitmap(chargeIconPress);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 3:
                                titleText.setText("远程诊断");
                                navIcons[3].setImageBitmap(diagnosisIconPress);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 4:
                                if (statusActivity == null) {
                                    statusActivity = (S61StatusActivity) getCurrentActivity();
                                }
                                titleText.setText("车辆状况");
                                navIcons[4].setImageBitmap(statusIconPress);
                                leftButton.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        if (navLabels[i] != null) {
                            navLabels[i].setTextColor(Color.parseColor("#5B5B5B"));
                        }
                        navLayouts[i].setBackgroundResource(R.drawable.foot_nav);
                        switch (i) {
                            case 0:
                                navIcons[0].setImageBitmap(controlIcon);
                                break;
                            case 1:
                                navIcons[1].setImageBitmap(homeIcon);
                                break;
                            case 2:
                                navIcons[2].setImageBitmap(chargeIcon);
                                break;
                            case 3:
                                navIcons[3].setImageBitmap(diagnosisIcon);
                                break;
                            case 4:
                                navIcons[4].setImageBitmap(statusIcon);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up the slide-in account drawer and its menu entries. The main content is fixed to
     * screen width, and the 250 dp drawer starts with leftMargin screenWidth, just past the right
     * edge. Sliding moves both margins together.
     */
    private void initViews() {

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        //侧边栏
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        mainShelter = (RelativeLayout) findViewById(R.id.rl_main_shelter);
        userInforLayout = (RelativeLayout) findViewById(R.id.rl_userInfor);

        TextView userName = (TextView) findViewById(R.id.tv_userName);
        userName.setText(username);
        TextView vehicleNum = (TextView) findViewById(R.id.tv_vehicleNum);
        vehicleNum.setText("牌照/" + licenseNum);

        userInforIcon = (ImageView) findViewById(R.id.iv_userInfor);
        userInforText = (TextView) findViewById(R.id.tv_userInfor);
        RelativeLayout userInformation = (RelativeLayout) findViewById(R.id.rl_userInformation);
        userInformation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S61MainActivity.this, UserInforActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("email", email);
                intent.putExtra("vin", vin);
                startActivityForResult(intent, userInfoRequestCode);
            }
        });
        // Menu entries share one pattern: green icon and text on press, gray on release, and false
        // returned so the click still fires.
        userInformation.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userInforIcon.setBackgroundResource(R.drawable.pop_green_icon1);
                    userInforText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    userInforIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
                    userInforText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
        changeLoginPasswordIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
        changeLoginPasswordText = (TextView) findViewById(R.id.tv_changeLoginPassword);
        RelativeLayout changeLoginPassword = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
        changeLoginPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S61MainActivity.this, ModifyPasswordActivity.class);
                // Types 1 and 2 open the password screen in its two modes with request codes 1 and
                // 2. Their results are handled only for the login-expired code.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });
        changeLoginPassword.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeLoginPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon2);
                    changeLoginPasswordText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    changeLoginPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
                    changeLoginPasswordText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
        changeSecurityPasswordIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
        changeSecurityPasswordText = (TextView) findViewById(R.id.tv_changeSecurityPassword);
        RelativeLayout changeSecurityPassword = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
        changeSecurityPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S61MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 2);
            }
        });
        changeSecurityPassword.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeSecurityPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon3);
                    changeSecurityPasswordText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    changeSecurityPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
                    changeSecurityPasswordText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
        updateIcon = (ImageView) findViewById(R.id.iv_updata);
        updateText = (TextView) findViewById(R.id.tv_updata);
        // The update entry shows the current version name when RequestManager has one.
        if (RequestManager.getInstance().getVersionName()!=null){
            updateText.setText("更新（"+RequestManager.getInstance().getVersionName()+"）");
        }
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
        // A manual check reuses versionRequestId. Because firstVersionCheck is false after the
        // first reply, an up-to-date answer now produces a toast.
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查软件版本升级
                versionRequestId = RequestManager.getInstance().checkAppVersion(responseCallback, UUID.randomUUID().toString(), "1");
            }
        });
        updateLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateIcon.setBackgroundResource(R.drawable.pop_green_icon4);
                    updateText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateIcon.setBackgroundResource(R.drawable.pop_gray_icon4);
                    updateText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
        logoutIcon = (ImageView) findViewById(R.id.iv_logout);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        RelativeLayout logout = (RelativeLayout) findViewById(R.id.rl_logout);
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        logout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    logoutIcon.setBackgroundResource(R.drawable.pop_green_icon5);
                    logoutText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    logoutIcon.setBackgroundResource(R.drawable.pop_gray_icon5);
                    logoutText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        exitText = (TextView) findViewById(R.id.tv_exit);
        RelativeLayout exit = (RelativeLayout) findViewById(R.id.rl_exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        exit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exitIcon.setBackgroundResource(R.drawable.pop_green_icon6);
                    exitText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    exitIcon.setBackgroundResource(R.drawable.pop_gray_icon6);
                    exitText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });

        ViewGroup.LayoutParams lp1 = mainLayout.getLayoutParams();
        lp1.width = screenWidth;
        mainLayout.setLayoutParams(lp1);

        // Example: at density 2 the drawer is 500 px wide, so slideStep is 500 / 50 = 10 px and a
        // full slide takes 50 ticks.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (250 * displayMetrics.density), RelativeLayout.LayoutParams.FILL_PARENT);
        lp2.leftMargin = screenWidth;
        userInforLayout.setLayoutParams(lp2);

        drawerWidth = lp2.width;
        slideStep = drawerWidth / 50;

        Button usersMore = (Button) findViewById(R.id.btn_uers);
        usersMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                // A margin of 0 or more means the drawer is closed, so the button opens it. Any
                // negative margin, including part way, closes it.
                if (mainParams.leftMargin >= 0) {
                    slideDrawer(-slideStep);
                } else {
                    slideDrawer(slideStep);
                }
            }
        });
        usersMore.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.button_more_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button_more);
                }
                return false;
            }
        });
        // The shelter is visible only while the drawer is fully open; tapping it slides the drawer
        // shut.
        mainShelter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slideDrawer(slideStep);
            }
        });

        // Logout clears username and password from this same preferences file.
        loginPrefs = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
        savedVin = loginPrefs.getString("vin", null);
        savedIccid = loginPrefs.getString("iccid", null);

        ImageView payDivider = (ImageView) findViewById(R.id.view_pay);
        payIcon = (ImageView) findViewById(R.id.iv_pay);
        payText = (TextView) findViewById(R.id.tv_pay);
        RelativeLayout payLayout = (RelativeLayout) findViewById(R.id.rl_pay);

        // Both stored values must be non-null and non-empty for the pay entry and its divider to
        // appear.
        if (savedVin != null && !"".equals(savedVin) && savedIccid != null && !"".equals(savedIccid)) {
            payDivider.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
        } else {
            payDivider.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
        }

        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //每个产品都要传vin iccid及车型
                Intent intent = new Intent();
                intent.setClass(S61MainActivity.this, PayActivity.class);
                // The pay page receives the ICCID and VIN URL-encoded, so reserved characters
                // cannot break the query, plus a fixed model value of 1.
                intent.putExtra("URL", "https://m.pay.example/product?iccid_input=" + Uri.encode(savedIccid)
                        + "&vin_code_input=" + Uri.encode(savedVin) + "&vmodel_input=" + 1);
                startActivityForResult(intent, userInfoRequestCode);
            }
        });
        payLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    payIcon.setBackgroundResource(R.drawable.pop_green_icon_pay);
                    payText.setTextColor(Color.parseColor("#00EA1C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    payIcon.setBackgroundResource(R.drawable.pop_gray_icon_pay);
                    payText.setTextColor(Color.parseColor("#656565"));
                }
                return false;
            }
        });
    }

    /**
     * Decodes a drawable resource as a Bitmap with purgeable options, which older platform
     * versions use to reclaim pixel memory. It returns null if decoding fails.
     */
    public Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Reports false when there is no active network; otherwise reports whether that network is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    /**
     * Shows the blocking wait overlay with an empty message and restarts its timeout. The timeout
     * first fires after controlPollInterval * maxRetries plus 30 s, then every 60 s. Each firing
     * posts message 10, which cancels the timer and hides the overlay. For example, with 20000 ms
     * and 3 retries, the overlay clears after 90 s.
     */
    public void showWaiting(int requestId) {
        waitView.setVisibility(View.VISIBLE);
        waitMessage.setText("");
        // Cancelling the previous timer keeps an older timeout from hiding an overlay shown by a
        // newer call.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessage(10);
            }
        }, MainActivity.controlPollInterval * MainActivity.maxRetries + 30 * 1000, 60 * 1000);
    }

    /**
     * The message is set after showWaiting, because showWaiting blanks it.
     */
    public void showWaitingMessage(int requestId, String message) {
        showWaiting(requestId);
        waitMessage.setText(message);
    }

    /**
     * Hides the overlay and drops the timeout so it cannot fire later.
     */
    public void hideWaiting(int requestId) {
        waitView.setVisibility(View.GONE);
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * The wait overlay's visibility is the only waiting state; the nav clicks check it.
     */
    public boolean isWaiting() {
        return waitView.getVisibility() == View.VISIBLE;
    }

    public void hideRemind() {
        remindView.setVisibility(View.GONE);
    }

    // 空调指令结束：显示提示遮罩层，确认即用同一控制密码再次开启空调
    public void onAirControlFinished() {
        // Only makes the overlay visible; its buttons act through the listener most recently
        // installed by showRemind.
        remindView.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the listener on the remind overlay's buttons without showing the overlay. Cancel
     * always calls onCancel and then hides. Confirm calls onConfirm and hides only when a network
     * is available; otherwise it shows a toast and the overlay stays up.
     */
    public void showRemind(final RemindListener listener) {
        Button cancel = (Button) remindView.findViewById(R.id.btn_remindcancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                hideRemind();
            }
        });

        Button confirm = (Button) remindView.findViewById(R.id.btn_remindconfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    listener.onConfirm();
                    hideRemind();
                } else {
                    showToast("请开启网络后再试");
                }
            }
        });

    }

    /**
     * Each start sets its flag and restarts the shared timer, so a new poll is sent at once.
     */
    public void startControlPolling() {
        controlPolling = true;
        startPolling();
    }

    public void stopControlPolling() {
        controlPolling = false;
        stopPollingWhenIdle();
        // After control polling ends, a pending charge appointment keeps the poll running through
        // the charge flag.
        if (MainActivity.appointmentTime != null) {
            startChargePolling();
        }
    }

    public void startStatusPolling() {
        statusPolling = true;
        startPolling();
    }

    public void stopStatusPolling() {
        statusPolling = false;
        stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            startChargePolling();
        }
    }

    public void startChargePolling() {
        chargePolling = true;
        startPolling();
    }

    /**
     * Unlike the control and status stops, this restarts nothing.
     */
    public void stopChargePolling() {
        chargePolling = false;
        stopPollingWhenIdle();
    }

    /**
     * Appointment polling has its own flag, so it survives stops by other callers.
     */
    public void startAppointmentPolling() {
        appointmentPolling = true;
        startPolling();
    }

    public void stopAppointmentPolling() {
        appointmentPolling = false;
        stopPollingWhenIdle();
    }

    // The poll is shared: it stops only once no screen waits for it.
    private void stopPollingWhenIdle() {
        // Example: stopping control polling while chargePolling is still true leaves the timer
        // running.
        if (!controlPolling && !statusPolling && !chargePolling && !appointmentPolling) {
            stopPolling();
        }
    }

    /**
     * Always restarts from scratch: the old timer and task are cancelled and fresh ones built. The
     * task then runs at delay 0 and every MainActivity.controlPollInterval ms, and each run stores
     * the new request id in pollRequestId.
     */
    private void startPolling() {
        stopPolling();
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    pollRequestId = RequestManager.getInstance().pollVehicleControl(responseCallback);
                }
            };
        }
        if (pollTimer != null && pollTask != null) {
            pollTimer.schedule(pollTask, 0, MainActivity.controlPollInterval);
        }
    }

    /**
     * Both objects are nulled because a cancelled Timer or TimerTask throws if scheduled again.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Cancels any slide in progress, so reversing part way does not leave two timers fighting. It
     * then posts step to slideHandler every 2 ms until slideHandler stops the timer at an end
     * position.
     */
    private void slideDrawer(final int step) {
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }

        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                slideHandler.sendEmptyMessage(step);
            }
        }, 0, 2);
    }

    /**
     * Result code 100 from any child screen means the login expired: show a toast, open login and
     * finish. Otherwise only a user info result with code 10 is used, replacing the cached email
     * that later intents send.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == resultLoginExpired) {
            showToast("账号登陆失效，请重新登录！");
            Intent intent = new Intent();
            intent.setClass(S61MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (requestCode == userInfoRequestCode && resultCode == 10) {
            email = data.getStringExtra("email");
        }
    }

    /**
     * Clears the appointment and stops the shared poll, so the timer thread stops sending requests
     * once this screen is gone. Exceptions during this cleanup are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            MainActivity.appointmentTime = null;
            stopPolling();
        } catch (Exception e) {
        }
    }

    private void showToast(String message) {
        toaster.showToast(message);
    }

    /**
     * Offers an app update unless another dialog already holds the slot. Confirm closes the dialog
     * and hands url to AppUpdater; cancel or dismissal frees the slot.
     */
    private void showUpdateDialog(String version, String remark, final String url) {
        if (alertDialog != null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout layout = new DialogRelativeLayout(this,
                "检测到当前有新版本 " + version, "立即更新", "以后再说",
                new DialogRelativeLayout.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (alertDialog != null) {
                            alertDialog.cancel();
                            alertDialog = null;
                            new AppUpdater(S61MainActivity.this).startUpdate(url);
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
        // The custom layout is set after show because the dialog builds its default content when
        // shown, which would replace a layout set earlier.
        alertDialog.getWindow().setContentView(layout);
        // Dismissal by back or an outside tap goes through this listener, freeing the slot for the
        // next dialog.
        alertDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    /**
     * Confirm ends the whole process with System.exit(0), not just this activity.
     */
    private void showExitDialog() {
        if (alertDialog != null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout layout = new DialogRelativeLayout(this,
                "确定要退出吗?", "确 定", "取 消",
                new DialogRelativeLayout.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (alertDialog != null) {
                            alertDialog.cancel();
                            alertDialog = null;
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
        alertDialog.getWindow().setContentView(layout);
        alertDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    /**
     * Confirm removes the stored username and password with a synchronous commit before opening
     * login, so the login screen cannot read the old values. Other keys, such as vin and iccid,
     * are kept.
     */
    private void showLogoutDialog() {
        if (alertDialog != null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout layout = new DialogRelativeLayout(this,
                "确定要注销吗?", "确 定", "取 消",
                new DialogRelativeLayout.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (alertDialog != null) {
                            alertDialog.cancel();
                            alertDialog = null;

                            SharedPreferences user = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = user.edit();
                            editor.remove("username");
                            editor.remove("password");
                            editor.commit();

                            Intent i = new Intent();
                            i.setClass(S61MainActivity.this, LoginActivity.class);

                            startActivity(i);
                            finish();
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
        alertDialog.getWindow().setContentView(layout);
        alertDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back acts only on its first down event: it closes the drawer if open, else hides the
        // remind overlay, else asks to exit. Returning true for every back event means the default
        // back handling never finishes this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                if (mainParams.leftMargin < 0) {
                    slideDrawer(slideStep);
                } else if (remindView.getVisibility() == View.VISIBLE) {
                    hideRemind();
                } else {
                    showExitDialog();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Callback for the remind overlay's two buttons, installed through showRemind.
     */
    public interface RemindListener {
        void onConfirm();

        void onCancel();
    }
}
