/*
 * Runs the main vehicle screen: a five-tab TabHost of child activities (control, home, charge,
 * diagnosis, status), a slide-in user menu, wait and remind overlays, and one shared
 * vehicle-control poll that feeds the child pages. onCreate resets the charge globals on
 * MainActivity, builds the tabs and then the menu, and sends a diagnosis request and a version
 * check through RequestManager. Every reply comes back through serviceCallback, which matches it
 * by request id, parses it with Gson into a field and posts a message code to messageHandler.
 * messageHandler then updates this screen and forwards poll results to whichever child pages have
 * been created. Child pages switch the single poll Timer on and off through the enable and disable
 * methods, and it keeps running while any of the four flags is set. Timers never touch views
 * themselves; they post to animHandler or messageHandler so the view work runs on the main thread.
 */
package com.evberex.telematic.J60;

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
import android.util.Log;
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
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.base.activity.BaseActivity;
import com.evberex.telematic.bean.ResAppVersion;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.bean.diagnosis.DiagnosisObj;
import com.evberex.telematic.bean.diagnosis.DiagnosisResponse;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.session.ChargePrefs;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class J60MainActivity extends BaseActivity {
    /**
     * Public statics, so they are shared by every instance and readable from other screens;
     * onCreate overwrites both each time this screen is created.
     */
    public static int pollIntervalMs;
    public static int controlPollIntervalMs;

    public static boolean chargeOpenedFlag = false;
    public static int pendingCount;
    public static int lastSyncCode;
    public static Date lastSyncDate;

    /**
     * Child tab activities, captured by the tab change listener the first time each tab is shown
     * (home also right after the first setCurrentTab). They stay null until then, so every use in
     * messageHandler checks for null first.
     */
    private ControlActivity controlPage;
    private ChargeActivity chargePage;
    private J60HomeActivity homePage;

    private J60StatusActivity statusPage;
    /**
     * Filled in onCreate from the default display; its density turns the menu's 250 dp width into
     * pixels in initMainViews.
     */
    private DisplayMetrics displayMetrics;
    /**
     * mainLayout holds the tab content and is slid left by changing its leftMargin; shelterLayout
     * is the overlay shown while the menu is open; userInfoLayout is the menu panel, parked just
     * past the right edge.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout shelterLayout;
    private RelativeLayout userInfoLayout;
    private ImageView userInfoIcon;
    private TextView userInfoText;

    private ImageView changePasswordIcon;
    private TextView changePasswordText;
    private ImageView securityPasswordIcon;
    private TextView securityPasswordText;
    private ImageView updateIcon;
    private TextView updateText;
    private ImageView logoutIcon;
    private TextView logoutText;

    private TextView payText;
    private TextView exitText;
    private TabHost tabHost;
    private TextView titleText;
    /**
     * Normal and pressed icon pairs for each tab. The tab change listener swaps between them, and
     * the control pair is reloaded whenever tabMode changes.
     */
    private Bitmap controlIcon;
    private Bitmap controlIconPressed;
    private Bitmap diagnosisIcon;
    private Bitmap diagnosisIconPressed;
    private Bitmap homeIcon;
    private Bitmap homeIconPressed;
    private Bitmap statusIcon;
    private Bitmap statusIconPressed;
    private Bitmap chargeIcon;
    private Bitmap chargeIconPressed;
    /**
     * Latest parsed control-poll reply. serviceCallback writes it and messageHandler case 0 reads
     * it when it runs, handing the same object on to the child pages.
     */
    private ResVehicleControlPoll controlPoll;
    private Button leftButton;
    private ImageView exitIcon;
    private ImageView payIcon;
    /**
     * VIN and ICCID read from the login preferences. The pay row is shown only when both are
     * non-empty, and both are URI-encoded into the page the pay screen opens.
     */
    private String cachedVin;
    private String cachedIccid;
    /**
     * Full-screen overlays added over the content in onCreate; both swallow touches while visible,
     * so nothing below can be tapped.
     */
    private View remindView;
    private View waitView;
    private TextView waitMessageText;

    /**
     * Posts message 10 if a wait overlay stays up too long. It is replaced on every showWait and
     * cleared by hideWait or by the timeout handling itself.
     */
    private Timer waitTimeoutTimer;
    /**
     * Pixel sizes for the slide menu: screenWidth comes from the display and menuWidth from 250
     * dp. slideStep is the pixels moved per animation tick; initMainViews resets it to menuWidth /
     * 50, so a full slide takes about 50 ticks.
     */
    private int screenWidth;
    private int menuWidth;
    private int slideStep = 8;
    private final int unusedCount = 2;
    /**
     * Drives the slide animation by posting the step to animHandler every 2 ms; animHandler
     * cancels and nulls it once the menu reaches either end.
     */
    private Timer animTimer;
    /**
     * Account data from the starting intent, passed on to the diagnosis tab and the user info
     * screen. email is replaced when the user info screen returns result 10.
     */
    private String username;
    private String email;
    private String vin;
    private String licenseNum;

    /**
     * The one dialog slot shared by the update, exit and logout prompts. Each prompt opens only
     * while the slot is null, so at most one of them is ever on screen.
     */
    private AlertDialog alertDialog;
    private ToastDialogHelper toastHelper;
    /**
     * Ids returned by RequestManager for the latest request of each kind. serviceCallback compares
     * a reply's id against them to route it, and a reply whose id matches none of them is ignored.
     */
    private int updateRequestId;
    private int diagnosisRequestId;
    private int controlPollRequestId;

    /**
     * Parsed replies handed from serviceCallback to messageHandler cases 2 and 1.
     */
    private ResAppVersion appVersion;
    private DiagnosisResponse diagnosisResponse;
    /**
     * True until the first version reply is handled. This keeps the automatic check at start-up
     * silent when the app is current, while a later manual check from the menu shows a toast.
     */
    private Boolean firstVersionCheck = true;
    /**
     * Holds 1 or 2 and picks which icon pair, title and panel the control tab shows; leftButton
     * toggles it and passes it to ControlActivity.switchPanel.
     */
    private int tabMode = 1;
    /**
     * Indexed by tab position, which must match the addTab order in initTabs (0 control, 1 home, 2
     * charge, 3 diagnosis, 4 status); the tab change listener relies on that. tabTexts[1] stays
     * null because the home cell has no label.
     */
    final RelativeLayout[] tabLayouts = new RelativeLayout[5];
    final ImageView[] tabIcons = new ImageView[5];
    final TextView[] tabTexts = new TextView[5];
    /**
     * Login preferences; initMainViews reads the cached VIN and ICCID from them.
     */
    private SharedPreferences loginPrefs = null;
    /**
     * Runs on the main thread and applies one slide step per message, using msg.what as a signed
     * pixel delta: positive closes the menu, negative opens it. Both layouts move by the same
     * delta and are clamped, so the last step lands exactly on an end. For example, with menuWidth
     * 750 and step 15, fifty closing ticks take mainLayout from -750 to 0 and userInfoLayout from
     * screenWidth - 750 to screenWidth.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
            if (msg.what > 0) {
                mainParams.leftMargin = Math.min(mainParams.leftMargin + msg.what, 0);
                userParams.leftMargin = Math.min(userParams.leftMargin + msg.what, screenWidth);
            } else {
                mainParams.leftMargin = Math.max(mainParams.leftMargin + msg.what, -menuWidth);
                userParams.leftMargin = Math.max(userParams.leftMargin + msg.what, screenWidth - menuWidth);
            }

            mainLayout.setLayoutParams(mainParams);
            userInfoLayout.setLayoutParams(userParams);
            // Reaching either end stops the timer. At 0 the menu is closed and the shelter hidden;
            // at -menuWidth the menu is open and the shelter shown to catch taps outside it.
            if (mainParams.leftMargin == 0) {
                shelterLayout.setVisibility(View.GONE);
                if (animTimer != null) {
                    animTimer.cancel();
                    animTimer = null;
                }
            } else if (mainParams.leftMargin == -menuWidth) {
                shelterLayout.setVisibility(View.VISIBLE);
                if (animTimer != null) {
                    animTimer.cancel();
                    animTimer = null;
                }
            }
        }
    };

    /**
     * Passed to showRemind. onConfirm runs only while a network is connected, onCancel always
     * runs, and the overlay hides after either one.
     */
    public interface RemindCallback {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.toastHelper = new ToastDialogHelper(this);
        // Resets the shared charge state on MainActivity, so this screen starts with no charge
        // running or starting, battery level 0, chargeState 0 and no stored appointment.
        MainActivity.vehicleModel = "J60";
        MainActivity.charging = false;
        MainActivity.chargeStarting = false;
        MainActivity.batteryLevel = 0;
        MainActivity.chargeState = 0;
        MainActivity.appointmentTime = null;

        // Display metrics are read first because initMainViews uses the density to size the menu.
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Intent intent = getIntent();
        this.username = intent.getStringExtra("username");
        this.email = intent.getStringExtra("email");
        this.vin = intent.getStringExtra("vin");

        this.licenseNum = intent.getStringExtra("licenseNum");
        // The extras are in seconds and are stored as milliseconds. With no extras, pollIntervalMs
        // is 600 * 1000 = 600000 and controlPollIntervalMs is 20 * 1000 = 20000.
        pollIntervalMs = intent.getIntExtra("pollInterval", 600) * 1000;
        controlPollIntervalMs = intent.getIntExtra("controlPollInterval", 20) * 1000;
        // Looked up before initTabs, which writes the title, and before any diagnosis reply
        // arrives, since that reply toggles warningIcon.
        this.titleText = (TextView) findViewById(R.id.tv_Title);
        this.warningIcon = (ImageView) findViewById(R.id.iv_warning);
        this.leftButton = (Button) findViewById(R.id.btn_left);
        // Toggles tabMode between 1 and 2 and reloads the control tab's icon pair, title and label
        // to match, showing the pressed icon. ControlActivity is told about the new mode only if
        // it has already been created.
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (J60MainActivity.this.tabMode == 1) {
                    J60MainActivity.this.tabMode = 2;
                } else {
                    J60MainActivity.this.tabMode = 1;
                }
                if (J60MainActivity.this.tabMode == 1) {
                    J60MainActivity.this.controlIcon = J60MainActivity.this.loadBitmap(J60MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon1);
                    J60MainActivity.this.controlIconPressed = J60MainActivity.this.loadBitmap(J60MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon_press1);
                } else {
                    J60MainActivity.this.controlIcon = J60MainActivity.this.loadBitmap(J60MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon7);
                    J60MainActivity.this.controlIconPressed = J60MainActivity.this.loadBitmap(J60MainActivity.this.getApplicationContext(), R.drawable.foot_nav_icon_press7);
                }
                if (J60MainActivity.this.tabMode == 1) {
                    J60MainActivity.this.titleText.setText("车辆控制");
                    J60MainActivity.this.tabTexts[0].setText("车辆控制");
                } else {
                    J60MainActivity.this.titleText.setText("空调控制");
                    J60MainActivity.this.tabTexts[0].setText("空调控制");
                }
                J60MainActivity.this.tabIcons[0].setImageBitmap(J60MainActivity.this.controlIconPressed);
                // Skipped while the control tab has never been shown, since controlPage is
                // captured only at that point.
                if (J60MainActivity.this.controlPage != null) {
                    J60MainActivity.this.controlPage.switchPanel(J60MainActivity.this.tabMode);
                }
            }
        });
        // The remind overlay starts hidden; onAirControlFinished shows it and showRemind wires its
        // buttons.
        this.remindView = getLayoutInflater().inflate(R.layout.remind, null);
        // Consuming every touch keeps taps from reaching the tabs underneath while the overlay is
        // visible; once GONE it receives no touches at all.
        this.remindView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addContentView(this.remindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.remindView.setVisibility(View.GONE);
        this.waitView = getLayoutInflater().inflate(R.layout.wait, null);
        this.waitMessageText = (TextView) this.waitView.findViewById(R.id.tv_wait_message);
        this.waitView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Added after the remind overlay, so it is stacked above it; it stays hidden until
        // showWait.
        addContentView(this.waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.waitView.setVisibility(View.GONE);
        // initTabs must run after the overlays exist, because its click handlers call isWaiting.
        // It runs before initMainViews, and both read username, which is set above.
        initTabs();
        initMainViews();
        // A newer version passed in by the launching screen is offered at once. The version check
        // below may report it again, but showUpdateDialog does nothing while a dialog is open.
        if (intent.getStringExtra("newVersion") != null) {
            showUpdateDialog(intent.getStringExtra("newVersion"), intent.getStringExtra("versionRemark"), intent.getStringExtra("versionUrl"));
        }
        // Both requests reply through serviceCallback. Their ids are kept so the replies can be
        // told apart and routed to messageHandler cases 1 and 2.
        this.diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(this.serviceCallback);
        this.updateRequestId = RequestManager.getInstance().checkAppVersion(this.serviceCallback, UUID.randomUUID().toString(), "1");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads every tab icon, adds the five child activities to the TabHost in a fixed order, wires
     * the footer bar to switch tabs, and registers the listener that restyles the footer on each
     * tab change.
     */
    private void initTabs() {
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Picks the control icon pair for the current tabMode, the same choice the leftButton
        // handler makes.
        if (this.tabMode == 1) {
            this.controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
            this.controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
        } else {
            this.controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
            this.controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
        }
        this.diagnosisIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon2);
        this.diagnosisIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press2);
        this.homeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon3);
        this.homeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press3);
        this.statusIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon4);
        this.statusIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press4);
        this.chargeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon5);
        this.chargeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press5);
        // The add order sets each tab's index. The footer arrays and both switches in the tab
        // change listener use the same indexes, so a tab added, removed or reordered here must be
        // matched there.
        Intent controlIntent = new Intent(this, ControlActivity.class);
        this.tabHost.addTab(this.tabHost.newTabSpec("control").setIndicator("control").setContent(controlIntent));

        Intent homeIntent = new Intent(this, J60HomeActivity.class);
        this.tabHost.addTab(this.tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));
        Intent chargeIntent = new Intent(this, ChargeActivity.class);
        this.tabHost.addTab(this.tabHost.newTabSpec("charge").setIndicator("charge").setContent(chargeIntent));
        // Only the diagnosis tab gets the account extras, and they are fixed at this point; a
        // later email change is not passed through this intent.
        Intent diagnosisIntent = new Intent(this, TeleDiagnosisActivity.class);
        diagnosisIntent.putExtra("username", this.username);
        diagnosisIntent.putExtra("email", this.email);
        diagnosisIntent.putExtra("vin", this.vin);
        this.tabHost.addTab(this.tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(diagnosisIntent));
        Intent statusIntent = new Intent(this, J60StatusActivity.class);
        this.tabHost.addTab(this.tabHost.newTabSpec("status").setIndicator("status").setContent(statusIntent));
        this.tabHost.setCurrentTab(this.tabHomeIndex);
        // The tab change listener is set further down, so the first home tab is kept here.
        this.homePage = (J60HomeActivity) getCurrentActivity();
        this.titleText.setText(this.username);
        this.tabLayouts[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
        this.tabIcons[0] = (ImageView) findViewById(R.id.iv_vehicleControl);
        this.tabTexts[0] = (TextView) findViewById(R.id.tv_vehicleControl);
        this.tabIcons[0].setImageBitmap(this.controlIcon);
        this.tabLayouts[0].setTag(0);
        // Footer taps are ignored while the wait overlay is visible, so the tab cannot change
        // while a command is pending.
        this.tabLayouts[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!J60MainActivity.this.isWaiting()) {
                    J60MainActivity.this.tabHost.setCurrentTabByTag("control");
                }
            }
        });
        this.tabLayouts[1] = (RelativeLayout) findViewById(R.id.rl_home);
        this.tabIcons[1] = (ImageView) findViewById(R.id.iv_home);
        // The home cell has no label, so its text slot stays null and the listener skips text
        // colouring for it. It starts with the pressed icon because home is the first tab shown.
        this.tabTexts[1] = null;
        this.tabIcons[1].setImageBitmap(this.homeIconPressed);
        this.tabLayouts[1].setTag(1);
        this.tabLayouts[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!J60MainActivity.this.isWaiting()) {
                    J60MainActivity.this.tabHost.setCurrentTabByTag("home");
                }
            }
        });
        this.tabLayouts[2] = (RelativeLayout) findViewById(R.id.rl_chargeManagement);
        this.tabIcons[2] = (ImageView) findViewById(R.id.iv_chargeManagement);
        this.tabTexts[2] = (TextView) findViewById(R.id.tv_chargeManagement);
        this.tabIcons[2].setImageBitmap(this.chargeIcon);
        this.tabLayouts[2].setTag(2);
        this.tabLayouts[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!J60MainActivity.this.isWaiting()) {
                    J60MainActivity.this.tabHost.setCurrentTabByTag("charge");
                }
            }
        });
        this.tabLayouts[3] = (RelativeLayout) findViewById(R.id.rl_remoteDiagnosisM16);
        this.tabIcons[3] = (ImageView) findViewById(R.id.iv_remoteDiagnosisM16);
        this.tabTexts[3] = (TextView) findViewById(R.id.tv_remoteDiagnosisM16);
        this.tabIcons[3].setImageBitmap(this.diagnosisIcon);
        this.tabLayouts[3].setTag(3);
        // setCurrentTabByTag must come first, because it makes the diagnosis activity current.
        // Only then does the cast of getCurrentActivity get that page, so a diagnosis starts each
        // time the cell is tapped.
        this.tabLayouts[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!J60MainActivity.this.isWaiting()) {
                    J60MainActivity.this.tabHost.setCurrentTabByTag("diagnosis");
                    ((TeleDiagnosisActivity) J60MainActivity.this.getCurrentActivity()).startDiagnosis();
                }
            }
        });
        this.tabLayouts[4] = (RelativeLayout) findViewById(R.id.rl_vehicleStatus);
        this.tabIcons[4] = (ImageView) findViewById(R.id.iv_vehicleStatus);
        this.tabTexts[4] = (TextView) findViewById(R.id.tv_vehicleStatus);
        this.tabIcons[4].setImageBitmap(this.statusIcon);
        this.tabLayouts[4].setTag(4);
        this.tabLayouts[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!J60MainActivity.this.isWaiting()) {
                    J60MainActivity.this.tabHost.setCurrentTabByTag("status");
                }
            }
        });
        // Gives press feedback to footer cells that are not selected; the current cell keeps its
        // pressed background. Each cell's tag holds its tab index for the comparison, and
        // returning false lets the click listener still receive the tap.
        for (int i = 0; i < this.tabLayouts.length; i++) {
            this.tabLayouts[i].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (J60MainActivity.this.tabHost.getCurrentTab() == (Integer) view.getTag()) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundResource(R.drawable.foot_nav_press);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundResource(R.drawable.foot_nav);
                    }
                    return false;
                }
            });
        }
        final TabWidget tabWidget = this.tabHost.getTabWidget();
        // On every change each footer cell is restyled: the current one gets the pressed
        // background, white text and pressed icon, and the rest get the normal look. Child pages
        // are cached here because TabHost creates each one only when its tab is first shown, so
        // getCurrentActivity right after the change returns that tab's page.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (J60MainActivity.this.tabHost.getCurrentTab() == i) {
                        J60MainActivity.this.tabLayouts[i].setBackgroundResource(R.drawable.foot_nav_press);
                        if (J60MainActivity.this.tabTexts[i] != null) {
                            J60MainActivity.this.tabTexts[i].setTextColor(0xFFFFFFFF);
                        }
                        switch (i) {
                            case 0:
                                if (J60MainActivity.this.controlPage == null) {
                                    J60MainActivity.this.controlPage = (ControlActivity) J60MainActivity.this.getCurrentActivity();
                                }
                                if (J60MainActivity.this.tabMode == 1) {
                                    J60MainActivity.this.titleText.setText("车辆控制");
                                    J60MainActivity.this.tabTexts[0].setText("车辆控制");
                                } else {
                                    J60MainActivity.this.titleText.setText("空调控制");
                                    J60MainActivity.this.tabTexts[0].setText("空调控制");
                                }
                                J60MainActivity.this.tabIcons[0].setImageBitmap(J60MainActivity.this.controlIconPressed);
                                // Every case hides leftButton, so after any tab change the tabMode
                                // toggle is not on screen.
                                J60MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            case 1:
                                if (J60MainActivity.this.homePage == null) {
                                    J60MainActivity.this.homePage = (J60HomeActivity) J60MainActivity.this.getCurrentActivity();
                                }
                                J60MainActivity.this.titleText.setText(J60MainActivity.this.username);
                                J60MainActivity.this.tabIcons[1].setImageBitmap(J60MainActivity.this.homeIconPressed);
                                J60MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                if (J60MainActivity.this.chargePage == null) {
                                    J60MainActivity.this.chargePage = (ChargeActivity) J60MainActivity.this.getCurrentActivity();
                                }
                                J60MainActivity.this.titleText.setText("充电管理");
                                J60MainActivity.this.tabIcons[2].setImageBitmap(J60MainActivity.this.chargeIconPressed);
                                J60MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            // The diagnosis page is not cached here; it is reached only through
                            // getCurrentActivity in its footer click.
                            case 3:
                                J60MainActivity.this.titleText.setText("远程诊断");
                                J60MainActivity.this.tabIcons[3].setImageBitmap(J60MainActivity.this.diagnosisIconPressed);
                                J60MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            case 4:
                                if (J60MainActivity.this.statusPage == null) {
                                    J60MainActivity.this.statusPage = (J60StatusActivity) J60MainActivity.this.getCurrentActivity();
                                }
                                J60MainActivity.this.titleText.setText("车辆状况");
                                J60MainActivity.this.tabIcons[4].setImageBitmap(J60MainActivity.this.statusIconPressed);
                                J60MainActivity.this.leftButton.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (J60MainActivity.this.tabTexts[i] != null) {
                            J60MainActivity.this.tabTexts[i].setTextColor(0xFF5B5B5B);
                        }
                        J60MainActivity.this.tabLayouts[i].setBackgroundResource(R.drawable.foot_nav);
                        switch (i) {
                            case 0:
                                J60MainActivity.this.tabIcons[0].setImageBitmap(J60MainActivity.this.controlIcon);
                                break;
                            case 1:
                                J60MainActivity.this.tabIcons[1].setImageBitmap(J60MainActivity.this.homeIcon);
                                break;
                            case 2:
                                J60MainActivity.this.tabIcons[2].setImageBitmap(J60MainActivity.this.chargeIcon);
                                break;
                            case 3:
                                J60MainActivity.this.tabIcons[3].setImageBitmap(J60MainActivity.this.diagnosisIcon);
                                break;
                            case 4:
                                J60MainActivity.this.tabIcons[4].setImageBitmap(J60MainActivity.this.statusIcon);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the slide-in user menu. It shows the user name and plate, wires each row's click and
     * press feedback, sizes the menu and parks it off the right edge, and uses the login
     * preferences to decide whether the pay row is shown.
     */
    private void initMainViews() {
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        this.mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        this.shelterLayout = (RelativeLayout) findViewById(R.id.rl_main_shelter);
        this.userInfoLayout = (RelativeLayout) findViewById(R.id.rl_userInfor);
        ((TextView) findViewById(R.id.tv_userName)).setText(this.username);
        ((TextView) findViewById(R.id.tv_vehicleNum)).setText("牌照/" + this.licenseNum);
        this.userInfoIcon = (ImageView) findViewById(R.id.iv_userInfor);
        this.userInfoText = (TextView) findViewById(R.id.tv_userInfor);
        // Opens the user info screen with request code 300; an email change comes back through
        // onActivityResult.
        RelativeLayout personalInfoLayout = (RelativeLayout) findViewById(R.id.rl_userInformation);
        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(J60MainActivity.this, UserInforActivity.class);
                intent.putExtra("username", J60MainActivity.this.username);
                intent.putExtra("email", J60MainActivity.this.email);
                intent.putExtra("vin", J60MainActivity.this.vin);
                J60MainActivity.this.startActivityForResult(intent, J60MainActivity.this.userInfoRequestCode);
            }
        });
        // Row press feedback turns the icon and text green on down and grey again on up, and
        // returning false leaves the tap to the click listener. The other menu rows repeat this
        // pattern with their own icons.
        personalInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.userInfoIcon.setBackgroundResource(R.drawable.pop_green_icon1);
                    J60MainActivity.this.userInfoText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.userInfoIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
                    J60MainActivity.this.userInfoText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.changePasswordIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
        this.changePasswordText = (TextView) findViewById(R.id.tv_changeLoginPassword);
        RelativeLayout changePasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
        // The request code and the type extra are both 1 for the login password; the security
        // password row below uses 2 for both.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(J60MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", 1);
                J60MainActivity.this.startActivityForResult(intent, 1);
            }
        });
        changePasswordLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.changePasswordIcon.setBackgroundResource(R.drawable.pop_green_icon2);
                    J60MainActivity.this.changePasswordText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.changePasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
                    J60MainActivity.this.changePasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.securityPasswordIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
        this.securityPasswordText = (TextView) findViewById(R.id.tv_changeSecurityPassword);
        RelativeLayout securityPasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
        securityPasswordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(J60MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", 2);
                J60MainActivity.this.startActivityForResult(intent, 2);
            }
        });
        securityPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.securityPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon3);
                    J60MainActivity.this.securityPasswordText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.securityPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
                    J60MainActivity.this.securityPasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.updateIcon = (ImageView) findViewById(R.id.iv_updata);
        this.updateText = (TextView) findViewById(R.id.tv_updata);
        // The row label shows the installed version when RequestManager reports one; otherwise it
        // keeps the text from the layout.
        if (RequestManager.getInstance().getVersionName() != null) {
            this.updateText.setText("更新（" + RequestManager.getInstance().getVersionName() + "）");
        }
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A manual check stores the new request id. Once firstVersionCheck is false, an
                // up-to-date reply to it shows a toast.
                J60MainActivity.this.updateRequestId = RequestManager.getInstance().checkAppVersion(J60MainActivity.this.serviceCallback, UUID.randomUUID().toString(), "1");
            }
        });
        updateLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.updateIcon.setBackgroundResource(R.drawable.pop_green_icon4);
                    J60MainActivity.this.updateText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.updateIcon.setBackgroundResource(R.drawable.pop_gray_icon4);
                    J60MainActivity.this.updateText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.logoutIcon = (ImageView) findViewById(R.id.iv_logout);
        this.logoutText = (TextView) findViewById(R.id.tv_logout);
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                J60MainActivity.this.confirmLogout();
            }
        });
        logoutLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.logoutIcon.setBackgroundResource(R.drawable.pop_green_icon5);
                    J60MainActivity.this.logoutText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.logoutIcon.setBackgroundResource(R.drawable.pop_gray_icon5);
                    J60MainActivity.this.logoutText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        this.exitIcon = (ImageView) findViewById(R.id.iv_exit);
        this.exitText = (TextView) findViewById(R.id.tv_exit);
        RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.rl_exit);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                J60MainActivity.this.confirmExit();
            }
        });
        exitLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.exitIcon.setBackgroundResource(R.drawable.pop_green_icon6);
                    J60MainActivity.this.exitText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.exitIcon.setBackgroundResource(R.drawable.pop_gray_icon6);
                    J60MainActivity.this.exitText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
        // mainLayout is pinned to the screen width, so changing its leftMargin slides the whole
        // content off to the left instead of squeezing it.
        ViewGroup.LayoutParams mainParams = this.mainLayout.getLayoutParams();
        mainParams.width = this.screenWidth;
        this.mainLayout.setLayoutParams(mainParams);
        // The menu is 250 dp wide and starts at leftMargin screenWidth, just off the right edge;
        // opening moves both layouts left by menuWidth. On a density-2.0 screen, menuWidth is 500
        // px and slideStep is 500 / 50 = 10 px per 2 ms tick.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (this.displayMetrics.density * 250.0f), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = this.screenWidth;
        this.userInfoLayout.setLayoutParams(params);
        this.menuWidth = params.width;
        this.slideStep = this.menuWidth / 50;
        Button userButton = (Button) findViewById(R.id.btn_uers);
        // A leftMargin of 0 means closed, so a negative step opens the menu; any negative margin,
        // even mid-slide, gets a positive step that closes it. A tap during a slide replaces the
        // running animation.
        userButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) J60MainActivity.this.mainLayout.getLayoutParams();
                if (params.leftMargin >= 0) {
                    J60MainActivity.this.scheduleScroll(-J60MainActivity.this.slideStep);
                } else {
                    J60MainActivity.this.scheduleScroll(J60MainActivity.this.slideStep);
                }
            }
        });
        userButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.button_more_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_more);
                }
                return false;
            }
        });
        // Tapping the shelter outside the open menu slides the menu closed.
        this.shelterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                J60MainActivity.this.scheduleScroll(J60MainActivity.this.slideStep);
            }
        });
        // This is the preferences file that confirmLogout edits; the VIN and ICCID kept in it
        // decide whether the pay row appears.
        this.loginPrefs = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
        this.cachedVin = this.loginPrefs.getString("vin", null);
        this.cachedIccid = this.loginPrefs.getString("iccid", null);
        View payView = findViewById(R.id.view_pay);
        this.payIcon = (ImageView) findViewById(R.id.iv_pay);
        this.payText = (TextView) findViewById(R.id.tv_pay);
        RelativeLayout payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        // Both values must be present and non-empty. If either is missing, the pay row and the pay
        // view are hidden, and the hidden row never receives the click wired below.
        if (this.cachedVin == null || "".equals(this.cachedVin) || this.cachedIccid == null || "".equals(this.cachedIccid)) {
            payView.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
        } else {
            payView.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
        }
        payLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(J60MainActivity.this, PayActivity.class);
                // Both cached values are URI-encoded before they go into the page the pay screen
                // opens. Request code 300 is shared with the user info screen.
                intent.putExtra("URL", "https://m.pay.example/product?iccid_input=" + Uri.encode(J60MainActivity.this.cachedIccid) + "&vin_code_input=" + Uri.encode(J60MainActivity.this.cachedVin) + "&vmodel_input=1");
                J60MainActivity.this.startActivityForResult(intent, J60MainActivity.this.userInfoRequestCode);
            }
        });
        payLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    J60MainActivity.this.payIcon.setBackgroundResource(R.drawable.pop_green_icon_pay);
                    J60MainActivity.this.payText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    J60MainActivity.this.payIcon.setBackgroundResource(R.drawable.pop_gray_icon_pay);
                    J60MainActivity.this.payText.setTextColor(0xFF656565);
                }
                return false;
            }
        });
    }

    /**
     * Decodes a drawable's raw bytes at their stored pixel size, because openRawResource skips the
     * density scaling that decodeResource would apply. The purgeable and shareable options let
     * platform versions that honour them free the pixel memory and decode it again.
     */
    public Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether the active one
     * is connected. The remind confirm button uses it to block the action while offline.
     */
    public boolean isNetworkConnected() {
        NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnected();
        }
        return false;
    }

    /**
     * Shows the wait overlay with an empty message and restarts the timeout. The first timeout
     * fires after MainActivity.controlPollInterval * MainActivity.maxRetries + 30000 ms and then
     * every 60000 ms, each firing posting message 10. Case 10 cancels the timer on the first one.
     * With a 20000 ms interval and 3 retries, the overlay would give up after 90000 ms.
     */
    public void showWait(int waitType) {
        this.waitView.setVisibility(View.VISIBLE);
        this.waitMessageText.setText("");
        // Cancelling the old timer first keeps an earlier wait's timeout from hiding this one
        // early.
        if (this.waitTimeoutTimer != null) {
            this.waitTimeoutTimer.cancel();
        }
        this.waitTimeoutTimer = new Timer();
        this.waitTimeoutTimer.schedule(new TimerTask() {
            public void run() {
                J60MainActivity.this.messageHandler.sendEmptyMessage(10);
            }
        }, MainActivity.controlPollInterval * MainActivity.maxRetries + 30000, 60000L);
    }

    /**
     * showWait clears the message, so the text has to be set afterwards.
     */
    public void showWaitWithMessage(int waitType, String message) {
        showWait(waitType);
        this.waitMessageText.setText(message);
    }

    /**
     * Hides the overlay and drops its timer, so the timeout no longer fires for a wait that has
     * already ended.
     */
    public void hideWait(int waitType) {
        this.waitView.setVisibility(View.GONE);
        if (this.waitTimeoutTimer != null) {
            this.waitTimeoutTimer.cancel();
            this.waitTimeoutTimer = null;
        }
    }

    /**
     * The wait overlay's visibility is the only record of a pending wait; the footer taps check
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
        this.remindView.setVisibility(View.VISIBLE);
    }

    /**
     * Only binds the overlay's two buttons to this callback; it does not show the overlay, which
     * onAirControlFinished does. Each call replaces both listeners, so the latest callback is the
     * one that runs. Confirm needs a network: while offline it shows a toast and leaves the
     * overlay up for another try.
     */
    public void showRemind(final RemindCallback callback) {
        ((Button) this.remindView.findViewById(R.id.btn_remindcancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onCancel();
                J60MainActivity.this.hideRemind();
            }
        });
        ((Button) this.remindView.findViewById(R.id.btn_remindconfirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (J60MainActivity.this.isNetworkConnected()) {
                    callback.onConfirm();
                    J60MainActivity.this.hideRemind();
                    return;
                }
                J60MainActivity.this.showToast("请开启网络后再试");
            }
        });
    }

    /**
     * Each enable sets its flag and restarts the shared poll, which sends a request at once.
     * Together the four flags record which screens still want poll replies.
     */
    public void enableControlPolling() {
        this.controlPollingActive = true;
        startPolling();
    }

    /**
     * Clearing the control flag stops the poll only if no other flag is set. While an appointment
     * time is stored, the charge poll is switched back on, which restarts the timer.
     */
    public void disableControlPolling() {
        this.controlPollingActive = false;
        stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            enableChargePolling();
        }
    }

    public void enableStatusPolling() {
        this.statusPollingActive = true;
        startPolling();
    }

    /**
     * Works like disableControlPolling, but for the status screen's flag.
     */
    public void disableStatusPolling() {
        this.statusPollingActive = false;
        stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            enableChargePolling();
        }
    }

    public void enableChargePolling() {
        this.chargePollingActive = true;
        startPolling();
    }

    /**
     * messageHandler calls this once a charge command reports one of its final flags.
     */
    public void stopChargePolling() {
        this.chargePollingActive = false;
        stopPollingWhenIdle();
    }

    public void enableAppointmentPolling() {
        this.appointmentPollingActive = true;
        startPolling();
    }

    /**
     * messageHandler calls this when an appointment reply reports apptTimeFlag 01.
     */
    public void stopAppointmentPolling() {
        this.appointmentPollingActive = false;
        stopPollingWhenIdle();
    }

    // The poll is shared: it stops only once no screen waits for it.
    private void stopPollingWhenIdle() {
        if (!this.controlPollingActive && !this.statusPollingActive && !this.chargePollingActive && !this.appointmentPollingActive) {
            stopPolling();
        }
    }

    /**
     * Always tears down and rebuilds the Timer and its task: a cancelled java.util.Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice. The task runs at once and then
     * every MainActivity.controlPollInterval ms on the timer's thread. It only records the new
     * request id; the reply arrives through serviceCallback.
     */
    private void startPolling() {
        stopPolling();
        if (this.pollTimer == null) {
            this.pollTimer = new Timer();
        }
        if (this.pollTask == null) {
            this.pollTask = new TimerTask() {
                public void run() {
                    J60MainActivity.this.controlPollRequestId = RequestManager.getInstance().pollVehicleControl(J60MainActivity.this.serviceCallback);
                }
            };
        }
        if (this.pollTimer != null && this.pollTask != null) {
            this.pollTimer.schedule(this.pollTask, 0, MainActivity.controlPollInterval);
        }
    }

    /**
     * Cancels and forgets both objects, so the next startPolling creates fresh ones.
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
     * Replaces any running slide with one that posts the signed step to animHandler every 2 ms
     * from the timer thread. animHandler moves the views on the main thread and cancels the timer
     * at either end. A step of -10 with menuWidth 500 opens the menu in 50 ticks, about 100 ms of
     * timer time.
     */
    private void scheduleScroll(final int step) {
        if (this.animTimer != null) {
            this.animTimer.cancel();
            this.animTimer = null;
        }
        this.animTimer = new Timer();
        this.animTimer.schedule(new TimerTask() {
            public void run() {
                J60MainActivity.this.animHandler.sendEmptyMessage(step);
            }
        }, 0, 2);
    }

    /**
     * Every toast from this screen goes through the helper created in onCreate.
     */
    private void showToast(String message) {
        this.toastHelper.showToast(message);
    }

    /**
     * Does nothing while any dialog is open, so repeated version replies do not stack prompts.
     * Confirm closes the dialog and hands versionUrl to AppUpdater; cancel only closes it.
     */
    private void showUpdateDialog(String newVersion, String versionRemark, final String versionUrl) {
        if (this.alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, "检测到当前有新版本 " + newVersion, "立即更新", "以后再说", new DialogRelativeLayout.DialogListener() {
                public void onConfirm() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                        new AppUpdater(J60MainActivity.this).startUpdate(versionUrl);
                    }
                }

                public void onCancel() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                    }
                }
            });
            // The custom layout is set on the window after show(), because AlertDialog installs
            // its own content when it is first shown and would replace anything set earlier.
            this.alertDialog = builder.create();
            this.alertDialog.show();
            this.alertDialog.getWindow().setContentView(dialogLayout);
            // Back or an outside tap cancels the dialog without going through DialogListener, and
            // this listener clears the slot so the next prompt can open. It also runs after the
            // explicit cancel() calls, when the field is already null.
            this.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    J60MainActivity.this.alertDialog = null;
                }
            });
        }
    }

    /**
     * Asks before ending the process. Confirm calls System.exit(0), which stops the whole app at
     * once without the normal activity teardown such as onDestroy.
     */
    private void confirmExit() {
        if (this.alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, "确定要退出吗?", "确 定", "取 消", new DialogRelativeLayout.DialogListener() {
                public void onConfirm() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                        System.exit(0);
                    }
                }

                public void onCancel() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                    }
                }
            });
            this.alertDialog = builder.create();
            this.alertDialog.show();
            this.alertDialog.getWindow().setContentView(dialogLayout);
            this.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    J60MainActivity.this.alertDialog = null;
                }
            });
        }
    }

    /**
     * Confirm removes only the saved username and password and keeps the VIN and ICCID that
     * control the pay row. commit() writes synchronously, so the keys are gone before
     * LoginActivity starts; then this screen finishes.
     */
    private void confirmLogout() {
        if (this.alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, "确定要注销吗?", "确 定", "取 消", new DialogRelativeLayout.DialogListener() {
                public void onConfirm() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                        SharedPreferences.Editor editor = J60MainActivity.this.getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).edit();
                        editor.remove("username");
                        editor.remove("password");
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(J60MainActivity.this, LoginActivity.class);
                        J60MainActivity.this.startActivity(intent);
                        J60MainActivity.this.finish();
                    }
                }

                public void onCancel() {
                    if (J60MainActivity.this.alertDialog != null) {
                        J60MainActivity.this.alertDialog.cancel();
                        J60MainActivity.this.alertDialog = null;
                    }
                }
            });
            this.alertDialog = builder.create();
            this.alertDialog.show();
            this.alertDialog.getWindow().setContentView(dialogLayout);
            this.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    J60MainActivity.this.alertDialog = null;
                }
            });
        }
    }

    /**
     * Takes over the Back key: both its down and up events are consumed, and only the first down
     * (repeat count 0) acts, so holding the key does nothing more. In order of priority, it closes
     * an open or sliding menu, then hides the remind overlay, then asks whether to exit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mainLayout.getLayoutParams();
            if (params.leftMargin < 0) {
                scheduleScroll(this.slideStep);
            } else if (this.remindView.getVisibility() == View.VISIBLE) {
                hideRemind();
            } else {
                confirmExit();
            }
        }
        return true;
    }

    /**
     * Result code 100 from any child screen means the login has expired: toast, open LoginActivity
     * and finish. Request code 300 with result 10 carries a new email in data. The pay screen uses
     * the same request code, so its results reach this branch too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == this.reloginCode) {
            showToast("账号登陆失效，请重新登录！");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (requestCode == this.userInfoRequestCode && resultCode == 10) {
            this.email = data.getStringExtra("email");
        }
    }

    /**
     * Receives the reply to every request this screen sends and routes it by the id RequestManager
     * returned: control poll, diagnosis or version check. Each reply is parsed with Gson into a
     * field and a message is posted, so the view work runs on the main thread. Only the diagnosis
     * branch checks for empty data; an empty diagnosis reply posts nothing and leaves the warning
     * icon as it was.
     */
    ResponseCallback serviceCallback = new ResponseCallback() {
        @Override
        public void onResponse(int requestId, int code, byte[] data) {
            super.onResponse(requestId, code, data);
            if (requestId == J60MainActivity.this.controlPollRequestId) {
                Gson gson = new Gson();
                J60MainActivity.this.controlPoll = gson.fromJson(new String(data), ResVehicleControlPoll.class);
                J60MainActivity.this.messageHandler.sendEmptyMessage(0);
            } else if (J60MainActivity.this.diagnosisRequestId == requestId) {
                if (data != null && data.length > 0) {
                    Gson gson = new Gson();
                    J60MainActivity.this.diagnosisResponse = gson.fromJson(new String(data), DiagnosisResponse.class);
                    J60MainActivity.this.messageHandler.sendEmptyMessage(1);
                }
            } else if (requestId == J60MainActivity.this.updateRequestId) {
                Gson gson = new Gson();
                J60MainActivity.this.appVersion = gson.fromJson(new String(data), ResAppVersion.class);
                J60MainActivity.this.messageHandler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * The main-thread side of the reply flow: what 0 handles a control-poll reply, 1 a diagnosis
     * reply, 2 a version reply, 10 the wait timeout, and -1 shows a command-failed toast. Toasts
     * go through MainActivity.appContext cast as WaitActivity when it is set, so they show on that
     * screen; otherwise they show here.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (MainActivity.appContext != null) {
                        ((WaitActivity) MainActivity.appContext).showToast("指令执行失败");
                        break;
                    } else {
                        J60MainActivity.this.showToast("指令执行失败");
                        break;
                    }
                case 0:
                    // This log reads the reply before any null check, so it is wrapped to keep a
                    // missing reply or result from stopping the handler.
                    try {
                        Log.e("-------", "预约执行--弹框-m_resVehicleControlPoll.getInsResult()\n                                .getChargeOpenFlag()==" + J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag() + "------------MainActivity.m_chargState=" + MainActivity.chargeState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A usable reply has result code 0200 and a non-null insResult. Any other
                    // reply with result code 0406, or with no result code at all, opens
                    // LoginActivity with an info message and finishes this screen; other codes, or
                    // no reply, are dropped.
                    if (J60MainActivity.this.controlPoll == null || J60MainActivity.this.controlPoll.getResultCode() == null || !J60MainActivity.this.controlPoll.getResultCode().equals("0200") || J60MainActivity.this.controlPoll.getInsResult() == null) {
                        if (J60MainActivity.this.controlPoll == null || J60MainActivity.this.controlPoll.getResultCode() != null && !J60MainActivity.this.controlPoll.getResultCode().equals("0406")) {
                            break;
                        }
                        Intent intent = new Intent();
                        intent.setClass(J60MainActivity.this, LoginActivity.class);
                        intent.putExtra("info", "账号登录失效，请重新登录！");
                        J60MainActivity.this.startActivity(intent);
                        J60MainActivity.this.finish();
                        break;
                    }
                    // The control and status pages get the reply only while their poll flag is set
                    // and only once they have been created; message 2 is what each of them
                    // receives.
                    if (J60MainActivity.this.controlPollingActive && J60MainActivity.this.controlPage != null) {
                        J60MainActivity.this.controlPage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                        J60MainActivity.this.controlPage.resultHandler.sendEmptyMessage(2);
                    }
                    if (J60MainActivity.this.statusPollingActive && J60MainActivity.this.statusPage != null) {
                        J60MainActivity.this.statusPage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                        J60MainActivity.this.statusPage.handler.sendEmptyMessage(2);
                    }
                    Log.e("-------", "预约执行--弹框-111");
                    // While chargeState is 1, the reply's chargeOpenFlag is saved to ChargePrefs
                    // and decides the outcome. 00 sets charging true and chargeStarting false; 01
                    // and 02 set charging false and chargeState 0; 03 sets chargeState 0 and tells
                    // only the charge page. Each of these ends the charge poll. A null or unknown
                    // flag changes nothing, and polling goes on.
                    if (MainActivity.chargeState == 1 && J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag() != null) {
                        ChargePrefs.getInstance().setChargeFlag(J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag());
                        Log.e("-------", "预约执行--弹框-222");
                        if ("00".equals(J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                            Log.e("-------", "预约执行--弹框-333");
                            if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).showToast("充电成功开启");
                            } else {
                                J60MainActivity.this.showToast("充电成功开启");
                            }
                            if (J60MainActivity.this.chargePage != null) {
                                J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.chargePage.handler.sendEmptyMessage(210);
                            }
                            if (J60MainActivity.this.homePage != null) {
                                J60MainActivity.this.homePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.homePage.mainHandler.sendEmptyMessage(410);
                            }
                            MainActivity.charging = true;
                            MainActivity.chargeStarting = false;
                            Log.e("----m_yfsCharge-", "J60Main reqhandler 执行 00 " + MainActivity.charging);
                            J60MainActivity.this.stopChargePolling();
                        } else if ("01".equals(J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                            if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).showToast("充电已关闭");
                            } else {
                                J60MainActivity.this.showToast("充电已关闭");
                            }
                            if (J60MainActivity.this.chargePage != null) {
                                J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.chargePage.handler.sendEmptyMessage(211);
                            }
                            if (J60MainActivity.this.homePage != null) {
                                J60MainActivity.this.homePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.homePage.mainHandler.sendEmptyMessage(411);
                            }
                            MainActivity.chargeState = 0;
                            MainActivity.charging = false;
                            Log.e("----m_yfsCharge-", "J60Main reqhandler 执行 01 " + MainActivity.charging);
                            J60MainActivity.this.stopChargePolling();
                        } else if ("02".equals(J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                            Log.e("-------", "预约执行--弹框-444");
                            if (MainActivity.chargeStarting && J60MainActivity.this.controlPoll.getInsResult().getMalFunctionCount() == 0) {
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).showToast("充电条件不满足");
                                } else {
                                    J60MainActivity.this.showToast("充电条件不满足");
                                }
                            } else if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).showToast("充电条件不满足");
                            } else {
                                J60MainActivity.this.showToast("充电条件不满足");
                            }
                            if (J60MainActivity.this.chargePage != null) {
                                J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.chargePage.handler.sendEmptyMessage(212);
                            }
                            if (J60MainActivity.this.homePage != null) {
                                J60MainActivity.this.homePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.homePage.mainHandler.sendEmptyMessage(412);
                            }
                            MainActivity.chargeState = 0;
                            MainActivity.charging = false;
                            Log.e("----m_yfsCharge-", "J60Main reqhandler 执行 02 " + MainActivity.charging);
                            J60MainActivity.this.stopChargePolling();
                        } else if ("03".equals(J60MainActivity.this.controlPoll.getInsResult().getChargeOpenFlag())) {
                            Log.e("-------", "预约执行--弹框-555");
                            if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).showToast("充电关闭失败");
                            } else {
                                J60MainActivity.this.showToast("充电关闭失败");
                            }
                            if (J60MainActivity.this.chargePage != null) {
                                J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                                J60MainActivity.this.chargePage.handler.sendEmptyMessage(221);
                            }
                            MainActivity.chargeState = 0;
                            J60MainActivity.this.stopChargePolling();
                        }
                    } else if (MainActivity.chargeState == 2 && J60MainActivity.this.controlPoll.getInsResult().getApptTimeFlag() != null && "01".equals(J60MainActivity.this.controlPoll.getInsResult().getApptTimeFlag())) {
                        Log.e("-------", "预约执行--弹框-666");
                        if (MainActivity.appContext != null) {
                            ((WaitActivity) MainActivity.appContext).showToast("充电系统故障");
                        } else {
                            J60MainActivity.this.showToast("充电系统故障");
                        }
                        if (J60MainActivity.this.chargePage != null) {
                            J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                            J60MainActivity.this.chargePage.handler.sendEmptyMessage(221);
                        }
                        if (J60MainActivity.this.homePage != null) {
                            J60MainActivity.this.homePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                            J60MainActivity.this.homePage.mainHandler.sendEmptyMessage(421);
                        }
                        MainActivity.appointmentTime = null;
                        MainActivity.chargeState = 0;
                        J60MainActivity.this.stopAppointmentPolling();
                    }
                    // Whatever happened above, the charge and home pages always get the reply with
                    // messages 2 and 4 when they exist.
                    if (J60MainActivity.this.chargePage != null) {
                        J60MainActivity.this.chargePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                        J60MainActivity.this.chargePage.handler.sendEmptyMessage(2);
                    }
                    if (J60MainActivity.this.homePage != null) {
                        J60MainActivity.this.homePage.vehicleControlPoll = J60MainActivity.this.controlPoll;
                        J60MainActivity.this.homePage.mainHandler.sendEmptyMessage(4);
                        break;
                    }
                    break;
                case 1:
                    // The warning icon shows when a diagnosis with service type 801 and result
                    // 0200 has any non-empty module detail string. The first such module returns
                    // straight out of handleMessage, skipping the hide below. A missing field, any
                    // other code, or all-empty details reach the hide instead.
                    if (J60MainActivity.this.diagnosisResponse != null) {
                        String serviceType = J60MainActivity.this.diagnosisResponse.getServiceType();
                        String resultCode = J60MainActivity.this.diagnosisResponse.getResultCode();
                        if (!(serviceType == null || resultCode == null)) {
                            if ("801".equals(serviceType) && "0200".equals(resultCode)) {
                                DiagnosisObj obj = J60MainActivity.this.diagnosisResponse.getDiagnosisObj();
                                if (obj != null) {
                                    if (obj.getBMSDetail() != null && obj.getBMSDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getRVMDetail() != null && obj.getRVMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getEPSDetail() != null && obj.getEPSDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getTCUDetail() != null && obj.getTCUDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getEMSDetail() != null && obj.getEMSDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getPEPSDetail() != null && obj.getPEPSDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getABMDetail() != null && obj.getABMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getESPDetail() != null && obj.getESPDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getBCMDetail() != null && obj.getBCMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getCLMDetail() != null && obj.getCLMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getICMDetail() != null && obj.getICMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getHCUDetail() != null && obj.getHCUDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getRRMDetail() != null && obj.getRRMDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getDCDCDetail() != null && obj.getDCDCDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getIPUDetail() != null && obj.getIPUDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getACM_HDetail() != null && obj.getACM_HDetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (obj.getIMMODetail() != null && obj.getIMMODetail().length() > 0) {
                                        J60MainActivity.this.warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    J60MainActivity.this.warningIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    // A 0200 reply with versionFlag 1 offers the update. Any other 0200 reply
                    // shows the up-to-date toast, but only after the first check. A missing reply
                    // or another result code shows the failure toast, even on the first check.
                    // Either way, no later check counts as the first.
                    if (J60MainActivity.this.appVersion != null && "0200".equals(J60MainActivity.this.appVersion.getResultCode())) {
                        if ("1".equals(J60MainActivity.this.appVersion.getVersionFlag())) {
                            J60MainActivity.this.showUpdateDialog(J60MainActivity.this.appVersion.getNewVersion(), J60MainActivity.this.appVersion.getVersionRemark(), J60MainActivity.this.appVersion.getVersionUrl());
                        } else if (!J60MainActivity.this.firstVersionCheck.booleanValue()) {
                            J60MainActivity.this.showToast("当前版本已经是最新版本！");
                        }
                    } else {
                        J60MainActivity.this.showToast("版本信息获取失败！");
                    }
                    J60MainActivity.this.firstVersionCheck = Boolean.valueOf(false);
                    break;
                case 10:
                    // On wait timeout the timer is dropped and the overlay hidden if it is still
                    // up, which frees the footer again.
                    if (J60MainActivity.this.waitTimeoutTimer != null) {
                        J60MainActivity.this.waitTimeoutTimer.cancel();
                        J60MainActivity.this.waitTimeoutTimer = null;
                    }
                    if (J60MainActivity.this.isWaiting()) {
                        J60MainActivity.this.waitView.setVisibility(View.GONE);
                        break;
                    }
                    break;
            }
        }
    };
    /**
     * Found in onCreate; messageHandler case 1 shows or hides it from the latest diagnosis reply.
     */
    private ImageView warningIcon;
    /**
     * The shared poll's timer and task. Both are null while polling is off, and every startPolling
     * rebuilds them.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Codes used by onActivityResult: 100 is the relogin result, and 300 is the request code for
     * both the user info and pay screens.
     */
    private final int reloginCode = 100;
    private final int okCode = 200;
    private final int userInfoRequestCode = 300;
    /**
     * Index of the home tab in the addTab order; initTabs opens this tab first.
     */
    private final int tabHomeIndex = 1;
    private final int tabChargeIndex = 2;
    /**
     * One flag per screen that wants poll replies. Polling stops only when all four are false, and
     * case 0 reads the control and status flags to decide which pages are told.
     */
    private boolean controlPollingActive = false;
    private boolean statusPollingActive = false;
    private boolean chargePollingActive = false;
    private boolean appointmentPollingActive = false;

    /**
     * Layout resource for this screen. Every view looked up in onCreate, initTabs and
     * initMainViews comes from it, including the TabHost found by the standard tabhost id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.j60main;
    }

    /**
     * Clears the stored appointment and stops the poll timer, so its thread stops sending requests
     * once this screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            MainActivity.appointmentTime = null;
            stopPolling();
        } catch (Exception e) {
        }
    }
}
