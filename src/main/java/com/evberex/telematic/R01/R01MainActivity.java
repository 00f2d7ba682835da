/*
 * Runs the R01 vehicle main screen: a TabHost of five child activities (control, home, charge,
 * diagnosis, status) switched by a custom bottom bar, a user menu that slides in from the right,
 * full-screen wait and remind overlays, and one-at-a-time update, exit and logout dialogs. A
 * single shared Timer polls the vehicle control endpoint through RequestManager, and four flags
 * record which screens want it, so polling stops only when all four are cleared. Responses reach
 * apiCallback, are matched by request id, parsed with Gson and passed as message codes to
 * messageHandler. On the UI thread, messageHandler forwards them to the cached child pages,
 * updates the charge state kept in MainActivity statics and shows or hides the warning icon. Child
 * pages are cached only once their tab has been current, so a page gets poll results only after it
 * has been shown.
 */
package com.evberex.telematic.R01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * @Description: 主页面
 */
public class R01MainActivity extends BaseActivity {

	public static int pollInterval;//定义轮训状态时间间隔
	public static int controlPollInterval;//定义轮训远控时间间隔

	public static boolean busy;
	public static int retryCount;
	public static int state;
	public static Date updateTime;

	/**
	 * Child tab activities cached from getCurrentActivity the first time each tab becomes current;
	 * they stay null until then, and messageHandler checks for null before writing poll results
	 * into their public fields and handlers.
	 */
	private R01HomeActivity homePage;
	private ChargeActivity chargePage;
	private R01StatusActivity statusPage;
	private ControlActivity controlPage;
	private TabHost tabHost;
	private RelativeLayout mainLayer;
	private RelativeLayout shelterLayer;
	private RelativeLayout userInfoLayer;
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
	private ImageView exitIcon;
	private TextView exitText;
	private TextView payText;
	private ImageView payIcon;
	private TextView titleText;
	/**
	 * Shown by messageHandler case 1 when any module detail string in a successful diagnosis
	 * response is non-empty, and hidden otherwise.
	 */
	private ImageView warningIcon;//cігналізатор аварії

	/**
	 * Normal and pressed bitmaps for tab 0, reloaded whenever navMode flips so the control tab
	 * shows the icon that matches the current panel.
	 */
	private Bitmap controlIcon;
	private Bitmap controlIconPressed;

	private Bitmap diagnosisIcon;
	private Bitmap diagnosisIconPressed;

	private Bitmap statusIcon;
	private Bitmap statusIconPressed;

	private Bitmap homeIcon;
	private Bitmap homeIconPressed;

	private Bitmap chargeIcon;
	private Bitmap chargeIconPressed;
	
	/**
	 * Full-screen overlays added with addContentView on top of the layout; each swallows touches
	 * so taps never reach the tabs underneath while it is visible.
	 */
	private View remindView;
	private View waitView;
	private TextView waitMessageText;
	private Button leftButton;

	/**
	 * One timer and task shared by every kind of polling; startPolling and stopPolling always
	 * replace or cancel both together.
	 */
	private Timer pollTimer;
	private TimerTask pollTask;
	/**
	 * Watchdog that hides the wait overlay if nothing else hides it first; cancelled by
	 * hideWaitOverlay or by messageHandler case 10.
	 */
	private Timer waitTimer;
	/**
	 * Drives the drawer animation by posting step messages to slideHandler; slideHandler cancels
	 * it once the drawer is fully open or fully closed.
	 */
	private Timer slideTimer;
	
	private String username;
	private String email;
	private String vin;
	private String licenseNum;
	private AlertDialog alertDialog;
	/**
	 * Ids returned by RequestManager and used by apiCallback to tell responses apart;
	 * controlRequestId is overwritten on every poll tick, so only the latest poll's response is
	 * matched.
	 */
	private int controlRequestId, diagnosisRequestId, appVersionRequestId;
	private ToastDialogHelper messageToaster;//допоміжний клас для показу повідомлення

	/**
	 * Filled in by apiCallback and read by messageHandler when the matching message code arrives,
	 * so each holds only the most recent response of its kind.
	 */
	private ResVehicleControlPoll resVehicleControlPoll;
	private DiagnosisResponse diagnosisResult;
	private ResAppVersion appVersionResult;

	/**
	 * Result code that any child activity can return to force a new login; onActivityResult checks
	 * it before looking at the request code.
	 */
	private final int loginExpiredResult = 100;
	private final int dialogRequestCode = 200;
	private final int userInfoRequestCode = 300;
	/**
	 * Used both as the "type" extra for ModifyPasswordActivity and as the request code, which
	 * keeps the two password screens apart in onActivityResult.
	 */
	private final int loginPasswordType = 1;
	private final int securityPasswordType = 2;
	
	/**
	 * Which screens currently need the shared poll; stopPollingWhenIdle cancels the timer only
	 * when all four are false.
	 */
	private boolean controlPolling = false;
	private boolean statusPolling = false;
	private boolean chargePolling = false;
	private boolean appointmentPolling = false;

	private DisplayMetrics screenMetrics;//об'єкт для визначення параметрів екрана
	/**
	 * Drawer width in pixels, fixed in setupMainLayout at 250 dp; the main layer's left margin
	 * moves between 0 (closed) and -drawerWidth (open).
	 */
	private int drawerWidth = 0;//ширина меню
	/**
	 * Overwritten in setupMainLayout with drawerWidth/50, so an open or close takes about 50
	 * steps, one every 2 ms.
	 */
	private int slideStep = 8;
	private int screenWidth;
	private final int retryLimit = 2;
	/**
	 * True until the first version response arrives, so the startup check stays silent when the
	 * app is already current, while a check from the menu says so with a toast.
	 */
	private Boolean firstVersionCheck = true;
	private int navMode = 1;//1 - 车辆控制, 2 - 空调控制
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class presumably sets the content view from getLayoutId, since the findViewById
		// calls below run right after this line.
		super.onCreate(savedInstanceState);
		
		messageToaster = new ToastDialogHelper(this);
		
		// Resets the charge state shared through MainActivity statics, so a new session does not
		// inherit charging or appointment flags from an earlier one.
		MainActivity.vehicleModel = "R01";
		MainActivity.charging = false;
		MainActivity.chargeStarting = false;
		MainActivity.batteryLevel = 0;
		MainActivity.chargeState = 0;
		MainActivity.appointmentTime = null;

		screenMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		email = intent.getStringExtra("email");
		vin = intent.getStringExtra("vin");
		licenseNum = intent.getStringExtra("licenseNum");

		// Extras are given in seconds and stored in milliseconds; with no extras, 600 becomes
		// 600000 ms and 20 becomes 20000 ms.
		pollInterval = intent.getIntExtra("pollInterval", 600) * 1000;
		controlPollInterval = intent.getIntExtra("controlPollInterval", 20) * 1000;
		titleText = (TextView) findViewById(R.id.tv_Title);//назва вікна
		warningIcon=(ImageView) findViewById(R.id.iv_warning);//поле для показу сигналізатору
		
		leftButton = (Button)findViewById(R.id.btn_left);
		// Toggles navMode between 1 and 2, reloads the tab 0 bitmaps to match, retitles the header
		// and tab label, and asks the control page, if it has been cached, to switch panels. Tab 0
		// gets its pressed icon whichever tab is current.
		leftButton.setOnClickListener(new OnClickListener() {//переключення між керуванням автомобілем і кондиціонером
			@Override
			public void onClick(View arg0) {
				if (navMode == 1) {
					navMode = 2;
				} else {
					navMode = 1;
				}
				//icon
				if (navMode == 1) {
					controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);
					controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);
				} else {
					controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);
					controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);
				}
				if (navMode == 1) {
					titleText.setText("车辆控制");
					tabLabels[0].setText("车辆控制");
				} else {
					titleText.setText("空调控制");
					tabLabels[0].setText("空调控制");
				}

				tabIcons[0].setImageBitmap(controlIconPressed);
				
				if (controlPage != null) {
					controlPage.switchPanel(navMode);
				}
			}
		});
		
		remindView =  getLayoutInflater().inflate(R.layout.remind, null);
		remindView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The remind overlay fills the window and stays hidden until onAirControlFinished makes it
		// visible.
		addContentView(remindView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		remindView.setVisibility(View.GONE);
		
		waitView = getLayoutInflater().inflate(R.layout.wait, null);

		waitMessageText = (TextView)waitView.findViewById(R.id.tv_wait_message);
		waitView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// Added after the remind view, so the wait overlay is drawn above it when both are
		// visible.
		addContentView(waitView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		waitView.setVisibility(View.GONE);

		// нижня панель навігації
		setupTabs(); 
		setupMainLayout(); // самого головного лейаута 
		// A launcher that already knows of a newer version passes it in as extras; the dialog is
		// shown at once, and the alertDialog guard in showUpdateDialog stops the startup version
		// check below from opening a second one.
		if (intent.getStringExtra("newVersion")!=null) {
			showUpdateDialog(
					intent.getStringExtra("newVersion"),
					intent.getStringExtra("versionRemark"),
					intent.getStringExtra("versionUrl")
			);
		}

		// Startup diagnosis request whose response (message 1) decides whether the header warning
		// icon shows; the version check is sent right after, and its response goes through message
		// 2.
		diagnosisRequestId = RequestManager.getInstance().requestDiagnosis(apiCallback);
		//запит на пошук нової версії програми
		appVersionRequestId = RequestManager.getInstance().checkAppVersion(apiCallback, UUID.randomUUID().toString(), "1");
	}// onCreate
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Create the tab bar
	 */
	final ImageView tabIcons[] = new ImageView[5];
	/**
	 * The three arrays are indexed in the same order the tabs are added (0 control, 1 home, 2
	 * charge, 3 diagnosis, 4 status), which the tab change listener relies on when it compares an
	 * index with tabHost.getCurrentTab(); tabLabels[1] stays null because the home button has no
	 * label.
	 */
	final TextView tabLabels[] = new TextView[5];
	final RelativeLayout tabButtons[] = new RelativeLayout[5];

	private void setupTabs() {
		// Adds the five tabs as child activities, wires each bottom button to select its tab by
		// tag while the wait overlay is hidden, and installs a listener that restyles all buttons
		// and caches the page of the newly current tab.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// set image and text for tab button
		if (navMode == 1) {
			controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon1);//зображення вкладки car control
			controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press1);//зображення вкладки car control
		} else {
			controlIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon7);//зображення вкладки car control
			controlIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press7);//зображення вкладки car control
		}

		diagnosisIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon2);//зображення вкладки telediagnosis
		diagnosisIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press2);//зображення вкладки telediagnosis

		homeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon3);//зображення вкладки home page
		homeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press3);//зображення вкладки home page

		statusIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon4);//зображення вкладки vehicle status
		statusIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press4);//зображення вкладки vehicle status

		chargeIcon = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon5);//зображення вкладки charge
		chargeIconPressed = loadBitmap(getApplicationContext(), R.drawable.foot_nav_icon_press5);//зображення вкладки charge

		// create tab spec
		Intent intent = new Intent(this, ControlActivity.class);//запуск вкладки car control
		TabSpec controlTab = tabHost.newTabSpec("control").setIndicator("control").setContent(intent);
		tabHost.addTab(controlTab);
		
		intent = new Intent(this, R01HomeActivity.class);//запуск вкладки home page
		TabSpec homeTab = tabHost.newTabSpec("home").setIndicator("home").setContent(intent);//Define a tab that will be included in the TabHost
		tabHost.addTab(homeTab);
		
		intent = new Intent(this, ChargeActivity.class);//запуск вкладки charge
		TabSpec chargeTab = tabHost.newTabSpec("charge").setIndicator("charge").setContent(intent);
		tabHost.addTab(chargeTab);
		// Відкриваємо вкладку Vehicle Diagnosis
		intent = new Intent(this, TeleDiagnosisActivity.class);//---запуск вкладки telediagnosis.
		intent.putExtra("username", username);//додаємо username як додатковий параметр (string)
		intent.putExtra("email", email);//додаємо email як додатковий параметр (string)
		intent.putExtra("vin", vin);//додаємо vin як додатковий параметр (string)
		TabSpec diagnosisTab = tabHost.newTabSpec("diagnosis").setIndicator("diagnosis").setContent(intent);
		tabHost.addTab(diagnosisTab);

		intent = new Intent(this, R01StatusActivity.class);//---запуск вкладки VehicleStatus.
		TabSpec statusTab = tabHost.newTabSpec("status").setIndicator("status").setContent(intent);
		tabHost.addTab(statusTab);

		// Index 1 is the home tab, which makes it the default page at launch.
		tabHost.setCurrentTab(1);
		// The tab change listener is set further down, so the first home tab is kept here.
		homePage = (R01HomeActivity) getCurrentActivity();
		titleText.setText(username);

		tabButtons[0] = (RelativeLayout) findViewById(R.id.rl_vehicleControl);
		tabIcons[0] = (ImageView) findViewById(R.id.iv_vehicleControl);
		tabLabels[0] = (TextView) findViewById(R.id.tv_vehicleControl);
		// set image and text for tab button
		tabIcons[0].setImageBitmap(controlIcon);
		tabButtons[0].setTag(0);
		tabButtons[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (R01MainActivity.this.isWaitShowing()==false)//если окно wait не показывается
					R01MainActivity.this.tabHost.setCurrentTabByTag("control");//Установка выбора вкладок на основе их элемента метки
			}
		});
		
		tabButtons[1] = (RelativeLayout)findViewById(R.id.rl_home);
		tabIcons[1] = (ImageView)findViewById(R.id.iv_home);
		tabLabels[1] = null;
		// set image and text for tab button
		tabIcons[1].setImageBitmap(homeIconPressed);
		tabButtons[1].setTag(1);
		tabButtons[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (R01MainActivity.this.isWaitShowing()==false)//если окно wait не показывается
					R01MainActivity.this.tabHost.setCurrentTabByTag("home");//Установка выбора вкладок на основе их элемента метки
			}
		});
		
		tabButtons[2] = (RelativeLayout)findViewById(R.id.rl_chargeManagement);
		tabIcons[2] = (ImageView)findViewById(R.id.iv_chargeManagement);
		tabLabels[2] = (TextView)findViewById(R.id.tv_chargeManagement);
		// set image and text for tab button
		tabIcons[2].setImageBitmap(chargeIcon);
		tabButtons[2].setTag(2);
		tabButtons[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (R01MainActivity.this.isWaitShowing()==false)//если окно wait не показывается
					R01MainActivity.this.tabHost.setCurrentTabByTag("charge");//Установка выбора вкладок на основе их элемента метки
			}
		});
		
		tabButtons[3] = (RelativeLayout)findViewById(R.id.rl_remoteDiagnosisM16);
		tabIcons[3] = (ImageView)findViewById(R.id.iv_remoteDiagnosisM16);
		tabLabels[3] = (TextView)findViewById(R.id.tv_remoteDiagnosisM16);
		// set image and text for tab button
		tabIcons[3].setImageBitmap(diagnosisIcon);
		tabButtons[3].setTag(3);
		tabButtons[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tab is switched first so that getCurrentActivity returns the diagnosis
				// activity before startDiagnosis is called on it; reversing the two calls would
				// cast whichever page was current before.
				if (R01MainActivity.this.isWaitShowing()==false) {//если окно wait не показывается
					R01MainActivity.this.tabHost.setCurrentTabByTag("diagnosis");//Установка выбора вкладок на основе их элемента метки
					((TeleDiagnosisActivity)R01MainActivity.this.getCurrentActivity()).startDiagnosis();
				}
			}
		});
		
		tabButtons[4] = (RelativeLayout)findViewById(R.id.rl_vehicleStatus);
		tabIcons[4] = (ImageView)findViewById(R.id.iv_vehicleStatus);
		tabLabels[4] = (TextView)findViewById(R.id.tv_vehicleStatus);
		// set image and text for tab button
		tabIcons[4].setImageBitmap(statusIcon);
		tabButtons[4].setTag(4);
		tabButtons[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (R01MainActivity.this.isWaitShowing()==false)//если окно wait не показывается
					R01MainActivity.this.tabHost.setCurrentTabByTag("status");//Установка выбора вкладок на основе их элемента метки
			}
		});
		
		// Gives press feedback on every button except the current tab's, whose background the
		// change listener already keeps in the pressed state; returning false lets the click
		// listener still fire.
		for (int i=0; i < tabButtons.length; i++) {
			tabButtons[i].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// The tag set on each button is its tab index, boxed as an Integer.
					if (tabHost.getCurrentTab() == (Integer) view.getTag()) {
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

		final TabWidget tabWidget = tabHost.getTabWidget();
		// On every change all five buttons are restyled: the current one gets the pressed
		// background, a white label and its pressed icon, and all others get the normal
		// background, a grey label and their normal icon.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				for (int i=0; i < tabWidget.getChildCount(); i++) {
					if (tabHost.getCurrentTab() == i) {

						tabButtons[i].setBackgroundResource(R.drawable.foot_nav_press);
						if (tabLabels[i] != null) {
							tabLabels[i].setTextColor(Color.WHITE);
						}
						switch (i) {
						case 0:	
							// The TabHost creates a child activity only when its tab is first
							// shown, so each page reference is captured lazily here; the diagnosis
							// page is never cached.
							if (controlPage == null) {
								controlPage = (ControlActivity)getCurrentActivity();
							}
							if (navMode == 1) {
								titleText.setText("车辆控制");
								tabLabels[0].setText("车辆控制");
							} else {
								titleText.setText("空调控制");
								tabLabels[0].setText("空调控制");
							}

							tabIcons[0].setImageBitmap(controlIconPressed);
							leftButton.setVisibility(View.GONE);
							break;
						case 1:		
							if (homePage == null) {
								homePage = (R01HomeActivity)getCurrentActivity();
							}
							titleText.setText(username);
							tabIcons[1].setImageBitmap(homeIconPressed);
							leftButton.setVisibility(View.GONE);
							break;
						case 2:			
							if (chargePage == null) {
								
								chargePage = (ChargeActivity)getCurrentActivity();
							}
							titleText.setText("充电管理");
							tabIcons[2].setImageBitmap(chargeIconPressed);
							leftButton.setVisibility(View.GONE);
							break;
						case 3:	
							titleText.setText("远程诊断");
							tabIcons[3].setImageBitmap(diagnosisIconPressed);
							leftButton.setVisibility(View.GONE);
							break;
						case 4:		
							if (statusPage == null) {
								statusPage = (R01StatusActivity)getCurrentActivity();
							}
							titleText.setText("车辆状况");
							tabIcons[4].setImageBitmap(statusIconPressed);
							leftButton.setVisibility(View.GONE);
							break;
						}
					} else {
						if (tabLabels[i] != null) {
							tabLabels[i].setTextColor(0xFF5B5B5B);
						}
						tabButtons[i].setBackgroundResource(R.drawable.foot_nav);
						switch (i) {
						case 0:	
							tabIcons[0].setImageBitmap(controlIcon);
							break;
						case 1:	
							tabIcons[1].setImageBitmap(homeIcon);
							break;
						case 2:		
							tabIcons[2].setImageBitmap(chargeIcon);
							break;
						case 3:		
							tabIcons[3].setImageBitmap(diagnosisIcon);
							break;
						case 4:		
							tabIcons[4].setImageBitmap(statusIcon);
							break;
						}
					}
				}		
			}
		});
	}// setupTabs

	/**
	 * Create the main layout
	 */

	private void setupMainLayout() {
		// Sets up the side menu entries, each with click navigation and press highlighting, then
		// sizes the main and drawer layers and wires the drawer toggle and the pay entry.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mainLayer = (RelativeLayout) findViewById(R.id.rl_main);
		shelterLayer = (RelativeLayout) findViewById(R.id.rl_main_shelter);
		userInfoLayer = (RelativeLayout) findViewById(R.id.rl_userInfor);
		((TextView) findViewById(R.id.tv_userName)).setText(username);
		((TextView) findViewById(R.id.tv_vehicleNum)).setText("牌照/" + licenseNum);
		// 用户信息
		userInfoIcon = (ImageView) findViewById(R.id.iv_userInfor);
		userInfoText = (TextView) findViewById(R.id.tv_userInfor);
		RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.rl_userInformation);//пункт меню user information
		userInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(R01MainActivity.this, UserInforActivity.class);
				intent.putExtra("username", username);//передаємо параметр username
				intent.putExtra("email", email);//передаємо параметр email
				intent.putExtra("vin", vin);//передаємо параметр vin
				// The request code lets onActivityResult take an updated email back from the user
				// info screen.
				startActivityForResult(intent, userInfoRequestCode);//запускаємо вікно user information, і очікуємо на результат виконання
			}
		});//зміна picture для пункту меню user information
		// Each menu entry turns green on touch down and back to grey on touch up; returning false
		// leaves the click listener to handle the tap.
		userInfoLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					userInfoIcon.setBackgroundResource(R.drawable.pop_green_icon1);
					userInfoText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					userInfoIcon.setBackgroundResource(R.drawable.pop_gray_icon1);
					userInfoText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		// 登陆密码更改
		changePasswordIcon = (ImageView) findViewById(R.id.iv_changeLoginPassword);
		changePasswordText = (TextView) findViewById(R.id.tv_changeLoginPassword);
		RelativeLayout changePasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeLoginPassword);
		changePasswordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(R01MainActivity.this, ModifyPasswordActivity.class);
				intent.putExtra("type", loginPasswordType);
				startActivityForResult(intent, loginPasswordType);
			}	
		});
		changePasswordLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					changePasswordIcon.setBackgroundResource(R.drawable.pop_green_icon2);
					changePasswordText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					changePasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon2);
					changePasswordText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		// 安全密码更改
		securityPasswordIcon = (ImageView) findViewById(R.id.iv_changeSecurityPassword);
		securityPasswordText = (TextView) findViewById(R.id.tv_changeSecurityPassword);
		RelativeLayout securityPasswordLayout = (RelativeLayout) findViewById(R.id.rl_changeSecurityPassword);
		securityPasswordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(R01MainActivity.this, ModifyPasswordActivity.class);
				intent.putExtra("type", securityPasswordType);
				startActivityForResult(intent, securityPasswordType);
			}	
		});
		securityPasswordLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					securityPasswordIcon.setBackgroundResource(R.drawable.pop_green_icon3);
					securityPasswordText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					securityPasswordIcon.setBackgroundResource(R.drawable.pop_gray_icon3);
					securityPasswordText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		// Проверка обновлений
		updateIcon = (ImageView) findViewById(R.id.iv_updata);
		updateText = (TextView) findViewById(R.id.tv_updata);
		// The version label gets the current version name only when RequestManager provides one;
		// otherwise the layout's text stays.
		if (RequestManager.getInstance().getVersionName() != null) {
			updateText.setText("更新（" + RequestManager.getInstance().getVersionName() + "）");
		}
		RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
		updateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same request as the startup check, but because firstVersionCheck is false by
				// now, an up-to-date result also shows a toast.
				appVersionRequestId=RequestManager.getInstance().checkAppVersion(R01MainActivity.this.apiCallback, UUID.randomUUID().toString(), "1");//сам запит, переданий на сервер
			}	
		});
		updateLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					updateIcon.setBackgroundResource(R.drawable.pop_green_icon4);
					updateText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					updateIcon.setBackgroundResource(R.drawable.pop_gray_icon4);
					updateText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		
		// Выход из учётной записи
		logoutIcon = (ImageView) findViewById(R.id.iv_logout);
		logoutText = (TextView) findViewById(R.id.tv_logout);
		RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
		logoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLogoutDialog();
			}	
		});
		logoutLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					logoutIcon.setBackgroundResource(R.drawable.pop_green_icon5);
					logoutText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					logoutIcon.setBackgroundResource(R.drawable.pop_gray_icon5);
					logoutText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		
		// Закрыть программу
		exitIcon = (ImageView) findViewById(R.id.iv_exit);
		exitText = (TextView) findViewById(R.id.tv_exit);
		RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.rl_exit);
		exitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showExitDialog();
			}	
		});
		exitLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {					
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					exitIcon.setBackgroundResource(R.drawable.pop_green_icon6);
					exitText.setTextColor(0xFF00EA1C);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					exitIcon.setBackgroundResource(R.drawable.pop_gray_icon6);
					exitText.setTextColor(0xFF656565);	
				}
				return false;
			}
		});
		//收束键
		android.view.ViewGroup.LayoutParams mainLp = mainLayer.getLayoutParams();
		// Fixing the main layer at screen width keeps it the same size while a negative left
		// margin pushes it partly off screen as the drawer opens.
		mainLp.width = screenWidth;
		mainLayer.setLayoutParams(mainLp);
		// Drawer is 250 dp wide and starts with its left edge at screenWidth, just off the right
		// side. For example, at density 1.5 it is 375 px wide and slideStep becomes 375/50 = 7.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(250 * screenMetrics.density),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = screenWidth;
		userInfoLayer.setLayoutParams(lp);
		drawerWidth = lp.width;
		slideStep = drawerWidth/50;
		Button userButton = (Button) findViewById(R.id.btn_uers);
		userButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A left margin of 0 or more means the drawer is closed, so a negative step opens
				// it; otherwise a positive step closes it.
				if (((RelativeLayout.LayoutParams) mainLayer.getLayoutParams()).leftMargin >= 0) {
					slideDrawer(-slideStep);
				} else {
					slideDrawer(slideStep);
				}
			}
		});
		userButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.button_more_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.button_more);
				}
				return false;
			}
		});
		// The shelter covers the main content only while the drawer is open, so tapping it always
		// closes the drawer.
		shelterLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				slideDrawer(slideStep);
			}
		});

		// Reads the vin and iccid saved at login from the same preferences file that logout edits,
		// and keeps them in fields for the pay click listener below.
		loginPreferences = getSharedPreferences("cheryLogin", MODE_PRIVATE);
		savedVin = loginPreferences.getString("vin", null);
		savedIccid = loginPreferences.getString("iccid", null);

		ImageView payDivider=((ImageView) findViewById(R.id.view_pay));
		payIcon = (ImageView) findViewById(R.id.iv_pay);
		payText = (TextView) findViewById(R.id.tv_pay);
		RelativeLayout payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		// The pay entry and its divider appear only when both the saved vin and the saved iccid
		// are non-null and non-empty.
		if (savedVin == null || "".equals(savedVin) ||
				savedIccid == null || "".equals(savedIccid)) {
			payDivider.setVisibility(View.GONE);
			payLayout.setVisibility(View.GONE);
		} else {
			payDivider.setVisibility(View.VISIBLE);
			payLayout.setVisibility(View.VISIBLE);
		}
		payLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(R01MainActivity.this, PayActivity.class);
				// Both saved values are passed through Uri.encode before being placed in the query
				// string.
				intent.putExtra("URL",
						"https://m.pay.example"
								+ "/product?iccid_input=" + Uri.encode(savedIccid)
								+ "&vin_code_input=" + Uri.encode(savedVin)
								+ "&vmodel_input=1");
				startActivityForResult(intent, userInfoRequestCode);

			}
		});
		payLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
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
	 * Assigned in setupMainLayout and read later by the pay entry's click listener.
	 */
	private SharedPreferences loginPreferences = null;
	private String savedVin = null;
	private String savedIccid = null;

	/**
	 * Decodes a drawable straight from its raw resource stream with purgeable and shareable
	 * options. BitmapFactory returns null if decoding fails, and setImageBitmap then clears the
	 * icon.
	 */
	public Bitmap loadBitmap(Context context, int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;//Flag to indicate whether a byte[] buffer should be used to allocate pixel storage. If so, it must be able to be purged independent of the lifecycle of the decoded bitmap
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(id);//Opens a readable stream for reading the contents of a non-compressed, uninterpreted resource
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	/**
	 * 判定网络是否连接
	 * @return boolean
	 */
	public boolean isNetworkConnected() {
		// A null active network, as when airplane mode is on, counts as disconnected.
		ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return activeNetInfo.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * 等待状态
	 * @param waitType
	 */
	public void showWaitOverlay(int waitType) {
		// Shows the blocking overlay and restarts the watchdog, so calling it again pushes the
		// timeout back. The first run comes after controlPollInterval * maxRetries + 30000 ms (for
		// example 20000 * 3 + 30000 = 90000 ms if those were the values) and then repeats every
		// 60000 ms until cancelled.
		waitView.setVisibility(View.VISIBLE);
		waitMessageText.setText("");
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		waitTimer = new Timer();
		waitTimer.schedule(new TimerTask() {//watchdog for eliminating wait overlay
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the overlay is hidden by messaging
				// the UI-thread handler rather than by touching the view here.
				messageHandler.sendEmptyMessage(10);
			}
		}, MainActivity.controlPollInterval*MainActivity.maxRetries + 30000, 60000);//спрацює через = controlPollInterval*maxRetries + 30 c
	}
	/**
	 *   消息等待
	 * @param waitType
	 * @param str
	 */
	public void showWaitMessage(int waitType, String str) {
		// The message is set after showWaitOverlay, because showWaitOverlay clears the text.
		showWaitOverlay(waitType);
		waitMessageText.setText(str);
	}
	/**
	 * 消息等待
	 * @param waitType
	 */
	public void hideWaitOverlay(int waitType) {
		// Hides the overlay and cancels the watchdog, so a late case 10 message does not arrive
		// after the overlay has been dismissed.
		waitView.setVisibility(View.GONE);
		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}
	}
	
	/**
	 * The tab buttons read this to ignore taps while an operation is waiting.
	 */
	public boolean isWaitShowing() {
		return waitView.getVisibility() == View.VISIBLE;
	}
	
	public interface RemindListener {
		public void onConfirm();
		public void onCancel();
	}
	/**
	 * 远控提醒
	 */
	public void hideRemind() {
		remindView.setVisibility(View.GONE);
	}

	// 空调指令结束：显示提示遮罩层，确认即用同一控制密码再次开启空调
	public void onAirControlFinished() {
		remindView.setVisibility(View.VISIBLE);
	}

	/**
	 * показати Remind
	 * @param listener
	 */
	public void showRemind(final RemindListener listener) {
		// Listeners are rebound on every call, so the most recent caller's RemindListener receives
		// the confirm or cancel. Confirm is refused with a toast while there is no network, and
		// the overlay then stays visible.
		Button cancelButton = (Button) remindView.findViewById(R.id.btn_remindcancel);//Remind cancel
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {	
				listener.onCancel();
				hideRemind();	
			}
		});
		Button confirmButton = (Button) remindView.findViewById(R.id.btn_remindconfirm);//to confirm
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isNetworkConnected()) {
					showToast("请开启网络后再试");
				} else {
					listener.onConfirm();
					hideRemind();
				}
			}
		});
	}

	/**
	 * vehicle control polling
	 */
	public void startControlPolling() {
		// Each start sets its own flag and restarts the shared timer, which fires immediately and
		// then every MainActivity.controlPollInterval.
		controlPolling = true;
		startPolling();
	}
	/**
	 * vehicle control --stop polling; start chargePolling if an appointment is pending
	 */
	public void stopControlPolling() {
		// After clearing its own flag, the shared poll stops only if nothing else needs it; a
		// pending appointment then restarts it through charge polling, so appointment results are
		// still picked up.
		controlPolling = false;
		stopPollingWhenIdle();
		if (MainActivity.appointmentTime!=null)
			R01MainActivity.this.startChargePolling();
	}
	
	/**
	 * 状态轮询
	 */
	public void startStatusPolling() {
		statusPolling = true;
		startPolling();
	}
	/**
	 * 状态轮询 - stop polling; start chargePolling if an appointment is pending
	 */
	public void stopStatusPolling() {
		statusPolling = false;
		stopPollingWhenIdle();
		if (MainActivity.appointmentTime!=null)
			R01MainActivity.this.startChargePolling();
	}
	
	/**
	 * 充电开关启动轮询
	 */
	public void startChargePolling() {
		chargePolling=true;
		startPolling();
	}
	/**
	 * 充电轮询- 停止轮询
	 */
	public void stopChargePolling() {
		chargePolling=false;
		stopPollingWhenIdle();
	}

	public void startAppointmentPolling() {
		appointmentPolling=true;
		startPolling();
	}

	public void stopAppointmentPolling() {
		appointmentPolling=false;
		stopPollingWhenIdle();	
	}
	
	// The poll is shared: it stops only once no screen waits for it.
	private void stopPollingWhenIdle() {
		// Each stop clears just one flag, so the shared timer keeps running while any other screen
		// still depends on it.
		if (!controlPolling && !statusPolling && !chargePolling && !appointmentPolling) {
			stopPolling();
		}
	}

	private void startPolling() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded first
		// and rebuilt below; this also resets the period and fires a poll at once.
		stopPolling();
		if (pollTimer == null) {
			pollTimer = new Timer();
		}
		
		if (pollTask == null) {
			pollTask = new TimerTask(){
				@Override
				public void run() {
					// Each tick stores the id of the new request, so apiCallback matches only the
					// newest poll's response.
					controlRequestId = RequestManager.getInstance().pollVehicleControl(apiCallback);
				}
			};
		}

		if (pollTimer != null && pollTask != null)
		pollTimer.schedule(pollTask, 0, MainActivity.controlPollInterval);	
	}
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
	
	private Handler slideHandler = new Handler() {// moves the side menu one step per message
		@Override
		public void handleMessage(Message msg) {
		// Positive msg.what closes the drawer and negative opens it. The margins are clamped: the
		// main layer between -drawerWidth and 0, the drawer between screenWidth - drawerWidth and
		// screenWidth. With drawerWidth 375 and steps of 7, the last open step is clamped from
		// -378 to -375, so the end check below still matches exactly.
		RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) mainLayer.getLayoutParams();
		RelativeLayout.LayoutParams userInfoLp = (RelativeLayout.LayoutParams) userInfoLayer.getLayoutParams();
		if(msg.what>0){
			mainLp.leftMargin = Math.min(mainLp.leftMargin+msg.what, 0);
			userInfoLp.leftMargin = Math.min(userInfoLp.leftMargin+msg.what, screenWidth);
		}else{
			mainLp.leftMargin = Math.max(mainLp.leftMargin+msg.what, -drawerWidth);
			userInfoLp.leftMargin = Math.max(userInfoLp.leftMargin+msg.what, screenWidth-drawerWidth);
		}
		mainLayer.setLayoutParams(mainLp);
		userInfoLayer.setLayoutParams(userInfoLp);
		// The animation stops only at one of the two end positions; at 0 the shelter is removed,
		// and at -drawerWidth it is shown so that taps on the content close the drawer.
		if (mainLp.leftMargin == 0) {
			shelterLayer.setVisibility(View.GONE);
			if (slideTimer != null) {
				slideTimer.cancel();
				slideTimer = null;
			}
		}
		else if (mainLp.leftMargin == -drawerWidth) {
			shelterLayer.setVisibility(View.VISIBLE);
			if (slideTimer != null) {
				slideTimer.cancel();
				slideTimer = null;
			}
		}
	}//handleMessage
	};//Handler
	/**
	 * 侧滑
	 * @param i
	 */
	private void slideDrawer(final int i) {
		// Any running animation is cancelled first, so a second tap reverses direction from the
		// current position instead of running two timers at once.
		if (slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
		}
		slideTimer = new Timer();
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				slideHandler.sendEmptyMessage(i);
			}
		}, 0, 2);
	}

	/**
	 * Parses server responses and hands them to messageHandler
	 */
	ResponseCallback apiCallback = new ResponseCallback() {
		@Override
		public void onResponse(int requestId, int code, byte[] data) {
			// Runs off the UI thread, so it only parses and stores the result and leaves all view
			// work to messageHandler.
			super.onResponse(requestId, code, data);
			// The three ids come from separate RequestManager calls, and only a response matching
			// one of the latest ids is handled. Diagnosis responses with no body are ignored,
			// which leaves the warning icon as it was.
			if (requestId == controlRequestId) {
				Gson parser = new Gson();
				resVehicleControlPoll = parser.fromJson(new String(data), ResVehicleControlPoll.class);
				messageHandler.sendEmptyMessage(0);
			} else if (diagnosisRequestId == requestId) {
				if (data != null && data.length > 0) {
					Gson parser = new Gson();
					diagnosisResult = parser.fromJson(new String(data), DiagnosisResponse.class);
					messageHandler.sendEmptyMessage(1);
				}
			} else if (requestId == appVersionRequestId) {
				Gson parser = new Gson();
				appVersionResult = parser.fromJson(new String(data), ResAppVersion.class);
				messageHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 *  消息传递
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message info) {
			switch(info.what) {
				case 0:
					// The log call dereferences the result without null checks, so it is wrapped
					// to let the real null checks below decide what happens.
					try {
						Log.e("-------", "预约执行--弹框-m_resVehicleControlPoll.getInsResult()\n                                .getChargeOpenFlag()=="
								+ resVehicleControlPoll.getInsResult().getChargeOpenFlag()
								+ "------------MainActivity.m_chargState=" + MainActivity.chargeState);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
								// Only result code "0200" with a non-null InsResult counts as a
								// valid poll. The control and status pages get it only while they
								// are polling, and after the charge and appointment checks the
								// charge and home pages always get it, as messages 2 and 4.
								if (resVehicleControlPoll!=null &&
										resVehicleControlPoll.getResultCode()!=null && 
										resVehicleControlPoll.getResultCode().equals("0200") && 
										resVehicleControlPoll.getInsResult()!=null) {
									if (controlPolling && controlPage != null) {
										controlPage.vehicleControlPoll = resVehicleControlPoll;
										controlPage.resultHandler.sendEmptyMessage(2);
									}
									if (statusPolling && statusPage != null) {
										statusPage.vehicleInfo = resVehicleControlPoll;
										statusPage.messageHandler.sendEmptyMessage(2);
									}
									Log.e("-------","预约执行--弹框-111");
									// Charge state 1 means a charge command is awaiting
									// confirmation. The charge open flag is saved and logged, and
									// each known flag value shows a toast, notifies the pages,
									// updates the MainActivity charge statics and stops charge
									// polling. Any other flag value keeps the poll running.
									if (MainActivity.chargeState == 1 && resVehicleControlPoll.getInsResult().getChargeOpenFlag()!=null) {
										
										ChargePrefs.getInstance().setChargeFlag(resVehicleControlPoll.getInsResult().getChargeOpenFlag());
										LogUtil.recordFileDelete("充电开关存储充电状态:"+resVehicleControlPoll.getInsResult().getChargeOpenFlag());
										Log.e("-------","预约执行--弹框-222");

										if ("00".equals(resVehicleControlPoll.getInsResult().getChargeOpenFlag())) {
											Log.e("-------","预约执行--弹框-333");
											// Toasts go through MainActivity.appContext, cast to
											// WaitActivity, whenever it is set, and fall back to
											// this screen's own toaster only when it is null.
											if (MainActivity.appContext!=null)
												((WaitActivity)MainActivity.appContext).showToast("充电成功开启");
											else
												R01MainActivity.this.showToast("充电成功开启");


											if (chargePage != null) {
												chargePage.vehicleControlPoll = resVehicleControlPoll;
												chargePage.handler.sendEmptyMessage(210);
											}
											if (homePage != null) {
												homePage.vehicleControlPoll = resVehicleControlPoll;
												homePage.resultHandler.sendEmptyMessage(410);
											}
											// "00" marks charging as active and clears
											// chargeStarting, but chargeState is left as it is,
											// unlike the "01" and "02" branches, which reset it to
											// 0.
											MainActivity.charging=true;
											MainActivity.chargeStarting = false;
											Log.e("----m_yfsCharge-","R01Main reqhandler 执行 00 "+MainActivity.charging);
											stopChargePolling();

										} else if ("01".equals(resVehicleControlPoll.getInsResult().getChargeOpenFlag())) {
											// "01": charging has stopped; the charge and home
											// pages get messages 211 and 411, and the charge flags
											// are cleared before charge polling stops.
											if (MainActivity.appContext!=null)
												((WaitActivity)MainActivity.appContext).showToast("充电已关闭");
											else
												R01MainActivity.this.showToast("充电已关闭");

											if (chargePage != null) {
												chargePage.vehicleControlPoll = resVehicleControlPoll;
												chargePage.handler.sendEmptyMessage(211);
											}
											if (homePage != null) {
												homePage.vehicleControlPoll = resVehicleControlPoll;
												homePage.resultHandler.sendEmptyMessage(411);
											}
											MainActivity.chargeState=0;
											MainActivity.charging=false;
											Log.e("----m_yfsCharge-","R01Main reqhandler 执行 01 "+MainActivity.charging);
											stopChargePolling();

										} else if ("02".equals(resVehicleControlPoll.getInsResult().getChargeOpenFlag())) {
											// "02": the charge conditions were not met, and both
											// sides of the check below show the same toast. The
											// charge and home pages get 212 and 412, and the state
											// is reset to 0.
											Log.e("-------","预约执行--弹框-444");
											if(MainActivity.chargeStarting && resVehicleControlPoll.getInsResult().getMalFunctionCount()==0){
												if (MainActivity.appContext!=null)
													((WaitActivity)MainActivity.appContext).showToast("充电条件不满足");
												else
													R01MainActivity.this.showToast("充电条件不满足");
											}else {

												if (MainActivity.appContext != null){
													((WaitActivity)MainActivity.appContext).showToast("充电条件不满足");}
												else
													R01MainActivity.this.showToast("充电条件不满足");
											}
											if (chargePage != null) {
												chargePage.vehicleControlPoll = resVehicleControlPoll;
												chargePage.handler.sendEmptyMessage(212);
											}
											if (homePage != null) {
												homePage.vehicleControlPoll = resVehicleControlPoll;
												homePage.resultHandler.sendEmptyMessage(412);
											}
											MainActivity.chargeState=0;
											MainActivity.charging=false;
											Log.e("----m_yfsCharge-","R01Main reqhandler 执行 02 "+MainActivity.charging);
											stopChargePolling();

										} else if ("03".equals(resVehicleControlPoll.getInsResult().getChargeOpenFlag())) {
											// "03": only the charge page is told, with 221; the
											// home page is not notified, and charging is not
											// cleared here.
											Log.e("-------","预约执行--弹框-555");
											if (MainActivity.appContext!=null)
												((WaitActivity)MainActivity.appContext).showToast("充电关闭失败");
											else
												R01MainActivity.this.showToast("充电关闭失败");
											
											if (chargePage != null) {
												chargePage.vehicleControlPoll = resVehicleControlPoll;
												chargePage.handler.sendEmptyMessage(221);
											}
											
											MainActivity.chargeState=0;
											stopChargePolling();	
										}
									} else if (MainActivity.chargeState == 2 && resVehicleControlPoll.getInsResult().getApptTimeFlag()!=null && "01".equals(resVehicleControlPoll.getInsResult().getApptTimeFlag())) {
										// Charge state 2 with appointment flag "01" ends the
										// appointment: the pages get 221 and 421, the appointment
										// time and state are cleared, and appointment polling
										// stops.
										Log.e("-------","预约执行--弹框-666");
										if (MainActivity.appContext!=null)
											((WaitActivity)MainActivity.appContext).showToast("充电系统故障");
										else
											R01MainActivity.this.showToast("充电系统故障");
										
										if (chargePage != null) {
											chargePage.vehicleControlPoll = resVehicleControlPoll;
											chargePage.handler.sendEmptyMessage(221);
										}
										if (homePage != null) {
											homePage.vehicleControlPoll = resVehicleControlPoll;
											homePage.resultHandler.sendEmptyMessage(421);
										}
										MainActivity.appointmentTime = null;
										MainActivity.chargeState = 0;
										stopAppointmentPolling();
									}
									
									if (chargePage != null) {
										chargePage.vehicleControlPoll = resVehicleControlPoll;
										chargePage.handler.sendEmptyMessage(2);
									}
									if (homePage != null) {
										homePage.vehicleControlPoll = resVehicleControlPoll;
										homePage.resultHandler.sendEmptyMessage(4);
									}		
								}else if (resVehicleControlPoll!=null && (resVehicleControlPoll.getResultCode()==null ||
										resVehicleControlPoll.getResultCode()!=null && resVehicleControlPoll.getResultCode().equals("0406"))){
									// A missing result code or "0406" means the session has
									// expired, so the user is sent to the login screen and this
									// activity finishes; any other non-"0200" code is ignored
									// until the next tick.
									Intent intent = new Intent();
									intent.setClass(R01MainActivity.this, LoginActivity.class);
									intent.putExtra("info", "账号登录失效，请重新登录！");
									startActivity(intent);
									finish();
								}
							break;

				case 1:
					if (diagnosisResult!=null) {
						String serviceType = null;
						String resultCode = null;
						serviceType = diagnosisResult.getServiceType();
						resultCode = diagnosisResult.getResultCode();
						// The warning icon is considered only for service type "801" with result
						// "0200". Modules are checked in a fixed order, and the first non-empty
						// detail shows the icon and returns before the line that hides it.
						if (serviceType != null && resultCode != null 
								&& "801".equals(serviceType) && "0200".equals(resultCode)) {
							DiagnosisObj diagnosisObj = diagnosisResult.getDiagnosisObj();
							if (diagnosisObj != null) {
								if (diagnosisObj.getBMSDetail() != null && diagnosisObj.getBMSDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getRVMDetail() != null && diagnosisObj.getRVMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getEPSDetail() != null && diagnosisObj.getEPSDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getTCUDetail() != null && diagnosisObj.getTCUDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getEMSDetail() != null && diagnosisObj.getEMSDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getPEPSDetail() != null && diagnosisObj.getPEPSDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getABMDetail() != null && diagnosisObj.getABMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getESPDetail() != null && diagnosisObj.getESPDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getBCMDetail() != null && diagnosisObj.getBCMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getCLMDetail() != null && diagnosisObj.getCLMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getICMDetail() != null && diagnosisObj.getICMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getHCUDetail() != null && diagnosisObj.getHCUDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getRRMDetail() != null && diagnosisObj.getRRMDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getDCDCDetail() != null && diagnosisObj.getDCDCDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getIPUDetail() != null && diagnosisObj.getIPUDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getACM_HDetail() != null && diagnosisObj.getACM_HDetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
								if (diagnosisObj.getIMMODetail() != null && diagnosisObj.getIMMODetail().length() > 0) {
									warningIcon.setVisibility(View.VISIBLE);
									return;
								}
							}
						}
					}
					// Reached when the response failed, had no DiagnosisObj, or had all detail
					// strings empty, so any earlier warning is cleared.
					warningIcon.setVisibility(View.GONE);
				
					break;
					
				case 2:	
					// Version flag "1" opens the update dialog. An up-to-date result shows a toast
					// only after the first check, while a failed or unparsable response shows the
					// failure toast even on the first check.
					if (appVersionResult != null && "0200".equals(appVersionResult.getResultCode())) {
						if ("1".equals(appVersionResult.getVersionFlag())) {
							// Show updata dialog
							showUpdateDialog(
									appVersionResult.getNewVersion(),
									appVersionResult.getVersionRemark(),
									appVersionResult.getVersionUrl()
							);
						} else if (!firstVersionCheck) {
							showToast("当前版本已经是最新版本！");
							// Get version OK, but no need for updates
						}
					} else {
						// Get version information failed
						showToast("版本信息获取失败！");
					}
					// Cleared whatever the outcome, so from here on the menu's manual check
					// reports an up-to-date version too.
					firstVersionCheck = false;
					break;
				case -1:
					if (MainActivity.appContext!=null)
						((WaitActivity)MainActivity.appContext).showToast("指令执行失败");
					else
					R01MainActivity.this.showToast("指令执行失败");
					break;
				case 10:
					// Watchdog expiry from showWaitOverlay: the timer is cancelled and the overlay
					// hidden without any callback to the page that started the wait.
					if (waitTimer != null) {
						waitTimer.cancel();
						waitTimer = null;
					}
					if (R01MainActivity.this.isWaitShowing()) {
						waitView.setVisibility(View.GONE);
					}
					break;
			}

		}//handleMessage
	};
	
	/**
	 * Handle the callback of activity created by other activities
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login-expired result is acted on whatever the request code, so every child screen
		// can force a new login the same way.
		if (resultCode == loginExpiredResult) {
			showToast("账号登陆失效，请重新登录！");
			// 重新登录
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else if (requestCode == userInfoRequestCode && resultCode == 10) {
			// User info returns result code 10 with the updated email, which later
			// UserInforActivity launches then receive.
			email = data.getStringExtra("email");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Back is always consumed. On the first key-down with no repeat it closes the drawer
			// if open, else hides the remind overlay if visible, else asks whether to exit; key-up
			// and auto-repeat events do nothing.
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
			{

				if(event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){

					if (((RelativeLayout.LayoutParams) mainLayer.getLayoutParams()).leftMargin < 0) {
						slideDrawer(slideStep);
					} else {
						if (remindView.getVisibility() == View.VISIBLE) {
							hideRemind();
						} else {
							showExitDialog();
						}
					}
				}

				return true;
			}else
				return super.dispatchKeyEvent(event);

	}
	private void showToast(String message) {
		messageToaster.showToast(message);
	}
	
	private void showUpdateDialog(String version, String remark, final String url) {
		// All three dialogs share the alertDialog field, so while one is open any further request
		// to show a dialog is dropped.
		if (alertDialog != null) return;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		DialogRelativeLayout dialogContent = new DialogRelativeLayout(this,
				"检测到当前有新版本 " + version,
				"立即更新", "以后再说",
				new DialogRelativeLayout.DialogListener() {
			@Override
			public void onConfirm() {
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog = null;
					// The dialog is closed and the field cleared before the update starts, so a
					// later update check can open the dialog again.
					AppUpdater updater = new AppUpdater(R01MainActivity.this);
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
		Window dialogWindow = alertDialog.getWindow();
		// The custom layout is set on the window after show(), replacing the builder's empty
		// content.
		dialogWindow.setContentView(dialogContent);
		// Clears the shared slot when the dialog is dismissed by back or an outside tap, not only
		// by its buttons; otherwise no dialog could ever open again.
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				alertDialog = null;
			}
		});
	}
	
	private void showExitDialog() {
		if (alertDialog != null) return;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		DialogRelativeLayout dialogContent = new DialogRelativeLayout(this,
				"确定要退出吗?",
				"确 定", "取 消",
				new DialogRelativeLayout.DialogListener() {
			@Override
			public void onConfirm() {
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog = null;
					// Ends the whole process directly instead of just finishing this activity.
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
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setContentView(dialogContent);
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				alertDialog = null;
			}
		});
	}
	
	private void showLogoutDialog() {
		if (alertDialog != null) return;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);//Builder для создания AlertDialog
		DialogRelativeLayout dialogContent = new DialogRelativeLayout(this,
				"确定要注销吗?",
				"确 定", "取 消",
				new DialogRelativeLayout.DialogListener() {	//слушатель кнопок диалога
			@Override
			public void onConfirm() {
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog = null;
					// Only the saved username and password are removed, so the vin and iccid used
					// for the pay entry stay in the file for the next login.
					SharedPreferences preferences = getSharedPreferences("cheryLogin", MODE_PRIVATE);
					Editor editor = preferences.edit();//Интерфейс для изменения значений в файле SharedPreferences
					editor.remove("username");//удаляем сохранённое имя
					editor.remove("password");//удаляем сохранённый пароль
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(R01MainActivity.this, LoginActivity.class);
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
		
		alertDialog = builder.create();//Создаем AlertDialog с помощью builder 
		alertDialog.show();//отображаем AlertDialog
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setContentView(dialogContent);//Установить содержимое диалога
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				alertDialog = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clears the shared appointment time and stops the polling timer, which would
			// otherwise keep running and posting to this activity's handler after it is destroyed;
			// any exception is swallowed.
			MainActivity.appointmentTime=null;

			stopPolling();
		} catch (Exception ex) {
			
		}
	}

	@Override
	public int getLayoutId() {
		// Layout that provides every view id looked up in setupTabs and setupMainLayout.
		return R.layout.activity_r01_main;
	}

}
