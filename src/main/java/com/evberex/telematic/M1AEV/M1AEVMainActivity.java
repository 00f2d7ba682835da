/*
 * Hosts a five-tab vehicle screen with a bottom icon bar, a slide-out account drawer and two
 * full-screen overlays, one for waiting and one for reminders. A single shared timer polls
 * vehicle-control state through RequestManager. controlListener parses each JSON reply with Gson,
 * stores it in a field and posts a code to uiHandler, which runs on the main thread and passes the
 * result to whichever tab activities have been cached. Tabs switch the poll on and off through the
 * activate and deactivate pairs, and the poll stops only when all four flags are false. Diagnosis
 * and app-version replies take the same listener-to-handler path and drive the warning icon and
 * the update dialog. At most one dialog is open at a time, guarded by the alertDialog field.
 */
package com.evberex.telematic.M1AEV;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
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

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Tab content lives in the TabHost found in setupTabs, and getCurrentActivity is cast to the
 * activity class of whichever tab has just been selected.
 */
public class M1AEVMainActivity extends BaseActivity {

    /**
     * Each bottom entry has a normal and a pressed icon, and the pressed one marks the selected
     * tab. The control pair is reloaded whenever navMode changes, so these fields are reassigned
     * rather than fixed.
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
     * Set in onCreate from the pollInterval extra, which is in seconds, multiplied by 1000. With
     * the default of 600 this is 600000 ms.
     */
    public static int pollIntervalMs;
    /**
     * Set in onCreate from the controlPollInterval extra in seconds, multiplied by 1000. The
     * default of 20 gives 20000 ms.
     */
    public static int controlPollIntervalMs;

    private RelativeLayout mainLayout;
    private RelativeLayout shelterLayout;
    private RelativeLayout userInforLayout;

    private TabHost tabHost;

    private TextView titleText;

    public static Date lastSyncDate;

    private DisplayMetrics displayMetrics;
    public static boolean connectionFlag;
    public static int retryCount;
    public static int retryLimit;
    /**
     * Result code a child activity returns to force a new login. onActivityResult checks it before
     * looking at the request code, so it works for every child started here.
     */
    private final int resultRelogin = 100;
    private final int requestCodeCharge = 200;
    /**
     * Request code for the user-information screen. The pay screen is started with the same code,
     * so both results reach the same branch of onActivityResult.
     */
    private final int userInfoRequestCode = 300;

    private String vin;
    private String licenseNum;
    /**
     * Full-screen overlays added over the content in onCreate. Both start hidden.
     */
    private View remindView;
    private View waitView;
    private TextView waitMessageText;
    /**
     * Timeout for the wait overlay. It is replaced on every showWait, so at most one timeout is
     * pending.
     */
    private Timer waitTimer;
    private ImageView warningIcon;

    /**
     * Each reply is stored together with the id of the request that produced it. controlListener
     * compares the id, parses the body into the matching field and posts a code, and uiHandler
     * reads the field on the main thread.
     */
    private ResVehicleControlPoll controlPollResponse;
    private int controlRequestId;
    private DiagnosisResponse diagnosisResponse;
    private int diagnosisRequestId;
    private ResAppVersion appVersion;
    private int appVersionRequestId;

    /**
     * The poll timer and its task are recreated together on every startPolling, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * slideTimer posts a signed pixel step to slideHandler every slidePeriod ms until the drawer
     * reaches either end.
     */
    private Handler slideHandler;
    private Timer slideTimer;

    private ImageView userInforIcon;
    private TextView userInforText;
    private ImageView changePwdIcon;
    private TextView changePwdText;
    private ImageView securityPwdIcon;
    private TextView securityPwdText;
    private ImageView updateIcon;
    private TextView updateText;
    private ImageView logoutIcon;
    private TextView logoutText;
    private ImageView exitIcon;
    private TextView exitText;


    /**
     * These two values serve both as the request codes and as the type extra passed to
     * ModifyPasswordActivity, so 1 and 2 must stay in step with what that screen expects.
     */
    private final int typeLoginPassword = 1;
    private final int typeSecurityPassword = 2;

    /**
     * Drawer width in pixels. It is set in setupViews once the display density is known and is
     * zero until then.
     */
    private int drawerWidth = 0;
    private String username;
    private String email;


    /**
     * The single open dialog, or null. Every show method returns early while it is set, and each
     * button path and the cancel listener clear it again.
     */
    private AlertDialog alertDialog;

    /**
     * Records which screens currently need the shared vehicle-control poll. stopPollingWhenIdle
     * stops the timer only when all four are false.
     */
    private boolean controlActive;
    private boolean statusActive;
    private boolean chargeActive;
    private boolean appointmentActive;
    /**
     * True until the first version reply is handled. This keeps the automatic check at start-up
     * silent when the app is current, while a later tap on the update entry reports it.
     */
    private Boolean firstVersionCheck;

    /**
     * Holds 1 or 2. It chooses the control tab's icon pair, its title and label, and the panel
     * number passed to switchPanel.
     */
    private int navMode;


    private Button leftButton;
    /**
     * Each tab activity is cached the first time its tab is shown. Until then the field is null
     * and poll results skip that tab.
     */
    private ControlActivity controlTab;
    private ChargeActivity chargeTab;
    private M1AEVStatusActivity statusTab;
    private M1AEVHomeActivity homeTab;

    /**
     * Indexed by tab position: 0 control, 1 home, 2 charge, 3 diagnosis, 4 status, matching the
     * order of addTab in setupTabs. navTexts[1] stays null because the home entry has no label.
     */
    RelativeLayout[] navLayouts;
    ImageView[] navIcons;
    TextView[] navTexts;


    /**
     * Read from shared preferences in setupViews. The pay entry is shown only when both values are
     * non-null and non-empty.
     */
    private String storedVin;
    private ImageView payIcon;
    private TextView payText;
    private SharedPreferences loginPrefs;
    private String storedIccid;
    /**
     * All toasts on this screen go through this helper via showToast.
     */
    private ToastDialogHelper messageHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags and arrays are reset before any view work, because setupTabs fills the arrays and
        // reads navMode.
        messageHelper = new ToastDialogHelper(M1AEVMainActivity.this);
        controlActive = false;
        statusActive = false;
        chargeActive = false;
        appointmentActive = false;
        drawerWidth = 0;
        firstVersionCheck = true;
        navMode = 1;
        navLayouts = new RelativeLayout[5];
        navIcons = new ImageView[5];
        navTexts = new TextView[5];

        // Static state shared through MainActivity is reset for this model. This stops charge,
        // battery and appointment values from an earlier session from steering the poll handling
        // in uiHandler.
        MainActivity.vehicleModel = "M1AEV";
        MainActivity.charging = false;
        MainActivity.chargeStarting = false;
        MainActivity.batteryLevel = 0;
        MainActivity.chargeState = 0;
        MainActivity.appointmentTime = null;

        // The density from these metrics sets the drawer width in setupViews.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        email = intent.getStringExtra("email");
        vin = intent.getStringExtra("vin");
        licenseNum = intent.getStringExtra("licenseNum");
        // Both extras arrive in seconds and are stored in milliseconds. For example, a
        // pollInterval of 30 gives 30000.
        pollIntervalMs = intent.getIntExtra("pollInterval", 600) * 1000;
        controlPollIntervalMs = intent.getIntExtra("controlPollInterval", 20) * 1000;

        titleText = (TextView) findViewById(R.id.tv_Title);
        warningIcon = (ImageView) findViewById(R.id.iv_warning);
        leftButton = (Button) findViewById(R.id.btn_left);
        // Toggles navMode between 1 and 2, reloads the control icon pair for the new mode and
        // renames the control title and label. It then tells the cached control tab which panel to
        // show. If the control tab has not been opened yet, only the bar changes.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navMode == 1) {
                    navMode = 2;
                } else {
                    navMode = 1;
                }
                // navTexts is filled by setupTabs, which onCreate calls before any click can reach
                // this listener.
                if (navMode == 1) {
                    controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
                    controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
                } else {
                    controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
                    controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
                }
                if (navMode == 1) {
                    titleText.setText("车辆控制");
                    navTexts[0].setText("车辆控制");
                } else {
                    titleText.setText("空调控制");
                    navTexts[0].setText("空调控制");
                }
                navIcons[0].setImageBitmap(controlIconPressed);
                if (controlTab != null) {
                    controlTab.switchPanel(navMode);
                }
            }
        });

        // Both overlays sit on top of the content view and consume every touch by returning true,
        // so views underneath cannot be tapped while an overlay is visible.
        remindView = getLayoutInflater().inflate(R.layout.remind, null);
        remindView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // FILL_PARENT in both directions makes the overlay cover the whole window.
        addContentView(remindView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        remindView.setVisibility(View.GONE);

        waitView = getLayoutInflater().inflate(R.layout.wait, null);
        waitMessageText = (TextView) waitView.findViewById(R.id.tv_wait_message);
        waitView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addContentView(waitView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        waitView.setVisibility(View.GONE);
        // setupTabs has to run after titleText and leftButton are found, because it writes the
        // title. setupViews then builds the drawer and reads the screen size.
        setupTabs();
        setupViews();


        // An update offered by the previous screen is shown immediately. If the version check
        // below also reports one, showUpdateDialog returns early because alertDialog is still set.
        if (intent.getStringExtra("newVersion") != null) {
            showUpdateDialog(intent.getStringExtra("newVersion"), intent.getStringExtra("versionRemark"),
                    intent.getStringExtra("versionUrl"));
        }
        // Both requests share controlListener, and their ids are kept so the listener can tell the
        // replies apart. The version check is sent while firstVersionCheck is still true.
        diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(controlListener);
        appVersionRequestId = RequestManager.getInstance().checkAppVersion(controlListener,
                UUID.randomUUID().toString(), "1");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupTabs() {
        // Loads every icon pair and adds the five tabs in the fixed order the nav arrays index by.
        // It then selects the home tab, wires each bottom entry to its tab and installs the
        // listener that repaints the bar and title on every tab change.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // onCreate sets navMode to 1 before calling this, so the first icon pair is loaded here.
        if (navMode == 1) {
            controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
            controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
        } else {
            controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
            controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
        }
        diagnosisIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon2);
        diagnosisIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press2);
        homeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon3);
        homeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press3);
        statusIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon4);
        statusIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press4);
        chargeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon5);
        chargeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press5);

        // Tab for control
        Intent controlIntent = new Intent(this, ControlActivity.class);
        // The order of addTab calls defines indices 0 to 4, which onTabChanged, the nav arrays and
        // the view tags all rely on. Adding or reordering a tab means changing all of them.
        TabSpec controlSpec = tabHost.newTabSpec("control").setIndicator("control").setContent(controlIntent);
        tabHost.addTab(controlSpec);

        Intent homeIntent = new Intent(this, M1AEVHomeActivity.class);
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabSpec homeSpec = tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent);
        tabHost.addTab(homeSpec);


        Intent chargeIntent = new Intent(this, ChargeActivity.class);
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabSpec chargeSpec = tabHost.newTabSpec("charge").setIndicator("charge").setContent(chargeIntent);
        tabHost.addTab(chargeSpec);
        // Tab for diagnosis
        Intent diagnosisIntent = new Intent(this, TeleDiagnosisActivity.class);
        // Only the diagnosis tab receives the user's name, email and VIN as extras.
        diagnosisIntent.putExtra("username", username);
        diagnosisIntent.putExtra("email", email);
        diagnosisIntent.putExtra("vin", vin);
        TabSpec diagnosisSpec = tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(diagnosisIntent);
        tabHost.addTab(diagnosisSpec);

        // Tab for status
        Intent statusIntent = new Intent(this, M1AEVStatusActivity.class);
        TabSpec statusSpec = tabHost.newTabSpec("status").setIndicator("status").setContent(statusIntent);
        tabHost.addTab(statusSpec);

        // Index 1 is the home tab.
        tabHost.setCurrentTab(1);
        // The tab change listener is set further down, so the first home tab is kept here.
        homeTab = (M1AEVHomeActivity) getCurrentActivity();

        titleText.setText(username);

        navLayouts[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
        navIcons[0] = (ImageView) findViewById(R.id.iv_vehicleControl);
        navTexts[0] = (TextView) findViewById(R.id.tv_vehicleControl);
        // The control entry starts unselected, while the home entry below starts with its pressed
        // icon because home is the first tab shown.
        navIcons[0].setImageBitmap(controlIcon);
        // The tag is the tab index. The touch listener below casts it to Integer and compares it
        // with getCurrentTab.
        navLayouts[0].setTag(0);
        navLayouts[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the wait overlay is visible, so the current tab cannot
                // change during a pending command.
                if (!isWaitShowing()) {
                    tabHost.setCurrentTabByTag("control");
                }
            }
        });

        navLayouts[1] = (RelativeLayout) findViewById(R.id.rl_home);
        navIcons[1] = (ImageView) findViewById(R.id.iv_home);
        navTexts[1] = null;
        navIcons[1].setImageBitmap(homeIconPressed);
        navLayouts[1].setTag(1);
        navLayouts[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing()) {
                    tabHost.setCurrentTabByTag("home");
                }
            }
        });

        navLayouts[2] = (RelativeLayout) findViewById(R.id.rl_chargeManagement);
        navIcons[2] = (ImageView) findViewById(R.id.iv_chargeManagement);
        navTexts[2] = (TextView) findViewById(R.id.tv_chargeManagement);
        navIcons[2].setImageBitmap(chargeIcon);
        navLayouts[2].setTag(2);
        navLayouts[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing()) {
                    tabHost.setCurrentTabByTag("charge");
                }
            }
        });
        navLayouts[3] = (RelativeLayout) findViewById(R.id.rl_remoteDiagnosisM16);
        navIcons[3] = (ImageView) findViewById(R.id.iv_remoteDiagnosisM16);
        navTexts[3] = (TextView) findViewById(R.id.tv_remoteDiagnosisM16);
        navIcons[3].setImageBitmap(diagnosisIcon);
        navLayouts[3].setTag(3);
        navLayouts[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing()) {
                    tabHost.setCurrentTabByTag("diagnosis");
                    // After setCurrentTabByTag the diagnosis tab is current, so getCurrentActivity
                    // returns its activity. Every tap on this entry starts a new diagnosis.
                    TeleDiagnosisActivity diagnosisActivity = (TeleDiagnosisActivity) getCurrentActivity();
                    diagnosisActivity.startDiagnosis();
                }

            }
        });
        navLayouts[4] = (RelativeLayout) findViewById(R.id.rl_vehicleStatus);
        navIcons[4] = (ImageView) findViewById(R.id.iv_vehicleStatus);
        navTexts[4] = (TextView) findViewById(R.id.tv_vehicleStatus);
        navIcons[4].setImageBitmap(statusIcon);
        navLayouts[4].setTag(4);
        navLayouts[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing()) {
                    tabHost.setCurrentTabByTag("status");
                }
            }
        });

        // Press feedback applies only to entries that are not already selected. Returning false
        // lets the click listener still fire.
        for (int i = 0; i < navLayouts.length; i++) {
            navLayouts[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (tabHost.getCurrentTab() == (Integer) v.getTag()) {
                        return false;
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.foot_nav_press);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.drawable.foot_nav);
                    }

                    return false;
                }
            });
        }

        // Handle tab changes
        final TabWidget tabWidget = tabHost.getTabWidget();
        // This listener is attached after the first setCurrentTab, so it does not run for the
        // initial home selection. The initial bar state comes from the icons set above.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Walks every tab widget, highlighting the current index and resetting all others,
                // so exactly one entry looks selected. The widget child count is five here and
                // must match the length of the nav arrays.
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (tabHost.getCurrentTab() == i) {
                        navLayouts[i].setBackgroundResource(R.drawable.foot_nav_press);
                        // This null check covers the home entry, which has no label.
                        if (navTexts[i] != null) {
                            navTexts[i].setTextColor(Color.WHITE);
                        }

                        switch (i) {
                            case 0:
                                // The activity is captured the first time its tab is shown, and
                                // from then on poll results are forwarded to it.
                                if (controlTab == null) {
                                    controlTab = (ControlActivity) getCurrentActivity();
                                }

                                if (navMode == 1) {
                                    titleText.setText("车辆控制");
                                    navTexts[0].setText("车辆控制");
                                } else {
                                    titleText.setText("空调控制");
                                    navTexts[0].setText("空调控制");
                                }

                                navIcons[0].setImageBitmap(controlIconPressed);

                                // Every tab hides leftButton on selection.
                                leftButton.setVisibility(View.GONE);
                                break;

                            case 1:
                                if (homeTab == null) {
                                    homeTab = (M1AEVHomeActivity) getCurrentActivity();
                                }
                                titleText.setText(username);
                                navIcons[1].setImageBitmap(homeIconPressed);

                                leftButton.setVisibility(View.GONE);
                                break;

                            case 2:
                                if (chargeTab == null) {
                                    chargeTab = (ChargeActivity) getCurrentActivity();
                                }

                                titleText.setText("充电管理");
                                navIcons[2].setImageBitmap(chargeIconPressed);

                                leftButton.setVisibility(View.GONE);
                                break;
                            // The diagnosis activity is never cached, so uiHandler forwards
                            // nothing to it.
                            case 3:
                                titleText.setText("远程诊断");
                                navIcons[3].setImageBitmap(diagnosisIconPressed);

                                leftButton.setVisibility(View.GONE);
                                break;
                            case 4:
                                if (statusTab == null) {
                                    statusTab = (M1AEVStatusActivity) getCurrentActivity();
                                }

                                titleText.setText("车辆状况");
                                navIcons[4].setImageBitmap(statusIconPressed);

                                leftButton.setVisibility(View.GONE);
                                break;
                        }

                    } else {
                        if (navTexts[i] != null) {
                            // Colour for unselected labels; the selected label is white.
                            navTexts[i].setTextColor(0xFF5B5B5B);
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

    private void setupViews() {
        // Screen width in pixels. The main layout is fixed to this width below, and the drawer
        // starts with its left edge at this value, just off the right side of the screen.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Finds the drawer and its entries, gives each entry a click action and press feedback,
        // sizes the main content and the drawer, and sets up the timer-driven slide and the pay
        // entry.
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        shelterLayout = (RelativeLayout) findViewById(R.id.rl_main_shelter);
        userInforLayout = (RelativeLayout) findViewById(R.id.rl_userInfor);

        TextView userNameText = (TextView) findViewById(R.id.tv_userName);
        userNameText.setText(username);

        TextView vehicleNumText = (TextView) findViewById(R.id.tv_vehicleNum);
        vehicleNumText.setText("牌照/" + licenseNum);

        userInforIcon = (ImageView) findViewById(R.id.iv_userInfor);
        userInforText = (TextView) findViewById(R.id.tv_userInfor);
        RelativeLayout userInformationLayout = (RelativeLayout) findViewById(R.id.rl_userInformation);
        userInformationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(M1AEVMainActivity.this, UserInforActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("email", email);
                intent.putExtra("vin", vin);

                // The result returns to onActivityResult under userInfoRequestCode. A resultCode
                // of 10 carries a changed email.
                startActivityForResult(intent, userInfoRequestCode);
            }
        });
        // Each drawer entry swaps its icon to the green variant and its text colour on press, and
        // restores both on release. Returning false leaves the click to the click listener. The
        // entries below repeat this pattern with their own drawables.
        userInformationLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userInforIcon.setBackgroundResource(R.drawable.pop_green_icon1);
                    userInforText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    userInforIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
                    userInforText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        changePwdIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
        changePwdText = (TextView) findViewById(R.id.tv_changeLoginPassword);
        RelativeLayout changePwdLayout = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
        changePwdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(M1AEVMainActivity.this, ModifyPasswordActivity.class);
                // A type of 1 with request code typeLoginPassword opens the login-password form;
                // the security entry below uses 2 for both.
                intent.putExtra("type", 1);
                startActivityForResult(intent, typeLoginPassword);
            }
        });
        changePwdLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changePwdIcon.setBackgroundResource(R.drawable.pop_green_icon2);
                    changePwdText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    changePwdIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
                    changePwdText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        securityPwdIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
        securityPwdText = (TextView) findViewById(R.id.tv_changeSecurityPassword);
        RelativeLayout securityPwdLayout = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
        securityPwdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(M1AEVMainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, typeSecurityPassword);
            }
        });
        securityPwdLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    securityPwdIcon.setBackgroundResource(R.drawable.pop_green_icon3);
                    securityPwdText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    securityPwdIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
                    securityPwdText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        updateIcon = (ImageView) findViewById(R.id.iv_updata);
        updateText = (TextView) findViewById(R.id.tv_updata);
        // The entry label shows the current version name when the request manager has one;
        // otherwise the layout's own text stays.
        if (RequestManager.getInstance().getVersionName() != null) {
            updateText.setText("更新（" + RequestManager.getInstance().getVersionName() + "）");
        }
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual check. Once the first reply has cleared firstVersionCheck, an
                // up-to-date result is reported with a toast.
                appVersionRequestId = RequestManager.getInstance().checkAppVersion(controlListener,
                        UUID.randomUUID().toString(), "1");
            }
        });
        updateLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateIcon.setBackgroundResource(R.drawable.pop_green_icon4);
                    updateText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateIcon.setBackgroundResource(R.drawable.pop_gray_icon4);
                    updateText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        logoutIcon = (ImageView) findViewById(R.id.iv_logout);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        logoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout and exit both open a confirmation dialog. Nothing happens if another
                // dialog is already open.
                showLogoutDialog();
            }
        });
        logoutLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    logoutIcon.setBackgroundResource(R.drawable.pop_green_icon5);
                    logoutText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    logoutIcon.setBackgroundResource(R.drawable.pop_gray_icon5);
                    logoutText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        exitText = (TextView) findViewById(R.id.tv_exit);
        RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.rl_exit);
        exitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        exitLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exitIcon.setBackgroundResource(R.drawable.pop_green_icon6);
                    exitText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    exitIcon.setBackgroundResource(R.drawable.pop_gray_icon6);
                    exitText.setTextColor(0xFF656565);
                }

                return false;
            }
        });

        // Fixing the main layout to the screen width keeps its size constant while its left margin
        // goes negative during a slide.
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.width = screenWidth;
        mainLayout.setLayoutParams(params);

        // The drawer is 250 dp wide. At density 2.0 this is 500 px, and it starts at leftMargin
        // screenWidth, just beyond the right edge.
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams((int) (displayMetrics.density * 250),
                RelativeLayout.LayoutParams.FILL_PARENT);
        infoParams.leftMargin = screenWidth;
        userInforLayout.setLayoutParams(infoParams);

        drawerWidth = infoParams.width;
        // The drawer moves one fiftieth of its width per tick, so 500 px gives 10 px. Integer
        // division can leave a remainder, which the clamps in slideHandler absorb. For example,
        // 375 px gives a 7 px step, and after 53 ticks at -371 the next one is clamped to exactly
        // -375.
        slideStep = drawerWidth / 50;

        Button navButton = (Button) findViewById(R.id.btn_uers);
        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                // A margin of 0 or more means the drawer is closed, so a negative step opens it.
                // Otherwise a positive step closes it.
                if (params.leftMargin >= 0) {
                    slideDrawer(-slideStep);
                } else {
                    slideDrawer(slideStep);
                }
            }
        });
        navButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.button_more_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_more);
                }

                return false;
            }
        });

        // Created on the main thread, so its messages run there even though slideTimer posts them
        // from its own thread. msg.what carries the signed step in pixels.
        slideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) userInforLayout.getLayoutParams();
                // Positive steps move both layouts right and stop at the closed positions, 0 and
                // screenWidth. Negative steps move them left and stop at the open positions,
                // -drawerWidth and screenWidth - drawerWidth. With screenWidth 1080, drawerWidth
                // 500 and step -10, the main margin goes 0, -10, … -500 and the drawer margin goes
                // 1080 down to 580.
                if (msg.what > 0) {
                    mainParams.leftMargin = Math.min(mainParams.leftMargin + msg.what, 0);
                    infoParams.leftMargin = Math.min(infoParams.leftMargin + msg.what, screenWidth);
                } else {
                    mainParams.leftMargin = Math.max(mainParams.leftMargin + msg.what, -drawerWidth);
                    infoParams.leftMargin = Math.max(infoParams.leftMargin + msg.what, screenWidth - drawerWidth);
                }

                mainLayout.setLayoutParams(mainParams);
                userInforLayout.setLayoutParams(infoParams);

                // The clamps make the margin land exactly on 0 or -drawerWidth, so these equality
                // tests end the animation. The shelter is shown once the drawer is fully open and
                // hidden once it is fully closed.
                if (mainParams.leftMargin == 0) {
                    shelterLayout.setVisibility(View.GONE);
                    if (slideTimer != null) {
                        slideTimer.cancel();
                        slideTimer = null;
                    }
                } else if (mainParams.leftMargin == -drawerWidth) {
                    shelterLayout.setVisibility(View.VISIBLE);
                    if (slideTimer != null) {
                        slideTimer.cancel();
                        slideTimer = null;
                    }
                }
            }
        };
        // Tapping the shelter over the main content closes the drawer.
        shelterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDrawer(slideStep);
            }
        });

        // The stored VIN and ICCID decide whether the pay entry is offered and fill its request.
        loginPrefs = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
        storedVin = loginPrefs.getString("vin", null);
        storedIccid = loginPrefs.getString("iccid", null);

        ImageView payLine = (ImageView) findViewById(R.id.view_pay);
        payIcon = (ImageView) findViewById(R.id.iv_pay);
        payText = (TextView) findViewById(R.id.tv_pay);
        RelativeLayout payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        // Null or empty values hide both the pay entry and its divider line.
        if (storedVin == null || "".equals(storedVin) || storedIccid == null || "".equals(storedIccid)) {
            payLine.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
        } else {
            payLine.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
        }

        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(M1AEVMainActivity.this, PayActivity.class);
                // Both stored values are run through Uri.encode before going into the query, so
                // reserved characters in them cannot split the parameters handed to PayActivity.
                intent.putExtra("URL", "https://m.pay.example/product?iccid_input=" + Uri.encode(storedIccid) + "&vin_code_input=" + Uri.encode(storedVin) + "&vmodel_input=1");
                // This uses userInfoRequestCode, so its result goes through the same branch of
                // onActivityResult as the user-information screen.
                startActivityForResult(intent, userInfoRequestCode);
            }
        });
        payLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    payIcon.setBackgroundResource(R.drawable.pop_green_icon_pay);
                    payText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    payIcon.setBackgroundResource(R.drawable.pop_gray_icon_pay);
                    payText.setTextColor(0xFF656565);
                }

                return false;
            }
        });
    }

    /*
     * Load one bitmap icon
     */
    public Bitmap loadBitmap(Context context, int resId) {
        // The options ask for purgeable, shareable pixel memory. Older platform versions use this
        // to reclaim the decoded pixels under memory pressure, and later versions ignore it.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        // Get bitmap resource by id
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    /*
     * Check network status
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        if (info != null) {
            return info.isConnected();
        } else {
            return false;
        }
    }

    /*
     * Show waiting window
     */
    public void showWait(int waitType) {
        // The message text is cleared on each show, so an earlier message never lingers.
        // showWaitWithMessage sets new text afterwards.
        waitView.setVisibility(View.VISIBLE);
        waitMessageText.setText("");
        // Any earlier timer is cancelled first, so repeated calls leave one timeout pending.
        if (waitTimer != null) {
            waitTimer.cancel();
        }

        waitTimer = new Timer();
        // Posts message 10 after MainActivity.controlPollInterval × MainActivity.maxRetries +
        // 30000 ms. For example, 20000 ms and 3 retries give 90000 ms. The 60 s repeat seldom
        // matters, because case 10 cancels the timer when it is first handled.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(10);
            }
        }, MainActivity.controlPollInterval * MainActivity.maxRetries + 30 * 1000, 60 * 1000);
    }

    /*
     * Show wait view with message
     */
    public void showWaitWithMessage(int waitType, String msg) {
        // Starting the overlay and its timeout first clears the text, which is then overwritten
        // with the given message.
        showWait(waitType);
        waitMessageText.setText(msg);
    }

    /*
     * Hide waiting window
     */
    public void hideWait(int waitType) {
        waitView.setVisibility(View.GONE);
        // Cancelling the timeout here stops it from later hiding an overlay that has already been
        // dismissed by the command's own result.
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /*
     * Check if wait window shows
     */
    public boolean isWaitShowing() {
        // The nav entries use this to refuse tab switches while a command is waiting.
        return waitView.getVisibility() == View.VISIBLE;
    }

    /*
     * Hide remind window
     */
    public void hideRemind() {
        remindView.setVisibility(View.GONE);
    }

    // 空调指令结束：显示提示遮罩层，确认即用同一控制密码再次开启空调
    public void onAirControlFinished() {
        // This only makes the overlay visible. Its buttons act through whatever callback the last
        // showRemind call bound.
        remindView.setVisibility(View.VISIBLE);
    }

    /*
     * Callbacks for the buttons of the remind window
     */
    public interface RemindCallback {
        void confirm();

        void cancel();
    }

    public void showRemind(final RemindCallback callback) {
        // Rebinds both buttons on every call, so only the latest callback is invoked. Confirm
        // needs a network: without one, a toast is shown, no callback runs and the overlay stays
        // up. Cancel always calls back and then hides.
        Button remindCancelButton = (Button) remindView.findViewById(R.id.btn_remindcancel);
        Button remindConfirmButton = (Button) remindView.findViewById(R.id.btn_remindconfirm);

        remindCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel();

                hideRemind();
            }
        });
        remindConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkConnected()) {
                    showToast("请开启网络后再试");
                    return;
                }

                callback.confirm();

                hideRemind();
            }
        });
    }

    public void activateControl() {
        // Every activate call restarts the poll from scratch, so the first request goes out
        // immediately and the period starts again.
        controlActive = true;
        startPolling();
    }

    public void deactivateControl() {
        // Leaving control or status turns the charge flag back on while an appointment time is
        // set, so the poll keeps running for it.
        controlActive = false;
        stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            activateCharge();
        }
    }

    public void activateStatus() {
        statusActive = true;
        startPolling();
    }

    public void deactivateStatus() {
        statusActive = false;
        stopPollingWhenIdle();
        if (MainActivity.appointmentTime != null) {
            activateCharge();
        }
    }

    public void activateCharge() {
        // The charge and appointment flags are also cleared from uiHandler once a pending charge
        // command or appointment reaches a final flag.
        chargeActive = true;
        startPolling();
    }

    public void deactivateCharge() {
        chargeActive = false;
        stopPollingWhenIdle();
    }

    public void activateAppointment() {
        appointmentActive = true;
        startPolling();
    }

    public void deactivateAppointment() {
        appointmentActive = false;
        stopPollingWhenIdle();
    }

    // The poll is shared: it stops only once no screen waits for it.
    private void stopPollingWhenIdle() {
        if (!controlActive && !statusActive && !chargeActive && !appointmentActive) {
            stopPolling();
        }
    }

    private void startPolling() {
        // stopPolling cancels and nulls both fields, so a new Timer and TimerTask are always built
        // below.
        stopPolling();
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread. The returned id is kept so controlListener
                    // accepts only the reply to the newest poll.
                    controlRequestId = RequestManager.getInstance().pollVehicleControl(controlListener);
                }
            };
        }
        if (pollTimer != null && pollTask != null) {
            LogUtil.recordFileDelete("MainActivity.controlstep=" + MainActivity.controlPollInterval);
            // A delay of 0 sends the first poll at once, then repeats every
            // MainActivity.controlPollInterval ms. For example, 20000 gives one request every 20
            // s.
            pollTimer.schedule(pollTask, 0, MainActivity.controlPollInterval);
        }
    }

    private void stopPolling() {
        // Both checks make repeated calls a no-op once the fields are null.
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
     * Built during field initialisation on the main thread, so every case runs on the UI thread;
     * the listener and timers only post codes to it. Codes: 0 is a control poll reply, 1 a
     * diagnosis reply, 2 a version reply, -1 a send-failure toast and 10 the wait timeout.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) //Handle messages from main UI thread
        {
            super.handleMessage(message);

            switch (message.what) {
                case 0://poll vehicle control status
                    // A reply is used only if its result code is "0200" and it has an instruction
                    // result. Anything else is dropped. When the reply exists but its code is null
                    // or "0406", the user is sent to login with a message and this screen
                    // finishes. A null reply is simply dropped.
                    if (controlPollResponse == null || controlPollResponse.getResultCode() == null || !controlPollResponse.getResultCode().equals("0200")
                            || controlPollResponse.getInsResult() == null) {
                        if (controlPollResponse != null
                                && (controlPollResponse.getResultCode() == null || controlPollResponse.getResultCode().equals("0406"))) {
                            Intent intent = new Intent();
                            intent.setClass(M1AEVMainActivity.this, LoginActivity.class);
                            intent.putExtra("info", "账号登录失效，请重新登录！");
                            startActivity(intent);
                            finish();
                        }
                        return;

                    }

                    // The control and status tabs get the reply only while their flag is set and
                    // after they have been cached.
                    if (controlActive) {
                        if (controlTab != null) {
                            controlTab.vehicleControlPoll = controlPollResponse;
                            controlTab.resultHandler.sendEmptyMessage(2);
                        }
                    }
                    if (statusActive) {
                        if (statusTab != null) {
                            statusTab.vehicleControl = controlPollResponse;
                            statusTab.handler.sendEmptyMessage(2);
                        }
                    }
                    // chargeState 1 means a charge command is pending. Each non-null
                    // chargeOpenFlag is stored in ChargePrefs, toasted and forwarded to the charge
                    // and home tabs with its own message code, and then the charge part of the
                    // poll is dropped. A null flag leaves the command pending for the next poll.
                    if (MainActivity.chargeState == 1) {
                        if (controlPollResponse.getInsResult().getChargeOpenFlag() != null) {
                            ChargePrefs.getInstance().setChargeFlag(controlPollResponse.getInsResult().getChargeOpenFlag());
                            if ("00".equals(controlPollResponse.getInsResult().getChargeOpenFlag())) {
                                // When MainActivity.appContext is set, the toast goes through it
                                // cast to WaitActivity; otherwise it goes through this screen's
                                // helper.
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).showToast("充电成功开启");

                                } else {
                                    showToast("充电成功开启");
                                }
                                if (chargeTab != null) {
                                    chargeTab.vehicleControlPoll = controlPollResponse;
                                    chargeTab.handler.sendEmptyMessage(210);
                                }

                                if (homeTab != null) {
                                    homeTab.lastVehicleControlPoll = controlPollResponse;
                                    homeTab.statusHandler.sendEmptyMessage(410);
                                }
                                // Flag "00" marks charging as on and clears chargeStarting.
                                MainActivity.charging = true;
                                MainActivity.chargeStarting = false;
                                deactivateCharge();
                            } else if ("01".equals(controlPollResponse.getInsResult().getChargeOpenFlag())) {
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).showToast("充电已关闭");
                                } else {
                                    showToast("充电已关闭");
                                }

                                if (chargeTab != null) {
                                    chargeTab.vehicleControlPoll = controlPollResponse;
                                    chargeTab.handler.sendEmptyMessage(211);
                                }
                                if (homeTab != null) {
                                    homeTab.lastVehicleControlPoll = controlPollResponse;
                                    homeTab.statusHandler.sendEmptyMessage(411);
                                }
                                // Flags "01" and "02" both reset chargeState to 0 and mark
                                // charging as off.
                                MainActivity.chargeState = 0;
                                MainActivity.charging = false;
                                deactivateCharge();
                            } else if ("02".equals(controlPollResponse.getInsResult().getChargeOpenFlag())) {
                                if (MainActivity.chargeStarting && controlPollResponse.getInsResult().getMalFunctionCount() == 0) {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).showToast("充电条件不满足");
                                    } else {
                                        showToast("充电条件不满足");
                                    }
                                } else {
                                    if (MainActivity.appContext != null) {
                                        ((WaitActivity) MainActivity.appContext).showToast("充电条件不满足");
                                    } else {
                                        showToast("充电条件不满足");
                                    }
                                }

                                if (chargeTab != null) {
                                    chargeTab.vehicleControlPoll = controlPollResponse;
                                    chargeTab.handler.sendEmptyMessage(212);
                                }
                                if (homeTab != null) {
                                    homeTab.lastVehicleControlPoll = controlPollResponse;
                                    homeTab.statusHandler.sendEmptyMessage(412);
                                }
                                MainActivity.chargeState = 0;
                                MainActivity.charging = false;
                                deactivateCharge();
                            } else if ("03".equals(controlPollResponse.getInsResult().getChargeOpenFlag())) {
                                if (MainActivity.appContext != null) {
                                    ((WaitActivity) MainActivity.appContext).showToast("充电关闭失败");
                                } else {
                                    showToast("充电关闭失败");
                                }
                                if (chargeTab != null) {
                                    chargeTab.vehicleControlPoll = controlPollResponse;
                                    chargeTab.handler.sendEmptyMessage(221);
                                }

                                // Flag "03" resets chargeState and notifies only the charge tab.
                                MainActivity.chargeState = 0;
                                deactivateCharge();
                            }
                        }
                    } else if (MainActivity.chargeState == 2) {
                        // chargeState 2 means an appointment is being watched. apptTimeFlag "01"
                        // is toasted and forwarded, clears the appointment time and state, and
                        // drops the appointment part of the poll.
                        if (controlPollResponse.getInsResult().getApptTimeFlag() != null && "01".equals(controlPollResponse.getInsResult().getApptTimeFlag())) {

                            if (MainActivity.appContext != null) {
                                ((WaitActivity) MainActivity.appContext).showToast("充电系统故障");
                            } else {
                                showToast("充电系统故障");
                            }
                            if (chargeTab != null) {
                                chargeTab.vehicleControlPoll = controlPollResponse;
                                chargeTab.handler.sendEmptyMessage(221);
                            }

                            if (homeTab != null) {
                                homeTab.lastVehicleControlPoll = controlPollResponse;
                                homeTab.statusHandler.sendEmptyMessage(421);
                            }
                            MainActivity.appointmentTime = null;
                            MainActivity.chargeState = 0;
                            deactivateAppointment();
                        }

                    }

                    // Every accepted reply ends here, whatever the charge state. The charge tab is
                    // refreshed with message 2 and the home tab with message 4, after any specific
                    // message sent above.
                    if (chargeTab != null) {
                        chargeTab.vehicleControlPoll = controlPollResponse;
                        chargeTab.handler.sendEmptyMessage(2);
                    }
                    if (homeTab != null) {
                        homeTab.lastVehicleControlPoll = controlPollResponse;
                        homeTab.statusHandler.sendEmptyMessage(4);
                    }
                    break;
                case 1:
                    // The warning icon is shown when a reply with service type "801" and result
                    // "0200" has any non-empty module detail. The first non-empty detail returns
                    // so the icon stays visible. Any other reply, or one with every detail empty,
                    // falls through and hides the icon.
                    if (diagnosisResponse != null) {
                        String error_code = diagnosisResponse.getServiceType();
                        String resultCode = diagnosisResponse.getResultCode();
                        if (error_code != null && resultCode != null) {
                            if ("801".equals(error_code) && "0200".equals(resultCode)) {
                                DiagnosisObj diagnosisObj = diagnosisResponse.getDiagnosisObj();
                                if (diagnosisObj != null) {
                                    if (diagnosisObj.getBMSDetail() != null && diagnosisObj.getBMSDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getRVMDetail() != null && diagnosisObj.getRVMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getEPSDetail() != null && diagnosisObj.getEPSDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getTCUDetail() != null && diagnosisObj.getTCUDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getEMSDetail() != null && diagnosisObj.getEMSDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getPEPSDetail() != null && diagnosisObj.getPEPSDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getABMDetail() != null && diagnosisObj.getABMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getESPDetail() != null && diagnosisObj.getESPDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getBCMDetail() != null && diagnosisObj.getBCMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getCLMDetail() != null && diagnosisObj.getCLMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getICMDetail() != null && diagnosisObj.getICMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getHCUDetail() != null && diagnosisObj.getHCUDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getRRMDetail() != null && diagnosisObj.getRRMDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getDCDCDetail() != null && diagnosisObj.getDCDCDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getIPUDetail() != null && diagnosisObj.getIPUDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getACM_HDetail() != null && diagnosisObj.getACM_HDetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (diagnosisObj.getIMMODetail() != null && diagnosisObj.getIMMODetail().length() > 0) {
                                        warningIcon.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }

                        }
                    }
                    warningIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    // Version flag "1" offers the update. Otherwise the app is current, which is
                    // toasted only for checks after the first. A failed or null reply is toasted
                    // every time, including on the first check.
                    if (appVersion != null && "0200".equals(appVersion.getResultCode())) {
                        if ("1".equals(appVersion.getVersionFlag())) {
                            showUpdateDialog(appVersion.getNewVersion(), appVersion.getVersionRemark(),
                                    appVersion.getVersionUrl());
                        } else if (!firstVersionCheck) {
                            showToast("当前版本已经是最新版本！");
                        }
                    } else {
                        showToast("版本信息获取失败！");
                    }
                    // Cleared after every reply, so only the start-up check is silent.
                    firstVersionCheck = false;
                    break;
                case -1:
                    showToast("指令下发失败！");
                    break;

                case 10:
                    // On the wait timeout, the timer is stopped and the overlay is hidden if it is
                    // still up.
                    if (waitTimer != null) {
                        waitTimer.cancel();
                        waitTimer = null;
                    }

                    if (isWaitShowing()) {
                        waitView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /*
     * Listen to app communication
     */
    ResponseCallback controlListener = new ResponseCallback() {
        @Override
        public void onResponse(int requestId, int code, byte[] response) {
            super.onResponse(requestId, code, response);

            // Replies are routed by request id. controlRequestId is overwritten on every poll, so
            // a reply to an older poll matches no stored id and is ignored. Parsing and field
            // writes run on the callback's thread, and all UI work is posted to uiHandler.
            if (requestId == controlRequestId) {
                Gson gson = new Gson();
                controlPollResponse = gson.fromJson(new String(response), ResVehicleControlPoll.class);
                uiHandler.sendEmptyMessage(0);
            } else if (diagnosisRequestId == requestId) {
                // An empty diagnosis body is ignored, leaving the warning icon as it was.
                if (response != null && response.length > 0) {
                    Gson gson = new Gson();
                    diagnosisResponse = gson.fromJson(new String(response), DiagnosisResponse.class);
                    uiHandler.sendEmptyMessage(1);
                }
            } else if (requestId == appVersionRequestId) {
                Gson gson = new Gson();
                appVersion = gson.fromJson(new String(response), ResAppVersion.class);
                uiHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Drawer animation state: screen width in pixels, pixel step per tick, and tick period in ms.
     */
    private int screenWidth;
    private int slideStep;
    /**
     * Ticks are 2 ms apart, so the 50 ticks of a full slide take about 100 ms at best.
     */
    private final int slidePeriod = 2;

    private void slideDrawer(final int step) {
        // Any running slide is cancelled first, so reversing direction partway continues from the
        // current margins with a single timer.
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }

        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The step is sent as msg.what. slideHandler applies and clamps it on the main
                // thread and cancels slideTimer at either end.
                slideHandler.sendEmptyMessage(step);
            }
        }, 0, slidePeriod);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A relogin result from any child takes priority over the request code: the user goes to
        // login and this screen finishes.
        if (resultCode == resultRelogin) {
            showToast("账号登陆失效，请重新登录！");

            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (requestCode == userInfoRequestCode) {
            // Result 10 carries the updated email in the returned intent. Its data is read without
            // a null check, so that result must come with an intent.
            if (resultCode == 10) {
                email = data.getStringExtra("email");
            }
        }
    }

    /*
     * Show toast
     */
    private void showToast(String msg) {
        messageHelper.showToast(msg);
    }

    /*
     * Show version update dialog
     */
    private void showUpdateDialog(String version, String versionRemark, final String url) {
        // Returns without showing anything while another dialog is open.
        if (alertDialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "检测到当前有新版本";
        DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, title + " " + version,
                "立即更新", "以后再说",
                new DialogRelativeLayout.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // The field is cleared before AppUpdater starts on the given url, so later
                        // dialogs are not blocked.
                        if (alertDialog != null) {
                            alertDialog.cancel();
                            alertDialog = null;

                            AppUpdater updater = new AppUpdater(M1AEVMainActivity.this);
                            updater.startUpdate(url);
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
        // The custom layout replaces the dialog's content once show() has created its window.
        alertDialog.getWindow().setContentView(dialogLayout);
        // Back or a touch outside cancels the dialog without using its buttons. Clearing the field
        // here keeps later dialogs from being blocked.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                alertDialog = null;
            }
        });
    }

    /*
     * Show confirm dialog to exit client
     */
    private void showExitDialog() {
        if (alertDialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "确定要退出吗?";
        DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, title, "确 定",
                "取 消", new DialogRelativeLayout.DialogListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null) {
                    alertDialog.cancel();
                    alertDialog = null;

                    // Confirming exit ends the whole process rather than just finishing this
                    // activity.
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
        alertDialog.getWindow().setContentView(dialogLayout);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                alertDialog = null;
            }
        });
    }

    private void showLogoutDialog() {
        if (alertDialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "确定要注销吗?";
        DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this, title, "确 定",
                "取 消", new DialogRelativeLayout.DialogListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null) {
                    alertDialog.cancel();
                    alertDialog = null;

                    // Only the saved username and password are removed; other entries in the same
                    // preferences, such as the stored VIN and ICCID, stay. commit writes them
                    // synchronously before the login screen starts.
                    SharedPreferences.Editor editor = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE).edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();

                    Intent intent = new Intent();
                    intent.setClass(M1AEVMainActivity.this, LoginActivity.class);
                    startActivity(intent);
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
        alertDialog.getWindow().setContentView(dialogLayout);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                alertDialog = null;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed here. Only the first key-down acts, so repeats and the key-up do
        // nothing. An open drawer is closed first, then a visible reminder is hidden, and only
        // after that is exit offered.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                if (params.leftMargin < 0) {
                    slideDrawer(slideStep);
                } else if (remindView.getVisibility() == View.VISIBLE) {
                    hideRemind();
                } else {
                    showExitDialog();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared appointment time and stops the poll timer. Any exception is swallowed
        // so teardown continues.
        super.onDestroy();

        try {
            MainActivity.appointmentTime = null;
            stopPolling();
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.m1aevmain;
    }

}
