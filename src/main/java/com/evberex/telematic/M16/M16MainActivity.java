/*
 * Hosts the main screen for one vehicle model: five tab screens in a TabHost, a side menu that
 * slides in from the right, two full-screen overlays (a wait overlay and a reminder overlay), and
 * one vehicle-control poll shared by the child screens. Child screens turn the poll on and off
 * through the start and stop methods. Each poll tick sends a request, and responseCallback parses
 * the JSON reply by request id and posts a message to handler, which does all UI work on the main
 * thread. The handler forwards the latest poll result to whichever cached child activities exist
 * and whose flags are set, and it updates the charge state kept in MainActivity's static fields.
 * onCreate also starts one diagnosis request and one app-version check, whose replies drive the
 * warning icon and the update dialog.
 */
package com.evberex.telematic.M16;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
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
import com.google.gson.Gson;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * onCreate looks up views right after super.onCreate, so the layout returned by getLayoutId must
 * already be the content view by then.
 */
public class M16MainActivity
extends BaseActivity {
    /**
     * Both intervals are stored in milliseconds: the intent gives seconds, and each is multiplied
     * by 1000, so the defaults become 600 * 1000 = 600000 and 20 * 1000 = 20000.
     */
    public static int pollInterval;
    public static int controlPollInterval;
    public static boolean isRefreshing;
    public static int refreshType;
    public static int refreshCount;
    public static Date lastRefreshTime;
    /**
     * Child tab activities are cached the first time their tab becomes current; home is cached in
     * initTabs. Until a screen has been cached its reference is null, and the handler skips
     * forwarding poll results to it.
     */
    private ControlActivity controlActivity;
    private ChargeActivity chargeActivity;
    private M16HomeActivity homeActivity;
    private StatusActivity statusActivity;
    private DisplayMetrics displayMetrics;
    private RelativeLayout mainLayout;
    private RelativeLayout shelterLayout;
    private RelativeLayout userInfoLayout;
    private ImageView userInfoIcon;
    private TextView userInfoText;
    private ImageView loginPasswordIcon;
    private TextView loginPasswordText;
    private ImageView securityPasswordIcon;
    private TextView securityPasswordText;
    private ImageView updateIcon;
    private TextView updateText;
    private ImageView logoutIcon;
    private TextView logoutText;
    private ImageView exitIcon;
    private TextView exitText;
    private TabHost tabHost;
    private TextView titleText;
    /**
     * Each tab icon has a normal and a pressed bitmap. The tab-change listener swaps between them,
     * and the control pair is reloaded whenever controlMode changes.
     */
    private Bitmap controlIcon;
    private Bitmap controlIconPressed;
    private Bitmap diagnosisIcon;
    private Bitmap diagnosisIconPressed;
    /**
     * Latest parsed poll reply. responseCallback writes it and handler case 0 reads it, so it
     * always holds the most recent response, even if that response failed.
     */
    private ResVehicleControlPoll controlPoll;
    private Button leftButton;
    private ImageView payIcon;
    private TextView payText;
    private String savedVin;
    private String iccid;
    private Bitmap homeIcon;
    private Bitmap homeIconPressed;
    private Bitmap statusIcon;
    private Bitmap statusIconPressed;
    private Bitmap chargeIcon;
    private Bitmap chargeIconPressed;
    /**
     * Both overlays are added above the layout in onCreate and swallow every touch while visible;
     * waitTimer limits how long the wait overlay stays up.
     */
    private View remindView;
    private View waitView;
    private TextView waitMessage;
    private Timer waitTimer;
    private int screenWidth;
    private Timer slideTimer;
    private String username;
    private String email;
    private String vin;
    private String licenseNum;
    /**
     * At most one dialog is open at a time: each show method returns at once while this is
     * non-null. Every confirm, cancel and dismiss path sets it back to null.
     */
    private AlertDialog dialog;
    private ToastDialogHelper toastHelper;
    /**
     * Ids of the latest request of each kind. responseCallback compares incoming ids against them,
     * so a reply to an older request of the same kind matches nothing and is dropped.
     */
    private int versionRequestId;
    private int diagnosisRequestId;
    private int pollRequestId;
    private ResAppVersion appVersion;
    private DiagnosisResponse diagnosisResponse;
    private ImageView warningIcon;
    /**
     * pollTimer and pollTask are always created and dropped together by startPolling and
     * stopPolling.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Result code a child activity returns when the login has become invalid; onActivityResult
     * then sends the user back to the login screen.
     */
    private final int resultLoginInvalid = 100;
    private final int requestSettings = 200;
    /**
     * Request code used for both the user-info screen and the pay screen. A result of 10 under
     * this code carries a new email.
     */
    private final int requestUserInfo = 300;
    /**
     * The two password request codes are also passed as the "type" extra, which tells
     * ModifyPasswordActivity which password to change.
     */
    private final int requestLoginPassword = 1;
    private final int requestSecurityPassword = 2;
    /**
     * One flag per kind of consumer of the shared poll. The poll keeps running while any flag is
     * true, and stopPollingWhenIdle stops it only when all four are false.
     */
    private boolean controlPolling = false;
    private boolean statusPolling = false;
    private boolean chargePolling = false;
    private boolean appointmentPolling = false;
    /**
     * Zero until initMenu sets it to the menu's pixel width. The slide handler clamps margins to
     * this value, so the menu only works after initMenu has run.
     */
    private int menuWidth = 0;
    /**
     * Pixels moved per slide message. initMenu replaces the default with menuWidth / 50; for
     * example, a 500 px menu gives 10 px per step, so a full open or close takes 50 messages.
     */
    private int slideStep = 8;
    /**
     * Slide timer period in milliseconds, so nominally 50 steps take about 100 ms, although the
     * real pace depends on how fast the main thread handles the messages.
     */
    private final int slidePeriod = 2;
    /**
     * Suppresses the "already latest" toast for the automatic check in onCreate. Case 2 of the
     * handler clears it after the first reply, so later manual checks do show that toast.
     */
    private Boolean firstVersionCheck = true;
    /**
     * Either 1 or 2, toggled by leftButton. It picks the control tab's icon pair and its title
     * text.
     */
    private int controlMode = 1;
    /**
     * Indexed in TabHost order: 0 control, 1 home, 2 charge, 3 diagnosis, 4 status. tabTexts[1]
     * stays null because the home tab has no label, so every text access checks for null.
     */
    final RelativeLayout[] tabLayouts = new RelativeLayout[5];
    final ImageView[] tabIcons = new ImageView[5];
    final TextView[] tabTexts = new TextView[5];
    private SharedPreferences loginPrefs = null;
    // Moves the main page and the side menu one step per message; stops once either end is reached.
    private Handler slideHandler = new Handler() {

        // msg.what is the signed step in pixels; negative opens the menu and positive closes it.
        // Both layouts move by the same amount and are clamped to their end positions. For
        // example, with screenWidth 1080, menuWidth 503 and step -10, the main margin goes 0, -10,
        // ... -500 and then clamps to -503, while the menu goes from 1080 down to 577. Because of
        // the clamp the exact end value is always reached, so the stop checks below can match it.
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) M16MainActivity.this.mainLayout.getLayoutParams();
            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) M16MainActivity.this.userInfoLayout.getLayoutParams();
            // Closing clamps the main margin at 0 and the menu at screenWidth, just off the right
            // edge. Opening clamps them at -menuWidth and screenWidth - menuWidth.
            if (msg.what > 0) {
                mainParams.leftMargin = Math.min(mainParams.leftMargin + msg.what, 0);
                menuParams.leftMargin = Math.min(menuParams.leftMargin + msg.what, M16MainActivity.this.screenWidth);
            } else {
                mainParams.leftMargin = Math.max(mainParams.leftMargin + msg.what, -M16MainActivity.this.menuWidth);
                menuParams.leftMargin = Math.max(menuParams.leftMargin + msg.what, M16MainActivity.this.screenWidth - M16MainActivity.this.menuWidth);
            }
            M16MainActivity.this.mainLayout.setLayoutParams(mainParams);
            M16MainActivity.this.userInfoLayout.setLayoutParams(menuParams);
            // Fully closed: the shelter hides and the timer is cancelled, so no further step
            // messages are produced. Fully open: the shelter shows, covering the main page, and a
            // tap on it slides the menu shut.
            if (mainParams.leftMargin == 0) {
                M16MainActivity.this.shelterLayout.setVisibility(View.GONE);
                if (M16MainActivity.this.slideTimer != null) {
                    M16MainActivity.this.slideTimer.cancel();
                    M16MainActivity.this.slideTimer = null;
                }
            } else if (mainParams.leftMargin == -M16MainActivity.this.menuWidth) {
                M16MainActivity.this.shelterLayout.setVisibility(View.VISIBLE);
                if (M16MainActivity.this.slideTimer != null) {
                    M16MainActivity.this.slideTimer.cancel();
                    M16MainActivity.this.slideTimer = null;
                }
            }
        }
    };
    /**
     * Runs when a request finishes. It only parses and stores the reply and posts a message code
     * (0 poll, 1 diagnosis, 2 version), leaving all view changes to handler. An empty diagnosis
     * reply posts nothing, so the warning icon keeps its previous state.
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onResponse(int requestId, int code, byte[] data) {
            super.onResponse(requestId, code, data);
            // pollRequestId is overwritten on every timer tick, so only the reply to the most
            // recent poll request is routed here.
            if (requestId == M16MainActivity.this.pollRequestId) {
                Gson parser = new Gson();
                M16MainActivity.this.controlPoll = parser.fromJson(new String(data), ResVehicleControlPoll.class);
                M16MainActivity.this.handler.sendEmptyMessage(0);
            } else if (M16MainActivity.this.diagnosisRequestId == requestId) {
                if (data != null && data.length > 0) {
                    Gson parser = new Gson();
                    M16MainActivity.this.diagnosisResponse = parser.fromJson(new String(data), DiagnosisResponse.class);
                    M16MainActivity.this.handler.sendEmptyMessage(1);
                }
            } else if (requestId == M16MainActivity.this.versionRequestId) {
                Gson parser = new Gson();
                M16MainActivity.this.appVersion = parser.fromJson(new String(data), ResAppVersion.class);
                M16MainActivity.this.handler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Message codes: -1 shows a failure toast, 0 handles a poll reply, 1 a diagnosis reply, 2 a
     * version reply, and 10 is the wait-overlay timeout posted by waitTimer.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 10) {
                switch (what) {
                    case -1:
                        // While MainActivity.appContext is set, toasts go through it, which
                        // requires it to be a WaitActivity for the cast to hold. Otherwise this
                        // activity's own toast helper is used. Every toast in this handler follows
                        // the same rule.
                        if (MainActivity.appContext != null) {
                            ((WaitActivity) MainActivity.appContext).showToast("\u6307\u4ee4\u6267\u884c\u5931\u8d25");
                            break;
                        }
                        M16MainActivity.this.showToast("\u6307\u4ee4\u6267\u884c\u5931\u8d25");
                        break;
                    case 0: {
                        // A poll counts as valid only with result code "0200" and a non-null
                        // instruction result. Any other reply skips the forwarding and falls
                        // through to the session check below.
                        if (M16MainActivity.this.controlPoll != null && M16MainActivity.this.controlPoll.getResultCode() != null
                                && M16MainActivity.this.controlPoll.getResultCode().equals("0200")
                                && M16MainActivity.this.controlPoll.getInsResult() != null) {
                            // The control and status screens get the result as message 2, but only
                            // while they have polling switched on and their activity has been
                            // cached.
                            if (M16MainActivity.this.controlPolling && M16MainActivity.this.controlActivity != null) {
                                M16MainActivity.this.controlActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                M16MainActivity.this.controlActivity.resultHandler.sendEmptyMessage(2);
                            }
                            if (M16MainActivity.this.statusPolling && M16MainActivity.this.statusActivity != null) {
                                M16MainActivity.this.statusActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                M16MainActivity.this.statusActivity.handler.sendEmptyMessage(2);
                            }
                            // MainActivity.chargeState 1 means a charge command is awaiting its
                            // outcome. The flag is saved to ChargePrefs before it is interpreted.
                            // Values "00" to "03" each post a screen-specific code and stop charge
                            // polling, while any other value leaves polling running until a later
                            // reply.
                            if (MainActivity.chargeState == 1
                                    && M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag() != null) {
                                ChargePrefs.getInstance()
                                        .setChargeFlag(M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag());
                                // "00": charge screen gets 210, home gets 411's sibling 410,
                                // charging becomes true and chargeStarting false. This is the only
                                // outcome that leaves MainActivity.chargeState unchanged.
                                if ("00".equals(M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).showToast("\u5145\u7535\u6210\u529f\u5f00\u542f");
                                    } else {
                                        M16MainActivity.this.showToast("\u5145\u7535\u6210\u529f\u5f00\u542f");
                                    }
                                    if (M16MainActivity.this.chargeActivity != null) {
                                        M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(210);
                                    }
                                    if (M16MainActivity.this.homeActivity != null) {
                                        M16MainActivity.this.homeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.homeActivity.mainHandler.sendEmptyMessage(410);
                                    }
                                    MainActivity.charging = true;
                                    MainActivity.chargeStarting = false;
                                    M16MainActivity.this.stopChargePolling();
                                } else if ("01".equals(M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).showToast("\u5145\u7535\u5df2\u5173\u95ed");
                                    } else {
                                        M16MainActivity.this.showToast("\u5145\u7535\u5df2\u5173\u95ed");
                                    }
                                    if (M16MainActivity.this.chargeActivity != null) {
                                        M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(211);
                                    }
                                    if (M16MainActivity.this.homeActivity != null) {
                                        M16MainActivity.this.homeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.homeActivity.mainHandler.sendEmptyMessage(411);
                                    }
                                    MainActivity.chargeState = 0;
                                    MainActivity.charging = false;
                                    M16MainActivity.this.stopChargePolling();
                                } else if ("02".equals(M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                                    if (MainActivity.chargeStarting
                                            && M16MainActivity.this.controlPoll.getInsResult().getMalFunctionCount() == 0) {
                                        if (MainActivity.appContext != null) {
                                            ((WaitActivity) MainActivity.appContext)
                                                    .showToast("\u5145\u7535\u6761\u4ef6\u4e0d\u6ee1\u8db3");
                                        } else {
                                            M16MainActivity.this.showToast("\u5145\u7535\u6761\u4ef6\u4e0d\u6ee1\u8db3");
                                        }
                                    } else if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext)
                                                .showToast("\u5145\u7535\u6761\u4ef6\u4e0d\u6ee1\u8db3");
                                    } else {
                                        M16MainActivity.this.showToast("\u5145\u7535\u6761\u4ef6\u4e0d\u6ee1\u8db3");
                                    }
                                    if (M16MainActivity.this.chargeActivity != null) {
                                        M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(212);
                                    }
                                    if (M16MainActivity.this.homeActivity != null) {
                                        M16MainActivity.this.homeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.homeActivity.mainHandler.sendEmptyMessage(412);
                                    }
                                    MainActivity.chargeState = 0;
                                    MainActivity.charging = false;
                                    M16MainActivity.this.stopChargePolling();
                                } else if ("03".equals(M16MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).showToast("\u5145\u7535\u5173\u95ed\u5931\u8d25");
                                    } else {
                                        M16MainActivity.this.showToast("\u5145\u7535\u5173\u95ed\u5931\u8d25");
                                    }
                                    if (M16MainActivity.this.chargeActivity != null) {
                                        M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                        M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(221);
                                    }
                                    MainActivity.chargeState = 0;
                                    M16MainActivity.this.stopChargePolling();
                                }
                            } else if (MainActivity.chargeState == 2
                                    && M16MainActivity.this.controlPoll.getInsResult().getApptTimeFlag() != null
                                    && "01".equals(M16MainActivity.this.controlPoll.getInsResult().getApptTimeFlag())) {
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).showToast("\u5145\u7535\u7cfb\u7edf\u6545\u969c");
                                } else {
                                    M16MainActivity.this.showToast("\u5145\u7535\u7cfb\u7edf\u6545\u969c");
                                }
                                if (M16MainActivity.this.chargeActivity != null) {
                                    M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                    M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(221);
                                }
                                if (M16MainActivity.this.homeActivity != null) {
                                    M16MainActivity.this.homeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                    M16MainActivity.this.homeActivity.mainHandler.sendEmptyMessage(421);
                                }
                                MainActivity.appointmentTime = null;
                                MainActivity.chargeState = 0;
                                M16MainActivity.this.stopAppointmentPolling();
                            }
                            // Every valid poll also sends the generic refresh codes 2 and 4 to the
                            // charge and home screens. When one of the outcome codes above was
                            // posted, it comes first in their message queue.
                            if (M16MainActivity.this.chargeActivity != null) {
                                M16MainActivity.this.chargeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                M16MainActivity.this.chargeActivity.handler.sendEmptyMessage(2);
                            }
                            if (M16MainActivity.this.homeActivity != null) {
                                M16MainActivity.this.homeActivity.vehicleControlPoll = M16MainActivity.this.controlPoll;
                                M16MainActivity.this.homeActivity.mainHandler.sendEmptyMessage(4);
                            }
                            break;
                        }
                        // Breaks when the poll is null, or when its code is non-null and differs
                        // from "0406". So the login screen follows for a "0406" code, and also for
                        // a non-null poll whose result code is null, because both sides of the
                        // test are then false.
                        if (M16MainActivity.this.controlPoll == null || M16MainActivity.this.controlPoll.getResultCode() != null
                                && !M16MainActivity.this.controlPoll.getResultCode().equals("0406")) {
                            break;
                        }
                        // Session expired: back to the login screen.
                        Intent intent = new Intent();
                        // The "info" extra carries the message the login screen shows. finish()
                        // removes this screen so back cannot return to it.
                        intent.setClass(M16MainActivity.this, LoginActivity.class);
                        intent.putExtra("info", "\u8d26\u53f7\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        M16MainActivity.this.startActivity(intent);
                        M16MainActivity.this.finish();
                        break;
                    }
                    case 1:
                        // Only a diagnosis reply with service type "801", code "0200" and a
                        // non-null diagnosis object is examined. The checks stop at the first
                        // module whose detail string is non-empty; returning skips the hide at the
                        // end of this case.
                        if (M16MainActivity.this.diagnosisResponse != null) {
                            String serviceType = M16MainActivity.this.diagnosisResponse.getServiceType();
                            String resultCode = M16MainActivity.this.diagnosisResponse.getResultCode();
                            if (serviceType != null && resultCode != null && "801".equals(serviceType)
                                    && "0200".equals(resultCode)) {
                                DiagnosisObj diagnosisObj = M16MainActivity.this.diagnosisResponse.getDiagnosisObj();
                                if (diagnosisObj != null) {
                                    // Any module reporting a fault shows the warning icon.
                                    if (diagnosisObj.getBMSDetail() != null && diagnosisObj.getBMSDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getRVMDetail() != null && diagnosisObj.getRVMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getEPSDetail() != null && diagnosisObj.getEPSDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getTCUDetail() != null && diagnosisObj.getTCUDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getEMSDetail() != null && diagnosisObj.getEMSDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getPEPSDetail() != null && diagnosisObj.getPEPSDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getABMDetail() != null && diagnosisObj.getABMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getESPDetail() != null && diagnosisObj.getESPDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getBCMDetail() != null && diagnosisObj.getBCMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getCLMDetail() != null && diagnosisObj.getCLMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getICMDetail() != null && diagnosisObj.getICMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getHCUDetail() != null && diagnosisObj.getHCUDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getRRMDetail() != null && diagnosisObj.getRRMDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getDCDCDetail() != null && diagnosisObj.getDCDCDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getIPUDetail() != null && diagnosisObj.getIPUDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getACM_HDetail() != null && diagnosisObj.getACM_HDetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    if (diagnosisObj.getIMMODetail() != null && diagnosisObj.getIMMODetail().length() > 0) {
                                        M16MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the reply was missing or invalid, or when every module's
                        // detail was null or empty, so the warning icon is hidden.
                        M16MainActivity.this.warningIcon.setVisibility(View.GONE);
                        break;
                    case 2: {
                        // Flag "1" offers the update, but showUpdateDialog does nothing while
                        // another dialog is open. A failed check always shows a toast, even at
                        // startup, while "already latest" waits until after the first check.
                        if (M16MainActivity.this.appVersion != null && "0200".equals(M16MainActivity.this.appVersion.getResultCode())) {
                            if ("1".equals(M16MainActivity.this.appVersion.getVersionFlag())) {
                                M16MainActivity.this.showUpdateDialog(M16MainActivity.this.appVersion.getNewVersion(),
                                        M16MainActivity.this.appVersion.getVersionRemark(),
                                        M16MainActivity.this.appVersion.getVersionUrl());
                            } else if (!M16MainActivity.this.firstVersionCheck) {
                                M16MainActivity.this.showToast("\u5f53\u524d\u7248\u672c\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff01");
                            }
                        } else {
                            M16MainActivity.this.showToast("\u7248\u672c\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff01");
                        }
                        M16MainActivity.this.firstVersionCheck = false;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Wait timeout reached.
                if (M16MainActivity.this.waitTimer != null) {
                    // The timer repeats every 60000 ms after its first run, so it is cancelled
                    // here to make sure the timeout message fires only once.
                    M16MainActivity.this.waitTimer.cancel();
                    M16MainActivity.this.waitTimer = null;
                }
                // The overlay may already have been hidden by hideWait, in which case there is
                // nothing to hide.
                if (M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.waitView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Resets MainActivity's static vehicle and charge fields so no state carries over from an
     * earlier session, then reads the user and interval extras. Views and overlays are set up
     * before the two startup requests are sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.toastHelper = new ToastDialogHelper(this);
        MainActivity.vehicleModel = "M16";
        MainActivity.charging = false;
        MainActivity.chargeStarting = false;
        MainActivity.batteryLevel = 0;
        MainActivity.chargeState = 0;
        MainActivity.appointmentTime = null;
        // Screen density from these metrics sizes the side menu in initMenu.
        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Intent intent = this.getIntent();
        this.username = intent.getStringExtra("username");
        this.email = intent.getStringExtra("email");
        this.vin = intent.getStringExtra("vin");
        this.licenseNum = intent.getStringExtra("licenseNum");
        pollInterval = intent.getIntExtra("pollInterval", 600) * 1000;
        controlPollInterval = intent.getIntExtra("controlPollInterval", 20) * 1000;
        this.titleText = (TextView) this.findViewById(R.id.tv_Title);
        this.warningIcon = (ImageView) this.findViewById(R.id.iv_warning);
        this.leftButton = (Button) this.findViewById(R.id.btn_left);
        // leftButton flips controlMode, reloads the control icon pair, renames the control tab and
        // title, and tells the control screen to switch panels if it has been cached. It shows the
        // pressed icon because the tab-change listener only refreshes icons when the tab changes.
        this.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggle between vehicle control and air conditioning control.
                if (M16MainActivity.this.controlMode == 1) {
                    M16MainActivity.this.controlMode = 2;
                } else {
                    M16MainActivity.this.controlMode = 1;
                }
                if (M16MainActivity.this.controlMode == 1) {
                    M16MainActivity.this.controlIcon = M16MainActivity.this.loadBitmap(M16MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon1);
                    M16MainActivity.this.controlIconPressed = M16MainActivity.this.loadBitmap(M16MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon_press1);
                } else {
                    M16MainActivity.this.controlIcon = M16MainActivity.this.loadBitmap(M16MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon7);
                    M16MainActivity.this.controlIconPressed = M16MainActivity.this.loadBitmap(M16MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon_press7);
                }
                if (M16MainActivity.this.controlMode == 1) {
                    M16MainActivity.this.titleText.setText("\u8f66\u8f86\u63a7\u5236");
                    M16MainActivity.this.tabTexts[0].setText("\u8f66\u8f86\u63a7\u5236");
                } else {
                    M16MainActivity.this.titleText.setText("\u7a7a\u8c03\u63a7\u5236");
                    M16MainActivity.this.tabTexts[0].setText("\u7a7a\u8c03\u63a7\u5236");
                }
                M16MainActivity.this.tabIcons[0].setImageBitmap(M16MainActivity.this.controlIconPressed);
                if (M16MainActivity.this.controlActivity != null) {
                    M16MainActivity.this.controlActivity.switchPanel(M16MainActivity.this.controlMode);
                }
            }
        });
        // onTouch returns true for every event, so while the overlay is visible, the views beneath
        // it receive no touches.
        this.remindView = this.getLayoutInflater().inflate(R.layout.remind, null);
        this.remindView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // addContentView layers the overlay above the activity's layout. It starts hidden and is
        // shown by onAirControlFinished.
        this.addContentView(this.remindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.remindView.setVisibility(View.GONE);
        // The wait overlay works the same way, blocking touches, and is controlled by showWait and
        // hideWait.
        this.waitView = this.getLayoutInflater().inflate(R.layout.wait, null);
        this.waitMessage = (TextView) this.waitView.findViewById(R.id.tv_wait_message);
        this.waitView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.addContentView(this.waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.waitView.setVisibility(View.GONE);
        this.initTabs();
        this.initMenu();
        // An update already found before this screen opened is offered straight away. Because the
        // dialog field is then set, the startup check below cannot open a second dialog while this
        // one is still open.
        if (intent.getStringExtra("newVersion") != null) {
            this.showUpdateDialog(intent.getStringExtra("newVersion"), intent.getStringExtra("versionRemark"),
                    intent.getStringExtra("versionUrl"));
        }
        // The returned ids are saved so responseCallback can tell the two replies apart.
        this.diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(this.responseCallback);
        this.versionRequestId = RequestManager.getInstance().checkAppVersion(this.responseCallback, UUID.randomUUID().toString(), "1");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates the five tabs. The order they are added in fixes the indexes used by tabLayouts,
     * tabIcons, tabTexts and the tab-change switch, so all of these must stay in step. Each bottom
     * bar item switches tabs by tag, and the tab-change listener restyles the bar and caches child
     * activities.
     */
    private void initTabs() {
        this.tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        if (this.controlMode == 1) {
            this.controlIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon1);
            this.controlIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press1);
        } else {
            this.controlIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon7);
            this.controlIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press7);
        }
        this.diagnosisIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon2);
        this.diagnosisIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press2);
        this.homeIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon3);
        this.homeIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press3);
        this.statusIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon4);
        this.statusIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press4);
        this.chargeIcon = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon5);
        this.chargeIconPressed = this.loadBitmap(this.getApplicationContext(), R.drawable.foot_nav_icon_press5);
        // Tab order: control, home, charge, diagnosis, status, which gives indexes 0 to 4.
        this.tabHost.addTab(this.tabHost.newTabSpec("control").setIndicator("control").setContent(new Intent(this, ControlActivity.class)));
        this.tabHost.addTab(this.tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, M16HomeActivity.class)));
        this.tabHost.addTab(this.tabHost.newTabSpec("charge").setIndicator("charge").setContent(new Intent(this, ChargeActivity.class)));
        // The diagnosis screen is the only tab that receives user extras.
        Intent diagnosisIntent = new Intent(this, TeleDiagnosisActivity.class);
        diagnosisIntent.putExtra("username", this.username);
        diagnosisIntent.putExtra("email", this.email);
        diagnosisIntent.putExtra("vin", this.vin);
        this.tabHost.addTab(this.tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(diagnosisIntent));
        this.tabHost.addTab(this.tabHost.newTabSpec("status").setIndicator("status").setContent(new Intent(this, StatusActivity.class)));
        // Home is the starting tab, so its icon starts pressed while the others start in their
        // normal state.
        this.tabHost.setCurrentTab(1);
        // The tab change listener is set further down, so the first home tab is kept here.
        this.homeActivity = (M16HomeActivity) getCurrentActivity();
        this.titleText.setText(this.username);
        this.tabLayouts[0] = (RelativeLayout) this.findViewById(R.id.rl_vehicleControl);
        this.tabIcons[0] = (ImageView) this.findViewById(R.id.iv_vehicleControl);
        this.tabTexts[0] = (TextView) this.findViewById(R.id.tv_vehicleControl);
        this.tabIcons[0].setImageBitmap(this.controlIcon);
        // The tag holds the tab index, which the touch listener below compares with the current
        // tab.
        this.tabLayouts[0].setTag(0);
        this.tabLayouts[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tab switching is ignored while the wait overlay is showing.
                if (!M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.tabHost.setCurrentTabByTag("control");
                }
            }
        });
        this.tabLayouts[1] = (RelativeLayout) this.findViewById(R.id.rl_home);
        this.tabIcons[1] = (ImageView) this.findViewById(R.id.iv_home);
        this.tabTexts[1] = null;
        this.tabIcons[1].setImageBitmap(this.homeIconPressed);
        this.tabLayouts[1].setTag(1);
        this.tabLayouts[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.tabHost.setCurrentTabByTag("home");
                }
            }
        });
        this.tabLayouts[2] = (RelativeLayout) this.findViewById(R.id.rl_chargeManagement);
        this.tabIcons[2] = (ImageView) this.findViewById(R.id.iv_chargeManagement);
        this.tabTexts[2] = (TextView) this.findViewById(R.id.tv_chargeManagement);
        this.tabIcons[2].setImageBitmap(this.chargeIcon);
        this.tabLayouts[2].setTag(2);
        this.tabLayouts[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.tabHost.setCurrentTabByTag("charge");
                }
            }
        });
        this.tabLayouts[3] = (RelativeLayout) this.findViewById(R.id.rl_remoteDiagnosisM16);
        this.tabIcons[3] = (ImageView) this.findViewById(R.id.iv_remoteDiagnosisM16);
        this.tabTexts[3] = (TextView) this.findViewById(R.id.tv_remoteDiagnosisM16);
        this.tabIcons[3].setImageBitmap(this.diagnosisIcon);
        this.tabLayouts[3].setTag(3);
        this.tabLayouts[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // After switching, the current activity is the diagnosis screen, and
                // startDiagnosis runs on every tap, even when that tab was already current.
                if (!M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.tabHost.setCurrentTabByTag("diagnosis");
                    ((TeleDiagnosisActivity) M16MainActivity.this.getCurrentActivity()).startDiagnosis();
                }
            }
        });
        this.tabLayouts[4] = (RelativeLayout) this.findViewById(R.id.rl_vehicleStatus);
        this.tabIcons[4] = (ImageView) this.findViewById(R.id.iv_vehicleStatus);
        this.tabTexts[4] = (TextView) this.findViewById(R.id.tv_vehicleStatus);
        this.tabIcons[4].setImageBitmap(this.statusIcon);
        this.tabLayouts[4].setTag(4);
        this.tabLayouts[4].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!M16MainActivity.this.isWaiting()) {
                    M16MainActivity.this.tabHost.setCurrentTabByTag("status");
                }
            }
        });
        // Touch feedback is skipped for the current tab so that its pressed background, set by the
        // tab-change listener, stays in place. Returning false lets the click listener still fire.
        for (int index = 0; index < this.tabLayouts.length; ++index) {
            this.tabLayouts[index].setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (M16MainActivity.this.tabHost.getCurrentTab() == (Integer) view.getTag()) {
                        return false;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundResource(R.drawable.foot_nav_press);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundResource(R.drawable.foot_nav);
                    }
                    return false;
                }
            });
        }
        final TabWidget tabWidget = this.tabHost.getTabWidget();
        // Restyles every tab on each change: the current tab gets the pressed background, white
        // text, pressed icon and its title, while all others are reset. getChildCount is 5 here,
        // matching the array lengths.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                for (int index = 0; index < tabWidget.getChildCount(); ++index) {
                    if (M16MainActivity.this.tabHost.getCurrentTab() == index) {
                        M16MainActivity.this.tabLayouts[index].setBackgroundResource(R.drawable.foot_nav_press);
                        if (M16MainActivity.this.tabTexts[index] != null) {
                            M16MainActivity.this.tabTexts[index].setTextColor(0xFFFFFFFF);
                        }
                        switch (index) {
                            case 0: {
                                // The first time this tab is current, getCurrentActivity returns
                                // its activity, which is kept so the handler can forward poll
                                // results to it.
                                if (M16MainActivity.this.controlActivity == null) {
                                    M16MainActivity.this.controlActivity = (ControlActivity) M16MainActivity.this.getCurrentActivity();
                                }
                                if (M16MainActivity.this.controlMode == 1) {
                                    M16MainActivity.this.titleText.setText("\u8f66\u8f86\u63a7\u5236");
                                    M16MainActivity.this.tabTexts[0].setText("\u8f66\u8f86\u63a7\u5236");
                                } else {
                                    M16MainActivity.this.titleText.setText("\u7a7a\u8c03\u63a7\u5236");
                                    M16MainActivity.this.tabTexts[0].setText("\u7a7a\u8c03\u63a7\u5236");
                                }
                                M16MainActivity.this.tabIcons[0].setImageBitmap(M16MainActivity.this.controlIconPressed);
                                M16MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            }
                            case 1: {
                                // homeActivity was already cached in initTabs, so this only fills
                                // it if that lookup failed.
                                if (M16MainActivity.this.homeActivity == null) {
                                    M16MainActivity.this.homeActivity = (M16HomeActivity) M16MainActivity.this.getCurrentActivity();
                                }
                                M16MainActivity.this.titleText.setText(M16MainActivity.this.username);
                                M16MainActivity.this.tabIcons[1].setImageBitmap(M16MainActivity.this.homeIconPressed);
                                M16MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            }
                            case 2: {
                                if (M16MainActivity.this.chargeActivity == null) {
                                    M16MainActivity.this.chargeActivity = (ChargeActivity) M16MainActivity.this.getCurrentActivity();
                                }
                                M16MainActivity.this.titleText.setText("\u5145\u7535\u7ba1\u7406");
                                M16MainActivity.this.tabIcons[2].setImageBitmap(M16MainActivity.this.chargeIconPressed);
                                M16MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            }
                            // The diagnosis screen is not cached, because no poll results are
                            // forwarded to it.
                            case 3: {
                                M16MainActivity.this.titleText.setText("\u8fdc\u7a0b\u8bca\u65ad");
                                M16MainActivity.this.tabIcons[3].setImageBitmap(M16MainActivity.this.diagnosisIconPressed);
                                M16MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            }
                            case 4: {
                                if (M16MainActivity.this.statusActivity == null) {
                                    M16MainActivity.this.statusActivity = (StatusActivity) M16MainActivity.this.getCurrentActivity();
                                }
                                M16MainActivity.this.titleText.setText("\u8f66\u8f86\u72b6\u51b5");
                                M16MainActivity.this.tabIcons[4].setImageBitmap(M16MainActivity.this.statusIconPressed);
                                M16MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // Inactive tabs get gray text where they have a label, plus their normal
                        // background and icon.
                        if (M16MainActivity.this.tabTexts[index] != null) {
                            M16MainActivity.this.tabTexts[index].setTextColor(0xFF5B5B5B);
                        }
                        M16MainActivity.this.tabLayouts[index].setBackgroundResource(R.drawable.foot_nav);
                        switch (index) {
                            case 0: {
                                M16MainActivity.this.tabIcons[0].setImageBitmap(M16MainActivity.this.controlIcon);
                                break;
                            }
                            case 1: {
                                M16MainActivity.this.tabIcons[1].setImageBitmap(M16MainActivity.this.homeIcon);
                                break;
                            }
                            case 2: {
                                M16MainActivity.this.tabIcons[2].setImageBitmap(M16MainActivity.this.chargeIcon);
                                break;
                            }
                            case 3: {
                                M16MainActivity.this.tabIcons[3].setImageBitmap(M16MainActivity.this.diagnosisIcon);
                                break;
                            }
                            case 4: {
                                M16MainActivity.this.tabIcons[4].setImageBitmap(M16MainActivity.this.statusIcon);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up the side menu. The main page is fixed to screen width and the 250dp menu sits at
     * leftMargin screenWidth, so sliding both by the same step keeps the menu attached to the main
     * page's right edge. Each item pairs a click action with touch feedback; the pay item shows
     * only when a VIN and ICCID are stored.
     */
    private void initMenu() {
        this.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.rl_main);
        this.shelterLayout = (RelativeLayout) this.findViewById(R.id.rl_main_shelter);
        this.userInfoLayout = (RelativeLayout) this.findViewById(R.id.rl_userInfor);
        ((TextView) this.findViewById(R.id.tv_userName)).setText(this.username);
        ((TextView) this.findViewById(R.id.tv_vehicleNum)).setText("\u724c\u7167/" + this.licenseNum);
        this.userInfoIcon = (ImageView) this.findViewById(R.id.iv_userInfor);
        this.userInfoText = (TextView) this.findViewById(R.id.tv_userInfor);
        RelativeLayout userInfoItem = (RelativeLayout) this.findViewById(R.id.rl_userInformation);
        // Opened with request code 300, so a result of 10 from the user-info screen updates the
        // stored email.
        userInfoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(M16MainActivity.this, UserInforActivity.class);
                intent.putExtra("username", M16MainActivity.this.username);
                intent.putExtra("email", M16MainActivity.this.email);
                intent.putExtra("vin", M16MainActivity.this.vin);
                M16MainActivity.this.startActivityForResult(intent, requestUserInfo);
            }
        });
        // Press feedback: green on ACTION_DOWN, gray on ACTION_UP. Returning false lets the click
        // listener run; the other menu items repeat this pattern.
        userInfoItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.userInfoIcon.setBackgroundResource(R.drawable.pop_green_icon1);
                    M16MainActivity.this.userInfoText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.userInfoIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
                    M16MainActivity.this.userInfoText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.loginPasswordIcon = (ImageView) this.findViewById(R.id.iv_changeLoginPassword);
        this.loginPasswordText = (TextView) this.findViewById(R.id.tv_changeLoginPassword);
        RelativeLayout loginPasswordItem = (RelativeLayout) this.findViewById(R.id.rl_changeLoginPassword);
        loginPasswordItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(M16MainActivity.this, ModifyPasswordActivity.class);
                // The same value is both the "type" extra and the request code, so the password
                // screen knows whether it is changing the login or the security password.
                intent.putExtra("type", requestLoginPassword);
                M16MainActivity.this.startActivityForResult(intent, requestLoginPassword);
            }
        });
        loginPasswordItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.loginPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon2);
                    M16MainActivity.this.loginPasswordText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.loginPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
                    M16MainActivity.this.loginPasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.securityPasswordIcon = (ImageView) this.findViewById(R.id.iv_changeSecurityPassword);
        this.securityPasswordText = (TextView) this.findViewById(R.id.tv_changeSecurityPassword);
        RelativeLayout securityPasswordItem = (RelativeLayout) this.findViewById(R.id.rl_changeSecurityPassword);
        securityPasswordItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(M16MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", requestSecurityPassword);
                M16MainActivity.this.startActivityForResult(intent, requestSecurityPassword);
            }
        });
        securityPasswordItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.securityPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon3);
                    M16MainActivity.this.securityPasswordText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.securityPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
                    M16MainActivity.this.securityPasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.updateIcon = (ImageView) this.findViewById(R.id.iv_updata);
        this.updateText = (TextView) this.findViewById(R.id.tv_updata);
        // The current version name is shown on the update item when RequestManager knows it.
        if (RequestManager.getInstance().getVersionName() != null) {
            this.updateText.setText("\u66f4\u65b0\uff08" + RequestManager.getInstance().getVersionName() + "\uff09");
        }
        RelativeLayout updateItem = (RelativeLayout) this.findViewById(R.id.rl_updata);
        // A manual check replaces versionRequestId. By this time firstVersionCheck is normally
        // false, so an up-to-date reply shows the "latest" toast.
        updateItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                M16MainActivity.this.versionRequestId = RequestManager.getInstance()
                        .checkAppVersion(M16MainActivity.this.responseCallback, UUID.randomUUID().toString(), "1");
            }
        });
        updateItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.updateIcon.setBackgroundResource(R.drawable.pop_green_icon4);
                    M16MainActivity.this.updateText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.updateIcon.setBackgroundResource(R.drawable.pop_gray_icon4);
                    M16MainActivity.this.updateText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.logoutIcon = (ImageView) this.findViewById(R.id.iv_logout);
        this.logoutText = (TextView) this.findViewById(R.id.tv_logout);
        RelativeLayout logoutItem = (RelativeLayout) this.findViewById(R.id.rl_logout);
        logoutItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                M16MainActivity.this.showLogoutDialog();
            }
        });
        logoutItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.logoutIcon.setBackgroundResource(R.drawable.pop_green_icon5);
                    M16MainActivity.this.logoutText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.logoutIcon.setBackgroundResource(R.drawable.pop_gray_icon5);
                    M16MainActivity.this.logoutText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.exitIcon = (ImageView) this.findViewById(R.id.iv_exit);
        this.exitText = (TextView) this.findViewById(R.id.tv_exit);
        RelativeLayout exitItem = (RelativeLayout) this.findViewById(R.id.rl_exit);
        exitItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                M16MainActivity.this.showExitDialog();
            }
        });
        exitItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.exitIcon.setBackgroundResource(R.drawable.pop_green_icon6);
                    M16MainActivity.this.exitText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.exitIcon.setBackgroundResource(R.drawable.pop_gray_icon6);
                    M16MainActivity.this.exitText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        // The main page is given exactly the screen width so it can be pushed off to the left
        // without shrinking.
        ViewGroup.LayoutParams mainParams = this.mainLayout.getLayoutParams();
        mainParams.width = this.screenWidth;
        this.mainLayout.setLayoutParams(mainParams);
        // The side menu is 250dp wide and starts just off the right edge of the screen.
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams((int) (this.displayMetrics.density * 250.0f), RelativeLayout.LayoutParams.MATCH_PARENT);
        menuParams.leftMargin = this.screenWidth;
        this.userInfoLayout.setLayoutParams(menuParams);
        this.menuWidth = menuParams.width;
        // For example, at density 2.0 the menu is 500 px wide and each step is 10 px.
        this.slideStep = this.menuWidth / 50;
        Button userButton = (Button) this.findViewById(R.id.btn_uers);
        userButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A margin of 0 or more means the menu is closed, so it opens with a negative
                // step; otherwise it closes.
                if (((RelativeLayout.LayoutParams) M16MainActivity.this.mainLayout.getLayoutParams()).leftMargin >= 0) {
                    M16MainActivity.this.slide(-M16MainActivity.this.slideStep);
                } else {
                    M16MainActivity.this.slide(M16MainActivity.this.slideStep);
                }
            }
        });
        userButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.button_more_press);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button_more);
                }
                return false;
            }
        });
        this.shelterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                M16MainActivity.this.slide(M16MainActivity.this.slideStep);
            }
        });
        // The pay item appears only when both the stored VIN and the ICCID are non-null and
        // non-empty.
        this.loginPrefs = this.getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
        this.savedVin = this.loginPrefs.getString("vin", null);
        this.iccid = this.loginPrefs.getString("iccid", null);
        ImageView payDivider = (ImageView) this.findViewById(R.id.view_pay);
        this.payIcon = (ImageView) this.findViewById(R.id.iv_pay);
        this.payText = (TextView) this.findViewById(R.id.tv_pay);
        RelativeLayout payItem = (RelativeLayout) this.findViewById(R.id.rl_pay);
        if (this.savedVin != null && !"".equals(this.savedVin) && this.iccid != null && !"".equals(this.iccid)) {
            payDivider.setVisibility(View.VISIBLE);
            payItem.setVisibility(View.VISIBLE);
        } else {
            payDivider.setVisibility(View.GONE);
            payItem.setVisibility(View.GONE);
        }
        // Each query value is passed through Uri.encode. Request code 300 is reused, so a result
        // of 10 from the pay screen would also update the email.
        payItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(M16MainActivity.this, PayActivity.class);
                intent.putExtra("URL", "https://m.pay.vehicle-service.example/product?iccid_input=" + Uri.encode(M16MainActivity.this.iccid)
                        + "&vin_code_input=" + Uri.encode(M16MainActivity.this.savedVin) + "&vmodel_input=1");
                M16MainActivity.this.startActivityForResult(intent, requestUserInfo);
            }
        });
        payItem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    M16MainActivity.this.payIcon.setBackgroundResource(R.drawable.pop_green_icon_pay);
                    M16MainActivity.this.payText.setTextColor(0xFF00EA1C);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    M16MainActivity.this.payIcon.setBackgroundResource(R.drawable.pop_gray_icon_pay);
                    M16MainActivity.this.payText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
    }

    /**
     * Decodes a raw drawable resource into a Bitmap using the purgeable and shareable options.
     */
    public Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    /**
     * "connectivity" is Context.CONNECTIVITY_SERVICE. With no active network the method returns
     * false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) this.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Shows the wait overlay with an empty message and restarts its timeout, replacing any earlier
     * timer. The delay is MainActivity.controlPollInterval * MainActivity.maxRetries + 30000 ms;
     * if those were 20000 and 3, the overlay would close itself after 90000 ms through handler
     * message 10.
     */
    public void showWait(int type) {
        this.waitView.setVisibility(View.VISIBLE);
        this.waitMessage.setText("");
        if (this.waitTimer != null) {
            this.waitTimer.cancel();
        }
        this.waitTimer = new Timer();
        // Hide the wait view once all control polls should have finished.
        this.waitTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                M16MainActivity.this.handler.sendEmptyMessage(10);
            }
        }, MainActivity.controlPollInterval * MainActivity.maxRetries + 30000, 60000L);
    }

    /**
     * The message is set after showWait, because showWait clears it.
     */
    public void showWait(int type, String message) {
        this.showWait(type);
        this.waitMessage.setText(message);
    }

    /**
     * Hides the overlay and cancels its timeout so message 10 cannot arrive later.
     */
    public void hideWait(int type) {
        this.waitView.setVisibility(View.GONE);
        if (this.waitTimer != null) {
            this.waitTimer.cancel();
            this.waitTimer = null;
        }
    }

    /**
     * Visibility of the wait overlay is the only wait state; tab clicks and the timeout both read
     * it.
     */
    public boolean isWaiting() {
        return this.waitView.getVisibility() == View.VISIBLE;
    }

    public void hideRemind() {
        this.remindView.setVisibility(View.GONE);
    }

    // 空调指令结束：显示提示遮罩层，确认即用同一控制密码再次开启空调
    public void onAirControlFinished() {
        // The overlay stays until one of the buttons wired by setRemindListener, or the back key,
        // hides it.
        this.remindView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the click handlers on both reminder buttons, so only the most recent listener is
     * called. Cancel always hides the overlay. Confirm without a network only shows a toast and
     * leaves the overlay up.
     */
    public void setRemindListener(final RemindListener listener) {
        ((Button) this.remindView.findViewById(R.id.btn_remindcancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onCancel();
                M16MainActivity.this.hideRemind();
            }
        });
        ((Button) this.remindView.findViewById(R.id.btn_remindconfirm)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!M16MainActivity.this.isNetworkConnected()) {
                    M16MainActivity.this.showToast("\u8bf7\u5f00\u542f\u7f51\u7edc\u540e\u518d\u8bd5");
                    return;
                }
                listener.onConfirm();
                M16MainActivity.this.hideRemind();
            }
        });
    }

    /**
     * Each start sets its flag and restarts the shared timer, so the first poll request goes out
     * immediately.
     */
    public void startControlPolling() {
        this.controlPolling = true;
        this.startPolling();
    }

    /**
     * Clearing this flag may stop the poll. If an appointment time is set, charge polling is
     * started so the poll keeps running.
     */
    public void stopControlPolling() {
        this.controlPolling = false;
        this.stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            this.startChargePolling();
        }
    }

    public void startStatusPolling() {
        this.statusPolling = true;
        this.startPolling();
    }

    /**
     * Same as stopControlPolling, for the status screen's flag.
     */
    public void stopStatusPolling() {
        this.statusPolling = false;
        this.stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            this.startChargePolling();
        }
    }

    public void startChargePolling() {
        this.chargePolling = true;
        this.startPolling();
    }

    /**
     * Called by the handler once a charge outcome arrives. The poll stops only if no other flag is
     * still set.
     */
    public void stopChargePolling() {
        this.chargePolling = false;
        this.stopPollingWhenIdle();
    }

    public void startAppointmentPolling() {
        this.appointmentPolling = true;
        this.startPolling();
    }

    public void stopAppointmentPolling() {
        this.appointmentPolling = false;
        this.stopPollingWhenIdle();
    }

    // The poll is shared: it stops only once no screen waits for it.
    private void stopPollingWhenIdle() {
        // For example, if control and charge polling are both on and control stops, the poll keeps
        // running for the charge screen.
        if (!this.controlPolling && !this.statusPolling && !this.chargePolling && !this.appointmentPolling) {
            this.stopPolling();
        }
    }

    /**
     * stopPolling always runs first, so a new Timer and TimerTask are created each time; a
     * cancelled TimerTask cannot be scheduled again. The first run has zero delay and the period
     * is MainActivity.controlPollInterval.
     */
    private void startPolling() {
        this.stopPolling();
        if (this.pollTimer == null) {
            this.pollTimer = new Timer();
        }
        if (this.pollTask == null) {
            this.pollTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer's thread and only sends the request; the reply comes back
                    // through responseCallback.
                    M16MainActivity.this.pollRequestId = RequestManager.getInstance().pollVehicleControl(M16MainActivity.this.responseCallback);
                }
            };
        }
        if (this.pollTimer != null && this.pollTask != null) {
            this.pollTimer.schedule(this.pollTask, 0L, MainActivity.controlPollInterval);
        }
    }

    /**
     * Cancelling and nulling both objects makes the next startPolling build fresh ones.
     */
    private void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
        if (this.pollTask != null) {
            this.pollTask.cancel();
            this.pollTask = null;
        }
    }

    /**
     * Replaces any running slide timer, so reversing direction mid-slide carries on from the
     * current margins. Each tick posts the step to slideHandler, which stops the timer once an end
     * is reached.
     */
    private void slide(final int step) {
        if (this.slideTimer != null) {
            this.slideTimer.cancel();
            this.slideTimer = null;
        }
        this.slideTimer = new Timer();
        this.slideTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                M16MainActivity.this.slideHandler.sendEmptyMessage(step);
            }
        }, 0L, slidePeriod);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child screen returning resultLoginInvalid sends the user to the login screen,
        // whatever request started it.
        if (resultCode == resultLoginInvalid) {
            this.showToast("\u8d26\u53f7\u767b\u9646\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginActivity.class);
            this.startActivity(loginIntent);
            this.finish();
            return;
        }
        // Result 10 on the user-info request carries the updated email. The intent must be
        // non-null in that case.
        if (requestCode == requestUserInfo && resultCode == 10) {
            this.email = intent.getStringExtra("email");
        }
    }

    private void showToast(String message) {
        this.toastHelper.showToast(message);
    }

    /**
     * Shows the update offer unless another dialog is open. The content view is set after show(),
     * once the dialog window exists. Confirm closes the dialog and hands the URL to AppUpdater.
     */
    private void showUpdateDialog(String version, String remark, final String url) {
        if (this.dialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout bodyView = new DialogRelativeLayout(this, "\u68c0\u6d4b\u5230\u5f53\u524d\u6709\u65b0\u7248\u672c " + version,
                "\u7acb\u5373\u66f4\u65b0", "\u4ee5\u540e\u518d\u8bf4", new DialogRelativeLayout.DialogListener() {

            @Override
            public void onConfirm() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                    new AppUpdater(M16MainActivity.this).startUpdate(url);
                }
            }

            @Override
            public void onCancel() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                }
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
        this.dialog.getWindow().setContentView(bodyView);
        // Clears the field when the dialog is cancelled in other ways, such as with the back key,
        // so later dialogs can open.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                M16MainActivity.this.dialog = null;
            }
        });
    }

    /**
     * Confirm ends the whole process with System.exit(0) instead of finishing only this activity.
     */
    private void showExitDialog() {
        if (this.dialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout bodyView = new DialogRelativeLayout(this, "\u786e\u5b9a\u8981\u9000\u51fa\u5417?",
                "\u786e \u5b9a", "\u53d6 \u6d88", new DialogRelativeLayout.DialogListener() {

            @Override
            public void onConfirm() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                    System.exit(0);
                }
            }

            @Override
            public void onCancel() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                }
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
        this.dialog.getWindow().setContentView(bodyView);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                M16MainActivity.this.dialog = null;
            }
        });
    }

    /**
     * Confirm removes only the username and password keys from the login preferences, so the
     * stored VIN and ICCID remain. commit() writes synchronously before the login screen opens.
     */
    private void showLogoutDialog() {
        if (this.dialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogRelativeLayout bodyView = new DialogRelativeLayout(this, "\u786e\u5b9a\u8981\u6ce8\u9500\u5417?",
                "\u786e \u5b9a", "\u53d6 \u6d88", new DialogRelativeLayout.DialogListener() {

            @Override
            public void onConfirm() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                    SharedPreferences.Editor editor = M16MainActivity.this.getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(M16MainActivity.this, LoginActivity.class);
                    M16MainActivity.this.startActivity(intent);
                    M16MainActivity.this.finish();
                }
            }

            @Override
            public void onCancel() {
                if (M16MainActivity.this.dialog != null) {
                    M16MainActivity.this.dialog.cancel();
                    M16MainActivity.this.dialog = null;
                }
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
        this.dialog.getWindow().setContentView(bodyView);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                M16MainActivity.this.dialog = null;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed. Only the first ACTION_DOWN acts, so a held or repeated key does
        // not trigger several actions.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the side menu, then the reminder, otherwise asks to exit.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (((RelativeLayout.LayoutParams) this.mainLayout.getLayoutParams()).leftMargin < 0) {
                    this.slide(this.slideStep);
                } else if (this.remindView.getVisibility() == View.VISIBLE) {
                    this.hideRemind();
                } else {
                    this.showExitDialog();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the appointment time and stops the shared poll so its timer does not keep sending
     * requests after this screen is gone. Any exception here is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            MainActivity.appointmentTime = null;
            this.stopPolling();
        }
        catch (Exception e) {
        }
    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.m16main;
    }

    /**
     * Callbacks for the reminder overlay's two buttons, wired by setRemindListener. The overlay
     * hides after either call, but only when confirm had a network connection.
     */
    public interface RemindListener {
        void onConfirm();

        void onCancel();
    }
}
