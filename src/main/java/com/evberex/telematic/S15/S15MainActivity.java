/*
 * Hosts the main S15 screen: a title bar, a four-tab bottom bar whose tabs each hold a child
 * activity, a slide-in user drawer, a full-screen wait mask and a reminder mask. onCreate resets
 * the shared charge state in MainActivity, reads the login data from the launching intent, builds
 * the tabs and the drawer, then sends one diagnosis request and one version check. Every network
 * answer arrives in serviceCallback, which matches it by request id, parses the JSON with Gson
 * into a field and posts a kind code to mainHandler, where views and the cached child activities
 * are updated. One shared timer polls vehicle control status while any of three polling flags is
 * set. The tab-change listener fills in the child activity references that mainHandler pushes poll
 * results into.
 */
package com.evberex.telematic.S15;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evberex.telematic.ChargeActivity;
import com.evberex.telematic.ControlActivity;
import com.evberex.telematic.DialogRelativeLayout;
import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.MapActivity;
import com.evberex.telematic.ModifyPasswordActivity;
import com.evberex.telematic.PayActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.TeleDiagnosisActivity;
import com.evberex.telematic.UserInforActivity;
import com.evberex.telematic.WaitActivity;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.AppUpdater;
import com.evberex.telematic.base.activity.BaseActivity;
import com.evberex.telematic.bean.ResAppVersion;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.bean.diagnosis.DiagnosisObj;
import com.evberex.telematic.bean.diagnosis.DiagnosisResponse;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.session.ChargePrefs;
import com.evberex.telematic.session.LogUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 主Activity，包括标题部分和底部导航
 */
public class S15MainActivity extends BaseActivity {
    /**
     * Full-screen overlay that swallows touches while a command is pending. Its visibility is what
     * isWaitShowing reports, and both tab clicks and the back key are blocked while it is visible.
     */
    private View waitView;  //等待对话框

    /**
     * Single slot for the dialog currently on screen. Each dialog method returns early when it is
     * non-null, so at most one update, exit or logout dialog shows at a time. Every dismissal path
     * sets it back to null.
     */
    private AlertDialog alertDialog;
    private RelativeLayout mainLayout,shelterLayout, userInfoLayout;
    private ImageView userInfoIcon, changePasswordIcon, securityPasswordIcon, updateIcon, logoutIcon, exitIcon;
    private TextView titleText,userInfoText, changePasswordText, securityPasswordText, updateText, logoutText, exitText;

    /**
     * Login data taken from the launching intent. The email can later be replaced by the result of
     * the user info screen, and later user info launches then pass the new value along.
     */
    private String username, email, vin, licenseNum;
    private ControlActivity controlActivity;
    private S15HomeActivity homeActivity;
    private ChargeActivity chargeActivity;
    /**
     * Set from the vehicleStyle intent extra. When false, the control tab is disabled and a cover
     * image is shown over it.
     */
    private boolean vehicleStyle = false;

    private DisplayMetrics displayMetrics;
    private TabHost tabHost;
    private Button leftButton;

    public static int pollCounter = 0;
    public static int retryCount = 0;
    private TextView waitMessageText;  //等待提示信息
    /**
     * Timeout timer for the wait mask. It is replaced on every showWait and cancelled either by
     * hideWait or by timeout message 10 in mainHandler.
     */
    private Timer waitTimer;
    private int waitId;  //当前显示的等待的ID，每个需要处理等待的Activity都拥有一个ID，它们之间是唯一的，以区分不同的等待显示和隐藏的调用
    /**
     * The shared poll timer and its task are always discarded together by stopPolling. A cancelled
     * Timer cannot be scheduled again, and a TimerTask can be scheduled only once.
     */
    private Timer pollTimer;
    private TimerTask  pollTask;
    /**
     * Drives the drawer animation by posting one step message every 2 ms to drawerHandler until
     * the drawer reaches one of its end positions.
     */
    private Timer drawerTimer;
    /**
     * screenWidth and drawerWidth are in pixels. drawerStep is recomputed in initViews as
     * drawerWidth/50, so a full slide takes 50 ticks; for example, a density of 2 gives
     * drawerWidth 500 and a step of 10.
     */
    private int screenWidth,drawerWidth=0,drawerStep=8;
    /**
     * Index of the home tab in the order the tabs are added: 0 control, 1 diagnosis, 2 home, 3
     * charge.
     */
    private final int defaultTab=2;

    /**
     * Result code that a child screen returns when the login has expired. onActivityResult checks
     * it before the request code, so it applies to every child screen.
     */
    private final int reloginCode=100;
    private final int mapRequestCode=200;
    private final int userInfoRequestCode=300;
    /**
     * These two values serve both as the type extra and as request codes for the password screen.
     * onActivityResult has no branch for them beyond the relogin check.
     */
    private final int loginPasswordType=1;
    private final int securityPasswordType=2;

    /**
     * Each flow that needs vehicle control polling sets its own flag. The single shared poll keeps
     * running while any of the three is true.
     */
    private boolean controlPollingEnabled=false;
    private boolean chargePollingEnabled=false;
    private boolean appointmentPollingEnabled=false;

    /**
     * Drawable ids for each tab's normal and selected icon. The control pair is reassigned
     * whenever controlType changes.
     */
    private int controlIconNormal,controlIconPressed,remoteDiagIconNormal,remoteDiagIconPressed,homeIconNormal,homeIconPressed,chargeIconNormal,chargeIconPressed;

    /**
     * Stays true until the first version response is handled. This keeps the automatic startup
     * check silent when the app is already current, while later manual checks report that result
     * with a toast.
     */
    private Boolean firstVersionCheck=true;
    private ToastDialogHelper toastHelper;
    /**
     * Control panel mode, toggled by leftButton between 1 and 2. It selects the control tab's icon
     * pair, its title and the panel passed to ControlActivity.switchPanel.
     */
    private int controlType = 2;  //车辆控制和空调控制

    /**
     * Each request id field is overwritten by every new request of that kind. As a result,
     * serviceCallback processes only the response to the latest request and passes over older
     * ones.
     */
    private int appVersionRequestId;
    /**
     * Parsed responses travel from serviceCallback to mainHandler through these fields. The
     * message carries only a kind code, so the handler always reads the most recently parsed
     * value.
     */
    private ResAppVersion appVersion;

    private int diagnosisRequestId;
    private DiagnosisResponse diagnosis;
    private ResVehicleControlPoll controlPoll;
    private int controlPollRequestId;

    /**
     * Bottom bar views indexed by tab position, matching the TabHost indices. tabLabels[2] stays
     * null because the home tab has no label, so every label update checks for null.
     */
    final RelativeLayout []tabLayouts=new RelativeLayout[4];
    final ImageView []tabIcons=new ImageView[4];
    final TextView []tabLabels=new TextView[4];
    /**
     * Login preferences, read once in initViews for the saved vin and iccid that decide whether
     * the pay entry appears.
     */
    private SharedPreferences loginPrefs = null;

    private ImageView warningIcon;
    private ImageView payIcon;
    private TextView payText;
    private String savedVin = null;
    private String savedIccid = null;

    /**
     * Supplies the layout that BaseActivity inflates before the findViewById calls in onCreate.
     */
    @Override
    public int getLayoutId() {
        return R.layout.s15main;
    }

    /**
     * Order matters: titleText is looked up before initTabs because initTabs writes the user name
     * into it. The two overlays are added with addContentView on top of the layout, and the wait
     * mask is added last so it draws above the reminder mask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastHelper = new ToastDialogHelper(this);

        //初始化全局变量
        MainActivity.vehicleModel = "S15";
        // This shared charge state lives in static MainActivity fields that mainHandler reads and
        // writes. It is reset here so that state from an earlier session does not carry into this
        // one.
        MainActivity.charging = false;
        MainActivity.chargeStarting = false;
        MainActivity.batteryLevel = 0;
        MainActivity.chargeState = 0;
        MainActivity.appointmentTime=null;

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");  //保存用户名
        email=intent.getStringExtra("email");  //保存电子邮箱
        vin = intent.getStringExtra("vin");  //保存当前车辆VIN
        licenseNum=intent.getStringExtra("licenseNum");  //保存车牌号
        // Example: an extra of 600 becomes 600000 ms. When the extras are absent, the defaults are
        // 600 s for status and 20 s for control polling.
        pollInterval = intent.getIntExtra("pollInterval", 600)*1000;  //车辆状态查询间隔，此处为秒，转化为毫秒进行计算
        controlPollInterval=intent.getIntExtra("controlPollInterval", 20)*1000;  //车辆控制查询间隔
        vehicleStyle = intent.getBooleanExtra("vehicleStyle", false);

        //初始化标题部分
        titleText = (TextView)findViewById(R.id.tv_Title);

        warningIcon = (ImageView) findViewById(R.id.iv_warning);

        //通用消息遮罩框
        remindView = getLayoutInflater().inflate(R.layout.remind, null);
        // Consuming every touch keeps taps from reaching the tabs and buttons underneath while the
        // reminder mask is visible.
        remindView.setOnTouchListener(new View.OnTouchListener() {  //阻止事件的冒泡
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addContentView(remindView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        remindView.setVisibility(View.GONE);

        //初始化等待对话框
        waitView = getLayoutInflater().inflate(R.layout.wait, null);
        waitMessageText = (TextView) waitView.findViewById(R.id.tv_wait_message);
        // Same touch swallowing as the reminder mask, so nothing beneath the wait mask can be
        // tapped while it shows.
        waitView.setOnTouchListener(new View.OnTouchListener() {  //阻止事件的冒泡
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addContentView(waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitView.setVisibility(View.GONE);

        initTabs();
        initViews();

        // An update already detected before this screen opened is offered at once. While that
        // dialog is still open, the guard in showUpdateDialog ignores a second offer coming from
        // the version check sent below.
        if (intent.getStringExtra("newVersion") != null)
            showUpdateDialog(intent.getStringExtra("newVersion"), intent.getStringExtra("versionRemark"), intent.getStringExtra("versionUrl"));

        // Both requests use the shared serviceCallback. The returned ids are what onResponse
        // compares against to route each answer.
        diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(serviceCallback);  //查询一次远程诊断结果
        appVersionRequestId = RequestManager.getInstance().checkAppVersion(serviceCallback, UUID.randomUUID().toString(), "1");  //获取版本更新信息

        leftButton=(Button)findViewById(R.id.btn_left);
        // Flips controlType between 1 and 2, then refreshes the control tab icon, the title, the
        // tab label and the ControlActivity panel. The panel switch happens only after the control
        // tab has been opened, because controlActivity is filled lazily by the tab listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (controlType == 1) {
                    controlType = 2;
                } else {
                    controlType = 1;
                }

                if (controlType == 1) {
                    controlIconNormal = R.drawable.foot_nav_icon1;
                    controlIconPressed = R.drawable.foot_nav_icon_press1;
                } else {
                    controlIconNormal = R.drawable.foot_nav_icon7;
                    controlIconPressed = R.drawable.foot_nav_icon_press7;
                }

                if (controlType == 1) {
                    titleText.setText("车辆控制");
                    tabLabels[0].setText("车辆控制");
                } else {
                    titleText.setText("空调控制");
                    tabLabels[0].setText("空调控制");
                }
                tabIcons[0].setBackgroundResource(controlIconPressed);

                if(controlActivity != null){
                    controlActivity.switchPanel(controlType);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

     //初始化标签栏
    private void initTabs(){
        // Child activities are added in the fixed order control, diagnosis, home, charge. Each
        // tab's index must stay in step with tabLayouts, the onTabChanged switch and defaultTab.
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        if (controlType == 1) {
            controlIconNormal = R.drawable.foot_nav_icon1;
            controlIconPressed = R.drawable.foot_nav_icon_press1;
        } else {
            controlIconNormal = R.drawable.foot_nav_icon7;
            controlIconPressed = R.drawable.foot_nav_icon_press7;
        }

        remoteDiagIconNormal=R.drawable.foot_nav_icon2;
        remoteDiagIconPressed=R.drawable.foot_nav_icon_press2;

        homeIconNormal=R.drawable.foot_nav_icon3;
        homeIconPressed=R.drawable.foot_nav_icon_press3;

        chargeIconNormal=R.drawable.foot_nav_icon5;
        chargeIconPressed=R.drawable.foot_nav_icon_press5;

        //车辆控制
        Intent vehicleControlIntent = new Intent(this, ControlActivity.class);  //1.车辆控制
        TabHost.TabSpec vehicleControlTabSpec = tabHost.newTabSpec("control").setIndicator("control").setContent(vehicleControlIntent);
        tabHost.addTab(vehicleControlTabSpec);

        //远程诊断
        Intent remoteDiagnosisIntent = new Intent(this, TeleDiagnosisActivity.class);  //2.远程诊断
        // Only the diagnosis tab receives the user details; the other child screens get an intent
        // with no extras.
        remoteDiagnosisIntent.putExtra("username", username);
        remoteDiagnosisIntent.putExtra("email", email);
        remoteDiagnosisIntent.putExtra("vin", vin);
        TabHost.TabSpec remoteDiagnosisTabSpec = tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(remoteDiagnosisIntent);
        tabHost.addTab(remoteDiagnosisTabSpec);

        //首页
        Intent homeIntent = new Intent(this, S15HomeActivity.class);  //3.首页
        TabHost.TabSpec homeTabSpec = tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent);
        tabHost.addTab(homeTabSpec);

        //充电管理
        Intent chargeIntent = new Intent(this, ChargeActivity.class);
        TabHost.TabSpec chargeTabSpec = tabHost.newTabSpec("charge").setIndicator("charge").setContent(chargeIntent);
        tabHost.addTab(chargeTabSpec);

        //默认显示首页
        tabHost.setCurrentTab(defaultTab);
        // The tab change listener is set further down, so the first home tab is kept here.
        homeActivity = (S15HomeActivity) getCurrentActivity();
        // The home tab's title is the user name, the same as in case 2 of the tab listener.
        titleText.setText(username);

        ImageView vehicleLocationImage = (ImageView) findViewById(R.id.iv_vehicleLocation);
        Bitmap vehicleLocationBm = loadBitmap(this, R.drawable.foot_nav_icon6);
        vehicleLocationImage.setImageBitmap(vehicleLocationBm);
        final RelativeLayout vehicleLocationLayout = (RelativeLayout) findViewById(R.id.rl_vehicleLocation);
        vehicleLocationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openMap();
            }
        });
        // Returning false lets the click listener still fire after the pressed background is
        // applied. Every touch listener in this class follows the same pattern.
        vehicleLocationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(R.drawable.foot_nav_press);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.foot_nav);
                }
                return false;
            }
        });

        //设置tabs切换
        tabLayouts[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
        tabIcons[0] = (ImageView) findViewById(R.id.iv_vehicleControl);
        tabIcons[0].setBackgroundResource(controlIconNormal);
        tabLabels[0] = (TextView) findViewById(R.id.tv_vehicleControl);
        tabLayouts[0].setTag(0);
        tabLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing())  //如果等待对话框正在显示，则不允许切换Tab
                    tabHost.setCurrentTab(0);
            }
        });

        if(!vehicleStyle){  //车型不支持控制时禁用车辆控制
            // Only the click is disabled. The cover image signals the state, and the touch
            // feedback listener added below is still attached.
            tabLayouts[0].setEnabled(false);
            ImageView vehicleControlCoverImage = (ImageView) findViewById(R.id.iv_vehicleControlCover);
            vehicleControlCoverImage.setVisibility(View.VISIBLE);
        }

        tabLayouts[1] = (RelativeLayout) findViewById(R.id.rl_remoteDiagnosis15);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_remoteDiagnosis15);
        tabIcons[1].setBackgroundResource(remoteDiagIconNormal);
        tabLabels[1] = (TextView) findViewById(R.id.tv_remoteDiagnosis15);
        tabLayouts[1].setTag(1);
        tabLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing())
                {
                    // The tab must be switched first, because getCurrentActivity returns the child
                    // of the selected tab, and the cast to TeleDiagnosisActivity holds only after
                    // the switch. startDiagnosis runs on every click, even when the tab is already
                    // selected.
                    tabHost.setCurrentTab(1);
                    ((TeleDiagnosisActivity)getCurrentActivity()).startDiagnosis();
                }
            }
        });

        tabLayouts[2] = (RelativeLayout) findViewById(R.id.rl_home);
        tabIcons[2] = (ImageView) findViewById(R.id.iv_home);
        // The home icon starts in its pressed state here because the default tab was selected
        // before the change listener existed, so onTabChanged never ran for it.
        tabIcons[2].setBackgroundResource(homeIconPressed);
        tabLabels[2] = null;
        tabLayouts[2].setTag(2);
        tabLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing())
                    tabHost.setCurrentTab(2);
            }
        });

        tabLayouts[3] = (RelativeLayout) findViewById(R.id.rl_chargeManagement);
        tabIcons[3] = (ImageView) findViewById(R.id.iv_chargeManagement);
        tabIcons[3].setBackgroundResource(chargeIconNormal);
        tabLabels[3] = (TextView) findViewById(R.id.tv_chargeManagement);
        tabLayouts[3].setTag(3);
        tabLayouts[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitShowing())
                    tabHost.setCurrentTab(3);
            }
        });

        for (int i = 0; i < tabLayouts.length; i++) {
            tabLayouts[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The selected tab's background is owned by onTabChanged, so touch feedback is
                    // skipped for it; otherwise lifting the finger would reset it to the normal
                    // background.
                    if (tabHost.getCurrentTab() == (Integer)v.getTag())  //当前已选中
                        return false;

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        v.setBackgroundResource(R.drawable.foot_nav_press);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP){
                        v.setBackgroundResource(R.drawable.foot_nav);
                    }
                    return false;
                }
            });
        }

        final TabWidget tabWidget = tabHost.getTabWidget();
        // On every change, all four positions are repainted: the selected one gets the pressed
        // background, a white label, the pressed icon and its title, and the rest get the normal
        // look. Child activity references are captured the first time each tab becomes current,
        // because only then does getCurrentActivity yield that child. mainHandler feeds only
        // screens captured this way.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The widget's child count equals the four tabs added above, which must match the
                // length of the three view arrays.
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (tabHost.getCurrentTab() == i) {
                        tabLayouts[i].setBackgroundResource(R.drawable.foot_nav_press);
                        if (tabLabels[i] != null)
                            tabLabels[i].setTextColor(0xFFFFFFFF);

                        switch (i)
                        {
                            case 0:
                                // Captured once; every later change reuses this first instance.
                                if (controlActivity == null)
                                    controlActivity =(ControlActivity) getCurrentActivity();
                                if (controlType == 1) {
                                    titleText.setText("车辆控制");
                                    tabLabels[0].setText("车辆控制");
                                } else {
                                    titleText.setText("空调控制");
                                    tabLabels[0].setText("空调控制");

                                }
                                tabIcons[0].setBackgroundResource(controlIconPressed);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 1:
                                titleText.setText("远程诊断");
                                tabIcons[1].setBackgroundResource(remoteDiagIconPressed);
                                leftButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                if (homeActivity == null)
                                {
                                    homeActivity=(S15HomeActivity) getCurrentActivity();
                                }

                                titleText.setText(username);
                                tabIcons[2].setBackgroundResource(homeIconPressed);

                                leftButton.setVisibility(View.GONE);
                                break;
                            case 3:
                                if (chargeActivity == null)
                                    chargeActivity = (ChargeActivity) getCurrentActivity();

                                titleText.setText("充电管理");
                                tabIcons[3].setBackgroundResource(chargeIconPressed);
                                leftButton.setVisibility(View.GONE);
                                break;
                        }
                    }
                    else
                    {
                        if (tabLabels[i] != null)
                            tabLabels[i].setTextColor(0xFF5B5B5B);
                        tabLayouts[i].setBackgroundResource(R.drawable.foot_nav);
                        switch (i)
                        {
                            case 0:
                                tabIcons[0].setBackgroundResource(controlIconNormal);
                                break;
                            case 1:
                                tabIcons[1].setBackgroundResource(remoteDiagIconNormal);
                                break;
                            case 2:
                                tabIcons[2].setBackgroundResource(homeIconNormal);
                                break;
                            case 3:
                                tabIcons[3].setBackgroundResource(chargeIconNormal);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void initViews(){
        // Screen width in pixels. Both the main panel's fixed width and the drawer's resting
        // offset derive from it.
        screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();

        mainLayout=(RelativeLayout)findViewById(R.id.rl_main);
        shelterLayout=(RelativeLayout)findViewById(R.id.rl_main_shelter);
        userInfoLayout=(RelativeLayout)findViewById(R.id.rl_userInfor);
        TextView usernameText = (TextView) findViewById(R.id.tv_userName);
        usernameText.setText(username);
        TextView vehicleNumText = (TextView) findViewById(R.id.tv_vehicleNum);
        vehicleNumText.setText("牌照/" + licenseNum);

        //初始化用户信息浮动窗
        userInfoIcon = (ImageView) findViewById(R.id.iv_userInfor);
        userInfoText = (TextView) findViewById(R.id.tv_userInfor);
        RelativeLayout userInformationLayout = (RelativeLayout) findViewById(R.id.rl_userInformation);
        userInformationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S15MainActivity.this, UserInforActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("email", email);
                intent.putExtra("vin", vin);
                // Returns to onActivityResult with userInfoRequestCode, where result code 10
                // carries the updated email.
                startActivityForResult(intent, S15MainActivity.this.userInfoRequestCode);
            }
        });
        //监听触屏事件，改变控件的背景图片以及文字颜色
        userInformationLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    userInfoIcon.setBackgroundResource(R.drawable.pop_green_icon1);
                    userInfoText.setTextColor(0xFF00EA1C);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    userInfoIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
                    userInfoText.setTextColor(0xFF656565);
                }
                return false;
            }
        });

        changePasswordIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
        changePasswordText = (TextView) findViewById(R.id.tv_changeLoginPassword);
        RelativeLayout changePasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
        changePasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S15MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", loginPasswordType);
                startActivityForResult(intent, loginPasswordType);
            }
        });

        //监听触屏事件，改变控件的背景图片以及文字颜色
        changePasswordLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changePasswordIcon.setBackgroundResource(R.drawable.pop_green_icon2);
                    changePasswordText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    changePasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
                    changePasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });

        securityPasswordIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
        securityPasswordText = (TextView) findViewById(R.id.tv_changeSecurityPassword);
        RelativeLayout securityPasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
        securityPasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S15MainActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("type", securityPasswordType);
                startActivityForResult(intent, securityPasswordType);
            }
        });

        //监听触屏事件，改变控件的背景图片以及文字颜色
        securityPasswordLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    securityPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon3);
                    securityPasswordText.setTextColor(0xFF00EA1C);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    securityPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
                    securityPasswordText.setTextColor(0xFF656565);
                }
                return false;
            }
        });

        updateIcon = (ImageView) findViewById(R.id.iv_updata);
        updateText = (TextView) findViewById(R.id.tv_updata);
        // The update label gets the version name suffix only when RequestManager has one;
        // otherwise the layout's text stays.
        if (RequestManager.getInstance().getVersionName() != null)
            updateText.setText("更新（" + RequestManager.getInstance().getVersionName() + "）");
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual check reuses the startup request path. Once the first response has been
                // handled, an up-to-date result shows a toast; before that point it stays silent.
                appVersionRequestId = RequestManager.getInstance().checkAppVersion(serviceCallback, UUID.randomUUID().toString(), "1");  //获取版本更新信息
            }
        });

        //监听触屏事件，改变控件的背景图片以及文字颜色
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
                showLogoutDialog();
            }
        });

        //监听触屏事件，改变控件的背景图片以及文字颜色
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

        //监听触屏事件，改变控件的背景图片以及文字颜色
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

        // Fixing the main panel to the screen width lets a negative left margin slide it off the
        // left side of the screen instead of squeezing it.
        ViewGroup.LayoutParams pad = mainLayout.getLayoutParams();
        pad.width=screenWidth;
        mainLayout.setLayoutParams(pad);

        // The drawer is 250 dp wide and rests with its left edge at screenWidth, just off the
        // right side. Example with density 2 on a 1080 px screen: drawerWidth is 500, the drawer
        // sits at margin 1080, and the step is 10.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(250 * displayMetrics.density), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin=screenWidth;
        userInfoLayout.setLayoutParams(lp);
        drawerWidth=lp.width;
        // drawerStep must stay nonzero for the animation to reach an end. 250 dp divided by 50
        // gives 5 dp per tick.
        drawerStep=drawerWidth/50;

        Button userButton=(Button)findViewById(R.id.btn_uers);
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A main panel margin of 0 or more means the drawer is closed, so a negative step
                // opens it. Any negative margin, including one partway through a slide, makes the
                // button close the drawer instead.
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
                if(lp.leftMargin>=0)
                {
                    scrollDrawer(-drawerStep);
                }
                else
                {
                    scrollDrawer(drawerStep);
                }

            }
        });

        userButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(R.drawable.button_more_press);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.button_more);
                }
                return false;
            }
        });

        // drawerHandler shows the shelter only while the drawer is fully open, so tapping the
        // uncovered part of the main panel closes the drawer.
        shelterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollDrawer(drawerStep);
            }
        });

        //初始用户是否支付的相关变量
        loginPrefs = getSharedPreferences("cheryLogin", MODE_PRIVATE);
        savedVin = loginPrefs.getString("vin", null);
        savedIccid = loginPrefs.getString("iccid", null);

        // The pay entry and its divider show only when both a saved vin and a saved iccid are
        // non-null and non-empty.
        if (savedVin != null && !"".equals(savedVin) && savedIccid != null && !"".equals(savedIccid)) {
            final ImageView payViewTemp = (ImageView) findViewById(R.id.view_pay);
            payViewTemp.setVisibility(View.VISIBLE);
            final RelativeLayout paylayoutTemp = (RelativeLayout) findViewById(R.id.rl_pay);
            paylayoutTemp.setVisibility(View.VISIBLE);
        } else {
            final ImageView payViewTemp = (ImageView) findViewById(R.id.view_pay);
            payViewTemp.setVisibility(View.GONE);
            final RelativeLayout paylayoutTemp = (RelativeLayout) findViewById(R.id.rl_pay);
            paylayoutTemp.setVisibility(View.GONE);
        }

        payIcon = (ImageView) findViewById(R.id.iv_pay);
        payText = (TextView) findViewById(R.id.tv_pay);
        RelativeLayout payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S15MainActivity.this, PayActivity.class);
                // Both saved values are URL-encoded into the query string. The pay screen reports
                // back under userInfoRequestCode, so its result goes through the same branch of
                // onActivityResult as the user info screen.
                intent.putExtra("URL", "https://m.pay.example/product?iccid_input=" + Uri.encode(savedIccid) + "&vin_code_input=" + Uri.encode(savedVin) + "&vmodel_input=" + "1");

                startActivityForResult(intent, userInfoRequestCode);
            }
        });
        //监听触屏事件，改变控件的背景图片以及文字颜色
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

    /**
     * Decodes a resource from its raw stream rather than through the drawable cache, asking for
     * purgeable and input-shareable pixel memory. The returned bitmap is set directly on an
     * ImageView by the caller.
     */
    public Bitmap loadBitmap(Context context, int resourceId) {
        Options options = new Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream stream = context.getResources().openRawResource(resourceId);
        return BitmapFactory.decodeStream(stream, null, options);
    }

    //打开地图Activity
    private void openMap(){
        Intent intent = new Intent();
        intent.setClass(S15MainActivity.this, MapActivity.class);
        // Returning from the map with any result other than the relogin code switches back to the
        // home tab.
        startActivityForResult(intent, mapRequestCode);
    }

    //检查网络是否连接
    public boolean isNetworkConnected(){
        //得到网络连接信息
        ConnectivityManager ConnectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = ConnectMgr.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, and that counts as
        // disconnected.
        if (mNetworkInfo != null)
            return mNetworkInfo.isConnected();
        else
            return false;
    }

    //显示等待对话框
    public void showWait(int id){
        // The latest caller's id wins. hideWait calls carrying any other id are ignored, so one
        // screen cannot hide a wait that was shown for another.
        waitId = id;
        waitView.setVisibility(View.VISIBLE);
        waitMessageText.setText("");

        // Cancelling the old timer first means each showWait restarts the timeout from zero.
        if (waitTimer != null)
            waitTimer.cancel();

        //接口指令没有返回，停止等待
        waitTimer = new Timer();
        // The timeout first fires after MainActivity.controlPollInterval times
        // MainActivity.maxRetries plus 30 s; with 20000 ms and a retry limit of 3, that is 90000
        // ms. Message 10 then cancels the timer, so the 60 s repeat period is not reached.
        waitTimer.schedule(new TimerTask() {
            public void run() {
                mainHandler.sendEmptyMessage(10);
            }
        }, MainActivity.controlPollInterval * MainActivity.maxRetries + 30 * 1000, 60 * 1000);
    }

    //显示等待对话框，并显示消息
    public void showWaitWithMessage(int id, String message){
        // The message is set after showWait because showWait clears the text.
        showWait(id);

        waitMessageText.setText(message);
    }

    //隐藏等待对话框
    public void hideWait(int id){
        // A mismatched id leaves both the mask and its timeout running.
        if (waitId == id)
        {
            waitView.setVisibility(View.GONE);

            if (waitTimer != null)
            {
                waitTimer.cancel();
                // Nulling the timer lets the next showWait and message 10 skip the cancel.
                waitTimer = null;
            }
        }
    }

    /**
     * The wait mask's visibility is the only wait state. Tab clicks and the back key consult it.
     */
    public boolean isWaitShowing(){
        return waitView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the reminder mask. Both reminder buttons call it after their callback, and the back
     * key calls it when the mask is visible.
     */
    public void hideRemind(){
        remindView.setVisibility(View.GONE);
    }

    // 空调指令结束：显示提示遮罩层，确认即用同一控制密码再次开启空调
    public void onAirControlFinished() {
        // Only makes the mask visible. Its buttons act on whatever callback the most recent
        // showRemind call installed.
        remindView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the reminder mask's buttons to the given callback, replacing listeners from any
     * earlier call, without changing the mask's visibility. Cancel always runs onCancel and then
     * hides the mask. Confirm first checks the network; when offline, it shows a toast and leaves
     * the mask up so the user can try again.
     */
    public void showRemind(final RemindCallback callback){
        Button cancelbtn= (Button)remindView.findViewById(R.id.btn_remindcancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
                hideRemind();
            }
        });

        Button confirmbtn= (Button)remindView.findViewById(R.id.btn_remindconfirm);
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNetworkConnected())
                {
                    showToast("请开启网络后再试");
                }
                else
                {
                    callback.onConfirm();
                    hideRemind();

                }
            }
        });
    }

    /**
     * Turning on any of the three polls restarts the shared timer, so the first poll request goes
     * out immediately even if polling was already running.
     */
    public void enableControlPolling(){
        controlPollingEnabled = true;
        startPolling();
    }

    /**
     * Clearing a flag stops the timer only once all three flags are off.
     */
    public void disableControlPolling(){
        controlPollingEnabled = false;
        stopPollingWhenIdle();
    }

    public void enableChargePolling(){
        chargePollingEnabled = true;
        startPolling();
    }

    public void disableChargePolling(){
        chargePollingEnabled = false;
        stopPollingWhenIdle();
    }

    /**
     * Appointment polling uses the same control poll request. mainHandler tells the flows apart by
     * MainActivity.chargeState.
     */
    public void enableAppointmentPolling(){
        appointmentPollingEnabled = true;
        startPolling();
    }

    public void disableAppointmentPolling(){
        appointmentPollingEnabled = false;
        stopPollingWhenIdle();
    }

    // The poll is shared: it stops only once no screen waits for it.
    private void stopPollingWhenIdle() {
        // With one flag still set, the timer keeps running at its current schedule.
        if (!controlPollingEnabled && !chargePollingEnabled && !appointmentPollingEnabled) {
            stopPolling();
        }
    }

    /**
     * Always tears down the old timer and builds a new Timer and TimerTask, so the null checks
     * that follow always pass after stopPolling. The task fires at once and then every
     * MainActivity.controlPollInterval ms on the timer's own thread. Each run stores the new
     * request id for serviceCallback to match.
     */
    private void startPolling(){
        stopPolling();

        if(pollTimer == null)
            pollTimer = new Timer();

        if(pollTask == null){
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    controlPollRequestId = RequestManager.getInstance().pollVehicleControl(serviceCallback);
                }
            };
        }

        if(pollTimer != null && pollTask != null)
            pollTimer.schedule(pollTask, 0, MainActivity.controlPollInterval);
    }

    /**
     * Skips whichever of the two is already null, so it can run on every start, on every final
     * disable and on destroy.
     */
    private void stopPolling(){
        if(pollTimer != null){
            pollTimer.cancel();
            pollTimer = null;
        }

        if(pollTask != null){
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Starts a fresh 2 ms timer that posts the step as the message code to drawerHandler: a
     * positive step closes the drawer and a negative step opens it. Any slide still in progress is
     * cancelled first so that two timers never move the panels at the same time.
     */
    private void scrollDrawer(final int step){
        if (drawerTimer != null)
        {
            drawerTimer.cancel();
            drawerTimer = null;
        }
        drawerTimer = new Timer();
        drawerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                drawerHandler.sendEmptyMessage(step);

            }
        }, 0, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==reloginCode)  //登录失效，需要重新登录
        {
            showToast("账号登陆失效，请重新登录！");
            Intent intent = new Intent();
            intent.setClass(S15MainActivity.this, LoginActivity.class);
            startActivity(intent);  //回到登录页面
            finish();
        }
        else if(requestCode==mapRequestCode)  //切换为首页
        {
            tabHost.setCurrentTab(defaultTab);
        }
        else {
            // Result code 10 from the user info screen carries the changed email. data is read
            // without a null check, so that result must come with an intent.
            if (requestCode == userInfoRequestCode && resultCode == 10) {
                email = data.getStringExtra("email");
            }
        }
    }

    //显示提示消息
    private void showToast(String message){
        toastHelper.showToast(message);
    }

    //显示版本更新对话框
    private void showUpdateDialog(String newVersion, String versionRemark, final String versionUrl){
        // Returns at once while any dialog is showing, so an update found while another dialog is
        // open is dropped rather than queued.
        if (alertDialog != null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // DialogRelativeLayout supplies the message and both buttons. Each handler checks
        // alertDialog first, so a tap arriving after the dialog has already been cleared does
        // nothing.
        RelativeLayout layout = new DialogRelativeLayout(this, "检测到当前有新版本 " + newVersion, "立即更新", "以后再说", new DialogRelativeLayout.DialogListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;

                    //启动更新
                    AppUpdater appUpdater = new AppUpdater(S15MainActivity.this);
                    appUpdater.startUpdate(versionUrl);
                }
            }

            @Override
            public void onCancel() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;
                }
            }
        });

        // setContentView runs after show() so that the custom layout replaces the window content
        // the AlertDialog installs when it is first shown.
        alertDialog = builder.create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(layout);

        // Covers dismissal by the back key or an outside touch, which do not go through the
        // layout's buttons.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    //弹出退出对话框
    private void showExitDialog(){
        if (alertDialog != null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        RelativeLayout layout = new DialogRelativeLayout(this, "确定要退出吗?", "确 定", "取 消", new DialogRelativeLayout.DialogListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;

                    // Ends the whole process rather than finishing only this activity, so the
                    // child tab activities go with it.
                    System.exit(0);
                }
            }

            @Override
            public void onCancel() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(layout);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    //弹出注销对话框
    private void showLogoutDialog(){
        if (alertDialog != null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        RelativeLayout layout = new DialogRelativeLayout(this, "确定要注销吗?", "确 定", "取 消", new DialogRelativeLayout.DialogListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;

                    // Only username and password are removed, so other saved values, such as the
                    // vin and iccid behind the pay entry, remain. commit writes synchronously
                    // before the login screen starts.
                    SharedPreferences cheryLogin = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = cheryLogin.edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();  //用户手动注销，移除用户名、密码信息

                    Intent intent = new Intent();
                    intent.setClass(S15MainActivity.this, LoginActivity.class);
                    startActivity(intent);  //回到登录页面
                    finish();
                }
            }

            @Override
            public void onCancel() {
                if (alertDialog != null)
                {
                    alertDialog.cancel();
                    alertDialog = null;
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(layout);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    //拦截BACK按键事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed, for both the press and the release, so the system never
        // finishes this activity on its own. Only the first press without key repeat does
        // anything.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) //BACK按键
        {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))  //BACK键按下，防止用户重复摁键
            {
                RelativeLayout.LayoutParams userlp=(RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
                // Priority: an open drawer closes first. Otherwise nothing happens while the wait
                // mask shows; next, a visible reminder mask is hidden; only after that is exit
                // offered.
                if(userlp.leftMargin<0)
                {
                    scrollDrawer(drawerStep);
                }
                else
                {
                    if (!isWaitShowing())
                    {
                        if (remindView.getVisibility() == View.VISIBLE)
                            hideRemind();
                        else
                            showExitDialog();
                    }
                }
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared appointment time and stops the poll timer, whose thread would
        // otherwise keep sending poll requests after the screen is gone.
        MainActivity.appointmentTime=null;
        stopPolling();
        super.onDestroy();
    }

    public static Date lastUpdateTime;
    public static boolean paused;
    /**
     * Vehicle status poll interval in ms, set from the intent in onCreate.
     */
    public static int pollInterval;
    public static int controlPollInterval;

    /**
     * Callback pair for the reminder mask's buttons. onConfirm runs only when the network is
     * connected, while onCancel always runs.
     */
    public interface RemindCallback{  //定义通用消息遮罩层回调
        void onConfirm();
        void onCancel();
    }

    private View remindView;  //通用遮罩层

    /**
     * Created with the default constructor during activity construction, so it runs on the main
     * thread. Each message's what value is the signed pixel step posted by drawerTimer.
     */
    Handler drawerHandler=new Handler(){
        public void handleMessage(Message msg) {
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams)userInfoLayout.getLayoutParams();
            if(msg.what>0)
            {
                // Closing: both panels move right, clamped so the main panel stops at 0 and the
                // drawer at screenWidth. Example with a step of 10 and a margin of -5: the main
                // panel goes to 0, not 5.
                lp.leftMargin=Math.min(lp.leftMargin + msg.what, 0);
                lp2.leftMargin=Math.min(lp2.leftMargin + msg.what, screenWidth);
            }
            else
            {
                // Opening: the main panel stops at -drawerWidth and the drawer at
                // screenWidth-drawerWidth, where the drawer's right edge meets the screen edge.
                lp.leftMargin=Math.max(lp.leftMargin + msg.what, -drawerWidth);
                lp2.leftMargin=Math.max(lp2.leftMargin + msg.what, screenWidth-drawerWidth);
            }
            mainLayout.setLayoutParams(lp);
            userInfoLayout.setLayoutParams(lp2);
            // The clamps guarantee an exact hit at either end, and that hit is what stops the
            // timer. The shelter appears only when the drawer is fully open and is removed when it
            // is fully closed.
            if(lp.leftMargin==0)
            {
                shelterLayout.setVisibility(View.GONE);
                if(drawerTimer!=null)
                {
                    drawerTimer.cancel();
                    drawerTimer=null;
                }
            }
            else if(lp.leftMargin==-drawerWidth)
            {
                shelterLayout.setVisibility(View.VISIBLE);
                if(drawerTimer!=null)
                {
                    drawerTimer.cancel();
                    drawerTimer=null;
                }
            }

        }
    };

    /**
     * Matches each answer to the latest request of its kind by id, parses the body with Gson into
     * a shared field, then posts a kind code to mainHandler so views are touched only in
     * handleMessage. A response whose id matches none of the three only reaches the superclass.
     */
    ResponseCallback serviceCallback = new ResponseCallback() {
        @Override
        public void onResponse(int requestId, int code, byte[] data) {
            super.onResponse(requestId, code, data);
            if (requestId == controlPollRequestId) {
                Gson parser = new Gson();
                // The body bytes become a String with the platform default charset before parsing.
                controlPoll = parser.fromJson(new String(data), ResVehicleControlPoll.class);
                mainHandler.sendEmptyMessage(0);
            } else if (diagnosisRequestId == requestId) {
                // Diagnosis answers with no body are dropped without a message, so the warning
                // icon keeps its last state.
                if (data != null && data.length > 0) {
                    Gson parser = new Gson();
                    diagnosis = parser.fromJson(new String(data), DiagnosisResponse.class);
                    mainHandler.sendEmptyMessage(1);
                }
            } else if (requestId == appVersionRequestId) {
                Gson parser = new Gson();
                appVersion = parser.fromJson(new String(data), ResAppVersion.class);
                mainHandler.sendEmptyMessage(2);
            }
        }
    };


    /**
     * Message codes: 0 control poll, 1 diagnosis, 2 version check, 10 wait timeout, -1 command
     * failure toast.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:              //车辆远程控制
                {
                    // A poll result is acted on only when it parsed, its result code is 0200 and
                    // insResult is present. Anything else is ignored without a toast and leaves
                    // polling running.
                    if (controlPoll != null) {
                        if(controlPoll.getResultCode() != null){  //数据有效
                            if(controlPoll.getResultCode().equals("0200")
                                    && controlPoll.getInsResult() != null){
                                // The control screen is updated only while control polling is on,
                                // so a poll started by the charge or appointment flow does not
                                // disturb it.
                                if (controlPollingEnabled) {  //控制界面存在，更新其数据
                                    if (controlActivity != null) {
                                        controlActivity.vehicleControlPoll = controlPoll;
                                        controlActivity.resultHandler.sendEmptyMessage(2);
                                    }
                                }

                                // MainActivity.chargeState selects which flag this poll answers: 1
                                // reads the charge switch flag and 2 reads the appointment flag.
                                // Any other value leads only to the general refresh below.
                                if (MainActivity.chargeState == 1) {
                                    // 更新充电管理页面点击充电开关的状态
                                    if (controlPoll.getInsResult().getChargeOpenFlag() != null) {
                                        // The raw flag is stored in ChargePrefs before any branch
                                        // runs, including values that none of the branches handle.
                                        ChargePrefs.getInstance().setChargeFlag(controlPoll.getInsResult().getChargeOpenFlag());
                                        if ("00".equals(controlPoll.getInsResult().getChargeOpenFlag())) { // 充电开启

                                            // Toasts go to the WaitActivity held in
                                            // MainActivity.appContext when one is set, and
                                            // otherwise to this screen. The same routing repeats
                                            // for every outcome below.
                                            if (MainActivity.appContext != null) {
                                                ((WaitActivity) MainActivity.appContext).showToast("充电成功开启");
                                            } else {
                                                showToast("充电成功开启");
                                            }

                                            if (chargeActivity != null) {

                                                // Each child screen receives the poll result in its
                                                // field before its message is sent, so its handler
                                                // reads the current value.
                                                chargeActivity.vehicleControlPoll = controlPoll;

                                                chargeActivity.handler.sendEmptyMessage(210);
                                            }

                                            if (homeActivity != null) {
                                                homeActivity.vehicleControlPoll = controlPoll;
                                                homeActivity.statusHandler.sendEmptyMessage(410);
                                            }

                                            // Charging is now on and the start attempt is over.
                                            // chargeState stays 1. Disabling charge polling stops
                                            // the timer only if control and appointment polling
                                            // are also off.
                                            MainActivity.charging = true;
                                            MainActivity.chargeStarting = false;
                                            //停止充电轮询
                                            disableChargePolling();

                                        } else if ("01".equals(controlPoll.getInsResult().getChargeOpenFlag())) { // 充电已经关闭

                                            if (MainActivity.appContext != null) {
                                                ((WaitActivity) MainActivity.appContext).showToast("充电已关闭");
                                            } else {
                                                showToast("充电已关闭");
                                            }

                                            if(chargeActivity!=null){
                                                chargeActivity.vehicleControlPoll = controlPoll;
                                                chargeActivity.handler.sendEmptyMessage(211);
                                            }

                                            if (homeActivity != null) {
                                                homeActivity.vehicleControlPoll = controlPoll;
                                                homeActivity.statusHandler.sendEmptyMessage(411);
                                            }

                                            //恢复普通状态
                                            MainActivity.chargeState = 0;
                                            MainActivity.charging = false;
                                            disableChargePolling();

                                        } else if ("02".equals(controlPoll.getInsResult().getChargeOpenFlag())) { // 充电失败
                                            // The failure toast depends on whether a start was in
                                            // progress. A start attempt with zero malfunctions is
                                            // reported as unmet conditions; any other case is
                                            // reported as a system fault.
                                            if (MainActivity.chargeStarting && controlPoll.getInsResult().getMalFunctionCount() == 0) { // 充电条件不满足

                                                if (MainActivity.appContext != null) {
                                                    ((WaitActivity) MainActivity.appContext).showToast("充电条件不满足");
                                                } else {
                                                    showToast("充电条件不满足");
                                                }

                                            } else { // 充电系统故障

                                                if (MainActivity.appContext != null) {
                                                    ((WaitActivity) MainActivity.appContext).showToast("充电系统故障");
                                                } else {
                                                    showToast("充电系统故障");
                                                }

                                            }
                                            if(chargeActivity!=null){
                                                chargeActivity.vehicleControlPoll = controlPoll;
                                                chargeActivity.handler.sendEmptyMessage(212);
                                            }

                                            if (homeActivity != null) {


                                                homeActivity.vehicleControlPoll = controlPoll;
                                                homeActivity.statusHandler.sendEmptyMessage(412);

                                            }

                                            //恢复普通状态
                                            MainActivity.chargeState = 0;
                                            MainActivity.charging = false;
                                            disableChargePolling();

                                        } else if ("03".equals(controlPoll.getInsResult().getChargeOpenFlag())) { // 充电关闭失败

                                            if (MainActivity.appContext != null) {
                                                ((WaitActivity) MainActivity.appContext).showToast("充电关闭失败");
                                            } else {
                                                showToast("充电关闭失败");
                                            }

                                            if(chargeActivity!=null){
                                                chargeActivity.vehicleControlPoll = controlPoll;
                                                chargeActivity.handler.sendEmptyMessage(221);
                                            }
                                            // This branch leaves MainActivity.charging unchanged
                                            // and sends no message to the home screen.
                                            MainActivity.chargeState = 0;
                                            disableChargePolling();
                                        }
                                    }
                                }
                                else if (MainActivity.chargeState == 2) {
                                    // 更新充电设置页面点击预约充电开关的状态
                                    if (controlPoll.getInsResult().getApptTimeFlag() != null) {
                                        LogUtil.recordFileDelete("预约充电=" + controlPoll.getInsResult().getApptTimeFlag());
                                        // Only appointment flag 01 is handled. Other values leave
                                        // chargeState at 2 and appointment polling running.
                                        if ("01".equals(controlPoll.getInsResult().getApptTimeFlag())) {//充电系统故障

                                            if (MainActivity.appContext != null) {
                                                ((WaitActivity) MainActivity.appContext).showToast("充电系统故障");
                                            } else {
                                                showToast("充电系统故障");
                                            }
                                            if(chargeActivity!=null){
                                                chargeActivity.vehicleControlPoll = controlPoll;
                                                chargeActivity.handler.sendEmptyMessage(221);
                                            }

                                            if (homeActivity != null) {


                                                homeActivity.vehicleControlPoll = controlPoll;
                                                homeActivity.statusHandler.sendEmptyMessage(421);

                                            }

                                            MainActivity.appointmentTime = null;
                                            MainActivity.chargeState = 0;
                                            disableAppointmentPolling();

                                        }
                                    }
                                }

                                // After any flow-specific handling, the charge and home screens
                                // both get the general refresh with the same poll result. Any
                                // transition message is therefore followed by message 2 or 4 for
                                // that screen.
                                if (chargeActivity != null) {  //充电界面存在，更新其数据
                                    chargeActivity.vehicleControlPoll = controlPoll;
                                    chargeActivity.handler.sendEmptyMessage(2);
                                }

                                if (homeActivity != null) {  //首页存在，更新其数据
                                    homeActivity.vehicleControlPoll = controlPoll;
                                    homeActivity.statusHandler.sendEmptyMessage(4);
                                }
                            }
                        }
                    }

                    break;
                }
                case 1:             //远程诊断
                {
                    if (diagnosis != null) {
                        String serviceType=diagnosis.getServiceType();
                        String resultCode=diagnosis.getResultCode();
                        // The warning icon shows only for a successful 801 response whose
                        // diagnosis object has at least one non-empty detail string among BMS, CM,
                        // VCU, MCU and RVM. The else-if chain amounts to an OR over the five, and
                        // every other outcome hides the icon.
                        if(serviceType!=null&&resultCode!=null&&"801".equals(serviceType)&&"0200".equals(resultCode))
                        {
                            DiagnosisObj diagnosisObj=diagnosis.getDiagnosisObj();
                            if (diagnosisObj != null) {
                                if(diagnosisObj.getBMSDetail()!=null&&diagnosisObj.getBMSDetail().length()>0){
                                    warningIcon.setVisibility(View.VISIBLE);
                                }
                                else if(diagnosisObj.getCMDetail()!=null&&diagnosisObj.getCMDetail().length()>0){
                                    warningIcon.setVisibility(View.VISIBLE);
                                }
                                else if(diagnosisObj.getVCUDetail()!=null&&diagnosisObj.getVCUDetail().length()>0){
                                    warningIcon.setVisibility(View.VISIBLE);
                                }
                                else if(diagnosisObj.getMCUDetail()!=null&&diagnosisObj.getMCUDetail().length()>0){
                                    warningIcon.setVisibility(View.VISIBLE);
                                }
                                else if(diagnosisObj.getRVMDetail()!=null&&diagnosisObj.getRVMDetail().length()>0){
                                    warningIcon.setVisibility(View.VISIBLE);
                                }
                                else{
                                    warningIcon.setVisibility(View.GONE);
                                }
                            }
                            else{
                                warningIcon.setVisibility(View.GONE);
                            }
                        }
                        else{
                            warningIcon.setVisibility(View.GONE);
                        }
                    }
                    else{
                        warningIcon.setVisibility(View.GONE);
                    }

                    break;
                }
                case 2:  //版本更新
                {
                    // Flag 1 offers the update. A failed or unparsed response shows an error toast
                    // even on the startup check, while an up-to-date answer is silent only on the
                    // first check.
                    if (appVersion != null && "0200".equals(appVersion.getResultCode())) {
                        if ("1".equals(appVersion.getVersionFlag())) {
                            showUpdateDialog(appVersion.getNewVersion(), appVersion.getVersionRemark(), appVersion.getVersionUrl());
                        } else if (firstVersionCheck == false)
                            showToast("当前版本已经是最新版本！");
                    } else
                        showToast("版本信息获取失败！");

                    // Cleared after any response, successful or not, so every later manual check
                    // reports its result.
                    firstVersionCheck = false;

                    break;
                }
                //等待超时
                case 10:
                {
                    // Same cleanup as hideWait but without the id check, since a timeout applies
                    // to whichever wait is showing.
                    if (waitTimer != null)
                    {
                        waitTimer.cancel();
                        waitTimer = null;
                    }

                    if (isWaitShowing())
                        waitView.setVisibility(View.GONE);
                    break;
                }
                //指令执行失败
                case -1:
                {
                    // Uses the same toast routing as the charge results.
                    if (MainActivity.appContext != null) {
                        ((WaitActivity) MainActivity.appContext).showToast("指令执行失败");
                    } else {
                        showToast("指令执行失败");
                    }
                    break;
                }
            }
        }

    };
}
