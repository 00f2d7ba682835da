/*
 * Runs the remote vehicle-control screen for whichever model MainActivity.vehicleModel names:
 * onCreate shows one panel, wires its buttons and registers a remind callback with the hosting
 * parent activity. Each button opens showPasswordDialog. Its OK handler checks the parent's
 * network state, sends one RequestManager request, shows the parent's wait view and records
 * pendingCommand. responseListener parses each server reply into commonResult and posts message 1
 * or -1 to resultHandler. Poll results are posted as message 2 and read from vehicleControlPoll.
 * resultHandler starts the parent's control polling on acceptance, matches each poll against
 * pendingCommand to pick a toast, then stops polling.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.session.LogUtil;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * One control screen serves every model. MainActivity.vehicleModel decides which panel is shown,
 * which buttons are looked up and wired, and which parent class getParent() is cast to. Every
 * command goes through the password dialog. The server's first answer arrives in responseListener,
 * and both that answer and the later poll results are handled in resultHandler.
 */
public class ControlActivity extends Activity {

	/**
	 * Door and trunk controls of the panel used when vehicleModel is "M16" or "M1AEV". Only that
	 * branch of onCreate assigns them, so for other models they stay null.
	 */
	private TextView unlockLabel, lockLabel, trunkLabel;
	private Button unlockButton, lockButton, trunkButton;
	
	/**
	 * One root container per model. onCreate hides all of them and then shows at most one; a
	 * vehicleModel with no panel branch leaves every one hidden. Later, switchPanel flips only
	 * m16Panel and s15Panel.
	 */
	private LinearLayout m16Panel,s15Panel, m1aevPanel, j60Panel, s61Panel, r01Panel;
	/**
	 * Hidden for J60 and made visible for S61 and R01; the other branches leave it as the layout
	 * defines it.
	 */
	private ImageView mainImage;
	/**
	 * air15Layout is looked up only for S15 and aboveBackground only for S61 and R01.
	 * setTemperaturePanel is looked up for every model: it starts hidden, is hidden again on each
	 * resume and swallows all touches while visible.
	 */
	private RelativeLayout air15Layout, aboveBackground, setTemperaturePanel;
	/**
	 * The only command button of the S15 panel.
	 */
	private Button airOn15Button;

	/**
	 * Local command codes passed to showPasswordDialog and stored in pendingCommand once a request
	 * is sent. They are never sent to the server; resultHandler compares pendingCommand with them
	 * to decide which poll flag to report.
	 */
	private final int cmdStartupOne = 1;
	private final int cmdUnlockDoor = 10;
	private final int cmdLockDoor = 11;
	private final int cmdOpenTrunk = 12;
	private final int cmdAirOnS15 = 13;
	private final int cmdSpare14 = 14;
	private final int cmdSpare15 = 15;
	private final int cmdOpenSunroof = 16;
	private final int cmdCloseSunroof = 17;
	private final int cmdOpenWindow = 18;
	private final int cmdCloseWindow = 19;
	private final int cmdCarSearch = 20;
	private final int cmdDefrost = 25;
	
	/**
	 * These four codes, together with cmdAirOnS15 and cmdDefrost, form the six codes resultHandler
	 * treats as air-conditioning commands. That set decides both the "0705" message and whether
	 * the AC flag of a poll is read.
	 */
	private final int cmdCoolAc = 21;
	private final int cmdHotAc = 22;
	private final int cmdAutoAc = 23;
	private final int cmdAcOff = 24;
	
	/**
	 * Ids returned by RequestManager for the latest request of each kind; every later send of that
	 * kind overwrites them. Lock and unlock share doorRequestId, both window commands share
	 * windowRequestId and both sunroof commands share sunroofRequestId. Every AC variant,
	 * including the remind-confirm sends in onCreate, writes acRequestId.
	 */
	private int doorRequestId;
	private int windowRequestId;
	private int trunkRequestId;
	private int searchRequestId;
	private int acRequestId;
	private int sunroofRequestId;
	/**
	 * The last parsed first reply. responseListener writes it before posting message 1 and case 1
	 * of resultHandler reads it, so the write must stay ahead of the post.
	 */
	private ResCommon commonResult;
	
	/**
	 * Code of the last command sent from the password dialog, 0 before any. It is written only
	 * after the request and the wait view. The remind-confirm sends in onCreate leave it
	 * unchanged.
	 */
	private int pendingCommand = 0;
	/**
	 * Non-null while a password dialog exists. In that state showPasswordDialog returns without
	 * doing anything, so a second tap can neither open a second dialog nor change the bound
	 * command. It is cleared by cancellation and after a successful OK.
	 */
	private AlertDialog passwordDialog = null;
	private ToastDialogHelper toastHelper;
	/**
	 * Cancelled and set to null at the end of every AC outcome branch of resultHandler whenever it
	 * is non-null.
	 */
	private AlertDialog resultDialog = null;
	/**
	 * Created anew for each dialog. The OK handler reads its text once for the empty check, once
	 * for controlPassword and once more for the request it sends.
	 */
	private EditText passwordInput;
	/**
	 * Password kept for the remind-confirm sends in onCreate; it is null before any entry. The OK
	 * handler copies the typed text here only while commandAccepted is false, so after the first
	 * accepted command it keeps that earlier value.
	 */
	private String controlPassword;
	
	// 跟踪空调操作状态
	private boolean acRunning;
	// 最近的空调状态
	private String lastAcStatus = "";
	// 跟踪指令是否成功被服务器接受
	private boolean commandAccepted = false;
	/**
	 * Written and read only by switchPanel: 1 shows m16Panel and any other value shows s15Panel.
	 * onCreate does not consult it.
	 */
	private int panelMode = 1; // 1: m16; 其他: s15
	//J60
	private ImageView j60CoolIcon,j60HotIcon,j60AutoIcon,j60AcOffIcon,j60UnlockIcon, j60LockIcon, j60TrunkIcon;
	/**
	 * J60 icon, label and button for each control, assigned only in the J60 branch of onCreate. A
	 * press swaps the button to button3_on, turns the label green (#1EAF33) and shows the icon's
	 * pressed resource. Release restores button3_off, white text and the idle icon.
	 */
	private TextView j60CoolLabel, j60HotLabel,j60AutoLabel,j60AcOffLabel,j60UnlockLabel, j60LockLabel, j60TrunkLabel;
	private Button j60CoolButton,j60HotButton,j60AutoButton,j60AcOffButton, j60UnlockButton, j60LockButton, j60TrunkButton;
	//s61
	private ImageView s61CoolIcon,s61HotIcon,s61AutoIcon,s61AcOffIcon,s61DefrostIcon, s61UnlockIcon, s61LockIcon, s61TrunkIcon, s61SearchIcon,s61WindowUnlockIcon,s61WindowLockIcon,s61SkyUnlockIcon,s61SkyLockIcon;
	/**
	 * S61 views follow the J60 pattern and add defrost, car search, window and sunroof controls.
	 * On release their labels return to #66ffffff, which is white at alpha 0x66 (102 of 255),
	 * instead of opaque white.
	 */
	private TextView s61CoolLabel, s61HotLabel,s61AutoLabel,s61AcOffLabel,s61DefrostLabel, s61UnlockLabel, s61LockLabel, s61TrunkLabel, s61SearchLabel,s61WindowUnlockLabel,s61WindowLockLabel,s61SkyUnlockLabel,s61SkyLockLabel;
	private Button s61CoolButton,s61HotButton,s61AutoButton,s61AcOffButton,s61DefrostButton, s61UnlockButton, s61LockButton, s61TrunkButton, s61SearchButton,s61WindowUnlockButton,s61WindowLockButton,s61SkyUnlockButton,s61SkyLockButton;
	/**
	 * Containers of the window and sunroof buttons. They are shown only when
	 * MainActivity.modelType equals "2".
	 */
	private LinearLayout s61WindowPanel,s61SkyWindowPanel;
	
	//R01
	private ImageView r01CoolIcon,r01HotIcon,r01AutoIcon,r01AcOffIcon,r01DefrostIcon, r01UnlockIcon, r01LockIcon, r01TrunkIcon, r01SearchIcon,r01WindowUnlockIcon,r01WindowLockIcon,r01SkyUnlockIcon,r01SkyLockIcon;
	/**
	 * R01 views mirror the S61 set one for one and reuse the s61 drawables and colours.
	 */
	private TextView r01CoolLabel, r01HotLabel,r01AutoLabel,r01AcOffLabel,r01DefrostLabel, r01UnlockLabel, r01LockLabel, r01TrunkLabel, r01SearchLabel,r01WindowUnlockLabel,r01WindowLockLabel,r01SkyUnlockLabel,r01SkyLockLabel;
	private Button r01CoolButton,r01HotButton,r01AutoButton,r01AcOffButton,r01DefrostButton, r01UnlockButton, r01LockButton, r01TrunkButton, r01SearchButton,r01WindowUnlockButton,r01WindowLockButton,r01SkyUnlockButton,r01SkyLockButton;
	/**
	 * For R01 only this one container is toggled by modelType, whereas S61 toggles two.
	 */
	private LinearLayout r01WindowPanel;
	
	/**
	 * Poll result read by case 2 of resultHandler. This class never assigns it, so it must be set
	 * before message 2 is posted. Case 2 dereferences both it and its getInsResult() without null
	 * checks.
	 */
	public ResVehicleControlPoll vehicleControlPoll;
	// 轮询结果为空的次数
	private int emptyResultCount = 0;
	/**
	 * Builds the screen in two passes over MainActivity.vehicleModel. The first pass hides every
	 * panel, then shows and wires the one matching panel. The second registers a remind callback
	 * with the parent, whose confirm sends an AC request with controlPassword. Both passes cast
	 * getParent() to the class for that model, so a host of another class makes the cast throw
	 * ClassCastException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below; otherwise every lookup
		// returns null and the first setVisibility throws.
		setContentView(R.layout.control);
		// 初始化toastHelper
		toastHelper = new ToastDialogHelper(this);
		
		// Every model's panel is looked up here, not only the one that will be shown, because the
		// hide-all step below touches each of them. Each lookup assumes the control layout
		// contains that id.
		m16Panel = (LinearLayout) findViewById(R.id.ll_control_m16content);
		setTemperaturePanel = (RelativeLayout) findViewById(R.id.rl_control_settemperature);
		
		s15Panel = (LinearLayout) findViewById(R.id.ll_control_s15content);
		m1aevPanel = (LinearLayout) findViewById(R.id.ll_control_m1aevcontent);
		j60Panel = (LinearLayout) findViewById(R.id.ll_control_j60content);
		s61Panel = (LinearLayout) findViewById(R.id.ll_control_s61content);
		r01Panel = (LinearLayout) findViewById(R.id.ll_control_r01content);
		mainImage = (ImageView) findViewById(R.id.im_main);
		// Starting with all panels gone means only the branch below decides which panel appears.
		m16Panel.setVisibility(View.GONE);
		setTemperaturePanel.setVisibility(View.GONE);
		s15Panel.setVisibility(View.GONE);
		m1aevPanel.setVisibility(View.GONE);
		j60Panel.setVisibility(View.GONE);
		s61Panel.setVisibility(View.GONE);
		r01Panel.setVisibility(View.GONE);
		
		// Returning true consumes every touch on the panel, so while it is visible taps do not
		// fall through to the views beneath it.
		setTemperaturePanel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		
		// MainActivity.vehicleModel must be non-null here, because equals is called on it directly.
		if(MainActivity.vehicleModel.equals("S15")){
			// S15 shows a single air-conditioning control inside a layout that is made square once
			// its height is known.
			s15Panel.setVisibility(View.VISIBLE);
			air15Layout = (RelativeLayout) findViewById(R.id.rl_control_air15); 
			// The listener waits for a layout pass with a real height, removes itself, then sets
			// the width to that height and centres the view horizontally. For example, a 300 px
			// tall layout becomes 300 px wide. It must be removed first because setLayoutParams
			// requests another layout, which would otherwise call the listener again.
			air15Layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Before the first measure the height is 0, so those passes are skipped and
					// the listener stays registered.
					if (air15Layout.getHeight() > 0) {
						air15Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams airParams = (RelativeLayout.LayoutParams) air15Layout.getLayoutParams();
						airParams.width = air15Layout.getHeight();
						airParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						air15Layout.setLayoutParams(airParams);
					}
				}
			});
			
			// Its click opens the dialog with cmdAirOnS15. That request uses the same "010" and
			// null arguments as the remind confirm further down.
			airOn15Button = (Button) findViewById(R.id.btn_control_airon_15);
			airOn15Button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAirOnS15);
					
				}
			});
			// The touch listener only changes the look on press and release and returns false. The
			// event stays unconsumed, so the click listener above still fires. Every button on
			// every panel repeats this pattern.
			airOn15Button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						airOn15Button.setBackgroundResource(R.drawable.button_conditioning_setup_press);
						airOn15Button.setTextColor(Color.parseColor("#5b5b5b"));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						airOn15Button.setBackgroundResource(R.drawable.button_conditioning_setup);
						airOn15Button.setTextColor(Color.parseColor("#9a9a9a"));
					}
					return false;
				}
				});
			
		}else if(MainActivity.vehicleModel.equals("M16") || MainActivity.vehicleModel.equals("M1AEV")){
			// M16 and M1AEV share m16Panel and the same three buttons. They differ only in which
			// parent class the later casts use.
			m16Panel.setVisibility(View.VISIBLE);
			
			unlockLabel = (TextView) findViewById(R.id.tv_control_unlock);
			unlockButton = (Button) findViewById(R.id.btn_control_unlock);
			unlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdUnlockDoor);
				}
			});
			unlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						unlockButton.setBackgroundResource(R.drawable.car_door_button_long_press);
						unlockLabel.setTextColor(Color.parseColor("#5b5b5b"));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						unlockButton.setBackgroundResource(R.drawable.car_door_button_long);
						unlockLabel.setTextColor(Color.parseColor("#9a9a9a"));
					}
					return false;
				}
			});
			
			lockLabel = (TextView) findViewById(R.id.tv_control_lock);
			lockButton = (Button) findViewById(R.id.btn_control_airon_lock);
			lockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdLockDoor);
				}
			});
			lockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						lockButton.setBackgroundResource(R.drawable.car_door_button_long_press);
						lockLabel.setTextColor(Color.parseColor("#5b5b5b"));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						lockButton.setBackgroundResource(R.drawable.car_door_button_long);
						lockLabel.setTextColor(Color.parseColor("#9a9a9a"));
					}
					return false;
				}
			});
			
			trunkLabel = (TextView) findViewById(R.id.tv_control_trunkon);
			trunkButton = (Button) findViewById(R.id.btn_control_trunkon);
			trunkButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenTrunk);
				}
			});
			trunkButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						trunkButton.setBackgroundResource(R.drawable.car_door_button_long_press);
						trunkLabel.setTextColor(Color.parseColor("#5b5b5b"));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						trunkButton.setBackgroundResource(R.drawable.car_door_button_long);
						trunkLabel.setTextColor(Color.parseColor("#9a9a9a"));
					}
					return false;
				}
			});
		}else if(MainActivity.vehicleModel.equals("J60")){
			// J60 hides the main image and shows a seven-button panel: four AC modes, two door
			// commands and the trunk.
			j60Panel.setVisibility(View.VISIBLE);
			mainImage.setVisibility(View.GONE);
			j60CoolIcon = (ImageView) findViewById(R.id.iv_control_ac1_j60);
			j60CoolLabel = (TextView) findViewById(R.id.tv_control_ac1_j60);
			j60CoolButton = (Button) findViewById(R.id.btn_control_ac1_j60);
			j60CoolButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCoolAc);
				}
			});
			j60CoolButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60CoolButton.setBackgroundResource(R.drawable.button3_on);
						j60CoolLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60CoolIcon.setBackgroundResource(R.drawable.button_cooling_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60CoolButton.setBackgroundResource(R.drawable.button3_off);
						j60CoolLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60CoolIcon.setBackgroundResource(R.drawable.icon_cooling_off);
					}
					return false;
				}
			});
			
			j60HotIcon = (ImageView) findViewById(R.id.iv_control_ac2_j60);
			j60HotLabel = (TextView) findViewById(R.id.tv_control_ac2_j60);
			j60HotButton = (Button) findViewById(R.id.btn_control_ac2_j60);
			j60HotButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdHotAc);
				}
			});
			j60HotButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60HotButton.setBackgroundResource(R.drawable.button3_on);
						j60HotLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60HotIcon.setBackgroundResource(R.drawable.button_hot_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60HotButton.setBackgroundResource(R.drawable.button3_off);
						j60HotLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60HotIcon.setBackgroundResource(R.drawable.button_hot_off);
					}
					return false;
				}
			});
			
			j60AutoIcon = (ImageView) findViewById(R.id.iv_control_ac3_j60);
			j60AutoLabel = (TextView) findViewById(R.id.tv_control_ac3_j60);
			j60AutoButton = (Button) findViewById(R.id.btn_control_ac3_j60);
			j60AutoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAutoAc);
				}
			});
			j60AutoButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60AutoButton.setBackgroundResource(R.drawable.button3_on);
						j60AutoLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60AutoIcon.setBackgroundResource(R.drawable.button_automation_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60AutoButton.setBackgroundResource(R.drawable.button3_off);
						j60AutoLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60AutoIcon.setBackgroundResource(R.drawable.button_automation_off);
					}
					return false;
				}
			});
			
			j60AcOffIcon = (ImageView) findViewById(R.id.iv_control_ac4_j60);
			j60AcOffLabel = (TextView) findViewById(R.id.tv_control_ac4_j60);
			j60AcOffButton = (Button) findViewById(R.id.btn_control_ac4_j60);
			j60AcOffButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAcOff);
				}
			});
			j60AcOffButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60AcOffButton.setBackgroundResource(R.drawable.button3_on);
						j60AcOffLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60AcOffIcon.setBackgroundResource(R.drawable.button_airconditioning_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60AcOffButton.setBackgroundResource(R.drawable.button3_off);
						j60AcOffLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60AcOffIcon.setBackgroundResource(R.drawable.button_airconditioning_off);
					}
					return false;
				}
			});
			
			// The J60 door and trunk buttons send the same command codes as the M16 panel, so
			// resultHandler treats their results identically.
			j60UnlockIcon = (ImageView) findViewById(R.id.iv_control_unlock_j60);
			j60UnlockLabel = (TextView) findViewById(R.id.tv_control_unlock_j60);
			j60UnlockButton = (Button) findViewById(R.id.btn_control_unlock_j60);
			j60UnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdUnlockDoor);
				}
			});
			j60UnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60UnlockButton.setBackgroundResource(R.drawable.button3_on);
						j60UnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60UnlockIcon.setBackgroundResource(R.drawable.button_cardoor_deblocking_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60UnlockButton.setBackgroundResource(R.drawable.button3_off);
						j60UnlockLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60UnlockIcon.setBackgroundResource(R.drawable.button_cardoor_deblocking_off);
					}
					return false;
				}
			});
			
			j60LockIcon = (ImageView) findViewById(R.id.iv_control_lock_j60);
			j60LockLabel = (TextView) findViewById(R.id.tv_control_lock_j60);
			j60LockButton = (Button) findViewById(R.id.btn_control_lock_j60);
			j60LockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdLockDoor);
				}
			});
			j60LockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60LockButton.setBackgroundResource(R.drawable.button3_on);
						j60LockLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60LockIcon.setBackgroundResource(R.drawable.button_cardoor_lock_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60LockButton.setBackgroundResource(R.drawable.button3_off);
						j60LockLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60LockIcon.setBackgroundResource(R.drawable.button_cardoor_lock_off);
					}
					return false;
				}
			});
			
			j60TrunkIcon = (ImageView) findViewById(R.id.iv_control_trunkon_j60);
			j60TrunkLabel = (TextView) findViewById(R.id.tv_control_trunkon_j60);
			j60TrunkButton = (Button) findViewById(R.id.btn_control_trunkon_j60);
			j60TrunkButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenTrunk);
				}
			});
			j60TrunkButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						j60TrunkButton.setBackgroundResource(R.drawable.button3_on);
						j60TrunkLabel.setTextColor(Color.parseColor("#1EAF33"));
						j60TrunkIcon.setBackgroundResource(R.drawable.button_trunk_on);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						j60TrunkButton.setBackgroundResource(R.drawable.button3_off);
						j60TrunkLabel.setTextColor(Color.parseColor("#ffffffff"));
						j60TrunkIcon.setBackgroundResource(R.drawable.button_trunk_off);
					}
					return false;
				}
			});
		}else if(MainActivity.vehicleModel.equals("S61")){
			// S61 looks up its two optional containers first. TextUtils.equals returns false when
			// modelType is null, so a null modelType hides them.
			s61WindowPanel = (LinearLayout) this.findViewById(R.id.ll_control_window_s61);
			s61SkyWindowPanel = (LinearLayout) this.findViewById(R.id.ll_control_sky_window_s61);
			if(TextUtils.equals("2", MainActivity.modelType)){
				s61WindowPanel.setVisibility(View.VISIBLE);
				s61SkyWindowPanel.setVisibility(View.VISIBLE);
			}else{
				s61WindowPanel.setVisibility(View.GONE);
				s61SkyWindowPanel.setVisibility(View.GONE);
			}
			
			aboveBackground = (RelativeLayout) findViewById(R.id.rl_control_bg_above);
			// The cast assumes aboveBackground sits in a LinearLayout. Setting weight 20 and
			// reapplying the params changes its share of the parent's leftover space; R01 makes
			// the same change.
			LinearLayout.LayoutParams layoutParamsAbove = (LinearLayout.LayoutParams) aboveBackground.getLayoutParams();
			layoutParamsAbove.weight = 20f;
			aboveBackground.setLayoutParams(layoutParamsAbove);
			
			// Unlike J60, S61 keeps the main image visible above the panel.
			s61Panel.setVisibility(View.VISIBLE);
			mainImage.setVisibility(View.VISIBLE);
			s61CoolIcon = (ImageView) findViewById(R.id.iv_control_ac1_s61);
			s61CoolLabel = (TextView) findViewById(R.id.tv_control_ac1_s61);
			s61CoolButton = (Button) findViewById(R.id.btn_control_ac1_s61);
			s61CoolButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCoolAc);
				}
			});
			s61CoolButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61CoolButton.setBackgroundResource(R.drawable.button3_on);
						s61CoolLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61CoolIcon.setBackgroundResource(R.drawable.s61_icon_cooling_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61CoolButton.setBackgroundResource(R.drawable.button3_off);
						// Released labels use the translucent #66ffffff, whereas the J60 panel
						// uses opaque white.
						s61CoolLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61CoolIcon.setBackgroundResource(R.drawable.s61_icon_cooling_off);
					}
					return false;
				}
			});
			
			s61HotIcon = (ImageView) findViewById(R.id.iv_control_ac2_s61);
			s61HotLabel = (TextView) findViewById(R.id.tv_control_ac2_s61);
			s61HotButton = (Button) findViewById(R.id.btn_control_ac2_s61);
			s61HotButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdHotAc);
				}
			});
			s61HotButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61HotButton.setBackgroundResource(R.drawable.button3_on);
						s61HotLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61HotIcon.setBackgroundResource(R.drawable.s61_button_hot_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61HotButton.setBackgroundResource(R.drawable.button3_off);
						s61HotLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61HotIcon.setBackgroundResource(R.drawable.s61_button_hot_off);
					}
					return false;
				}
			});
			
			s61AutoIcon = (ImageView) findViewById(R.id.iv_control_ac3_s61);
			s61AutoLabel = (TextView) findViewById(R.id.tv_control_ac3_s61);
			s61AutoButton = (Button) findViewById(R.id.btn_control_ac3_s61);
			s61AutoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAutoAc);
				}
			});
			s61AutoButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61AutoButton.setBackgroundResource(R.drawable.button3_on);
						s61AutoLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61AutoIcon.setBackgroundResource(R.drawable.air_auto_car_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61AutoButton.setBackgroundResource(R.drawable.button3_off);
						s61AutoLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61AutoIcon.setBackgroundResource(R.drawable.air_auto_car);
					}
					return false;
				}
			});
			
			// Defrost exists only on the S61 and R01 panels. It sends cmdDefrost, which
			// resultHandler treats as an AC command.
			s61DefrostIcon = (ImageView) findViewById(R.id.iv_control_ac5_s61);
			s61DefrostLabel = (TextView) findViewById(R.id.tv_control_ac5_s61);
			s61DefrostButton = (Button) findViewById(R.id.btn_control_ac5_s61);
			s61DefrostButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdDefrost);
				}
			});
			s61DefrostButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61DefrostButton.setBackgroundResource(R.drawable.button3_on);
						s61DefrostLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61DefrostIcon.setBackgroundResource(R.drawable.s61_button_defrost_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61DefrostButton.setBackgroundResource(R.drawable.button3_off);
						s61DefrostLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61DefrostIcon.setBackgroundResource(R.drawable.s61_button_defrost_off);
					}
					return false;
				}
			});
			
			s61AcOffIcon = (ImageView) findViewById(R.id.iv_control_ac4_s61);
			s61AcOffLabel = (TextView) findViewById(R.id.tv_control_ac4_s61);
			s61AcOffButton = (Button) findViewById(R.id.btn_control_ac4_s61);
			s61AcOffButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAcOff);
				}
			});
			s61AcOffButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61AcOffButton.setBackgroundResource(R.drawable.button3_on);
						s61AcOffLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61AcOffIcon.setBackgroundResource(R.drawable.s61_button_airconditioning_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61AcOffButton.setBackgroundResource(R.drawable.button3_off);
						s61AcOffLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61AcOffIcon.setBackgroundResource(R.drawable.s61_button_airconditioning_off);
					}
					return false;
				}
			});
			
			// These door buttons send cmdUnlockDoor and cmdLockDoor like the other panels, so
			// their poll results are read from the same door flag.
			s61UnlockIcon = (ImageView) findViewById(R.id.iv_control_unlock_s61);
			s61UnlockLabel = (TextView) findViewById(R.id.tv_control_unlock_s61);
			s61UnlockButton = (Button) findViewById(R.id.btn_control_unlock_s61);
			s61UnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdUnlockDoor);
				}
			});
			s61UnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61UnlockButton.setBackgroundResource(R.drawable.button3_on);
						s61UnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61UnlockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_deblocking_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61UnlockButton.setBackgroundResource(R.drawable.button3_off);
						s61UnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61UnlockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_deblocking_off);
					}
					return false;
				}
			});
			
			s61LockIcon = (ImageView) findViewById(R.id.iv_control_lock_s61);
			s61LockLabel = (TextView) findViewById(R.id.tv_control_lock_s61);
			s61LockButton = (Button) findViewById(R.id.btn_control_lock_s61);
			s61LockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdLockDoor);
				}
			});
			s61LockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61LockButton.setBackgroundResource(R.drawable.button3_on);
						s61LockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61LockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_lock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61LockButton.setBackgroundResource(R.drawable.button3_off);
						s61LockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61LockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_lock_off);
					}
					return false;
				}
			});
			
			// The window and sunroof buttons are wired even when their containers are hidden
			// because modelType is not "2".
			s61WindowUnlockIcon = (ImageView) findViewById(R.id.iv_control_window_unlock_s61);
			s61WindowUnlockLabel = (TextView) findViewById(R.id.tv_control_window_unlock_s61);
			s61WindowUnlockButton = (Button) findViewById(R.id.btn_control_window_unlock_s61);
			s61WindowUnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenWindow);
				}
			});
			s61WindowUnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61WindowUnlockButton.setBackgroundResource(R.drawable.button3_on);
						s61WindowUnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61WindowUnlockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_on_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61WindowUnlockButton.setBackgroundResource(R.drawable.button3_off);
						s61WindowUnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61WindowUnlockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_on);
					}
					return false;
				}
			});
			
			s61WindowLockIcon = (ImageView) findViewById(R.id.iv_control_window_lock_s61);
			s61WindowLockLabel = (TextView) findViewById(R.id.tv_control_window_lock_s61);
			s61WindowLockButton = (Button) findViewById(R.id.btn_control_window_lock_s61);
			s61WindowLockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCloseWindow);
				}
			});
			s61WindowLockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61WindowLockButton.setBackgroundResource(R.drawable.button3_on);
						s61WindowLockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61WindowLockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61WindowLockButton.setBackgroundResource(R.drawable.button3_off);
						s61WindowLockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61WindowLockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_off);
					}
					return false;
				}
			});
			
			s61SkyUnlockIcon = (ImageView) findViewById(R.id.iv_control_sky_window_unlock_s61);
			s61SkyUnlockLabel = (TextView) findViewById(R.id.tv_control_sky_window_unlock_s61);
			s61SkyUnlockButton = (Button) findViewById(R.id.btn_control_sky_window_unlock_s61);
			s61SkyUnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenSunroof);
				}
			});
			s61SkyUnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61SkyUnlockButton.setBackgroundResource(R.drawable.button3_on);
						s61SkyUnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61SkyUnlockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_on_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61SkyUnlockButton.setBackgroundResource(R.drawable.button3_off);
						s61SkyUnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61SkyUnlockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_on);
					}
					return false;
				}
			});
			
			s61SkyLockIcon = (ImageView) findViewById(R.id.iv_control_sky_window_lock_s61);
			s61SkyLockLabel = (TextView) findViewById(R.id.tv_control_sky_window_lock_s61);
			s61SkyLockButton = (Button) findViewById(R.id.btn_control_sky_window_lock_s61);
			s61SkyLockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCloseSunroof);
				}
			});
			s61SkyLockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61SkyLockButton.setBackgroundResource(R.drawable.button3_on);
						s61SkyLockLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61SkyLockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61SkyLockButton.setBackgroundResource(R.drawable.button3_off);
						s61SkyLockLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61SkyLockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_off);
					}
					return false;
				}
			});
			
			// Car search appears only on S61 and R01. It is the one command whose missing poll
			// flag still produces a toast.
			s61SearchIcon = (ImageView) findViewById(R.id.iv_control_car_search_s61);
			s61SearchLabel = (TextView) findViewById(R.id.tv_control_car_search_s61);
			s61SearchButton = (Button) findViewById(R.id.btn_control_car_search_s61);
			s61SearchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCarSearch);
				}
			});
			s61SearchButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61SearchButton.setBackgroundResource(R.drawable.button3_on);
						s61SearchLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61SearchIcon.setBackgroundResource(R.drawable.s61_button_search_car_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61SearchButton.setBackgroundResource(R.drawable.button3_off);
						s61SearchLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61SearchIcon.setBackgroundResource(R.drawable.s61_button_search_car);
					}
					return false;
				}
			});
			
			s61TrunkIcon = (ImageView) findViewById(R.id.iv_control_trunkon_s61);
			s61TrunkLabel = (TextView) findViewById(R.id.tv_control_trunkon_s61);
			s61TrunkButton = (Button) findViewById(R.id.btn_control_trunkon_s61);
			s61TrunkButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenTrunk);
				}
			});
			s61TrunkButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						s61TrunkButton.setBackgroundResource(R.drawable.button3_on);
						s61TrunkLabel.setTextColor(Color.parseColor("#1EAF33"));
						s61TrunkIcon.setBackgroundResource(R.drawable.s61_button_trunk_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						s61TrunkButton.setBackgroundResource(R.drawable.button3_off);
						s61TrunkLabel.setTextColor(Color.parseColor("#66ffffff"));
						s61TrunkIcon.setBackgroundResource(R.drawable.s61_button_trunk_off);
					}
					return false;
				}
			});
		}
		else if(MainActivity.vehicleModel.equals("R01")){
			// R01 repeats the S61 setup with a single optional container and the same weight
			// change on aboveBackground.
			r01WindowPanel = (LinearLayout) this.findViewById(R.id.ll_control_window_r01);
			if(TextUtils.equals("2", MainActivity.modelType)){
				r01WindowPanel.setVisibility(View.VISIBLE);
			}else{
				r01WindowPanel.setVisibility(View.GONE);
			}
			aboveBackground = (RelativeLayout) findViewById(R.id.rl_control_bg_above);
			LinearLayout.LayoutParams layoutParamsAbove = (LinearLayout.LayoutParams) aboveBackground.getLayoutParams();
			layoutParamsAbove.weight = 20f;
			aboveBackground.setLayoutParams(layoutParamsAbove);
			
			r01Panel.setVisibility(View.VISIBLE);
			mainImage.setVisibility(View.VISIBLE);
			r01CoolIcon = (ImageView) findViewById(R.id.iv_control_ac1_r01);
			r01CoolLabel = (TextView) findViewById(R.id.tv_control_ac1_r01);
			r01CoolButton = (Button) findViewById(R.id.btn_control_ac1_r01);
			r01CoolButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCoolAc);
				}
			});
			r01CoolButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01CoolButton.setBackgroundResource(R.drawable.button3_on);
						r01CoolLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01CoolIcon.setBackgroundResource(R.drawable.s61_icon_cooling_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01CoolButton.setBackgroundResource(R.drawable.button3_off);
						r01CoolLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01CoolIcon.setBackgroundResource(R.drawable.s61_icon_cooling_off);
					}
					return false;
				}
			});
			
			r01HotIcon = (ImageView) findViewById(R.id.iv_control_ac2_r01);
			r01HotLabel = (TextView) findViewById(R.id.tv_control_ac2_r01);
			r01HotButton = (Button) findViewById(R.id.btn_control_ac2_r01);
			r01HotButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdHotAc);
				}
			});
			r01HotButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01HotButton.setBackgroundResource(R.drawable.button3_on);
						r01HotLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01HotIcon.setBackgroundResource(R.drawable.s61_button_hot_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01HotButton.setBackgroundResource(R.drawable.button3_off);
						r01HotLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01HotIcon.setBackgroundResource(R.drawable.s61_button_hot_off);
					}
					return false;
				}
			});
			
			r01AutoIcon = (ImageView) findViewById(R.id.iv_control_ac3_r01);
			r01AutoLabel = (TextView) findViewById(R.id.tv_control_ac3_r01);
			r01AutoButton = (Button) findViewById(R.id.btn_control_ac3_r01);
			r01AutoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAutoAc);
				}
			});
			r01AutoButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01AutoButton.setBackgroundResource(R.drawable.button3_on);
						r01AutoLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01AutoIcon.setBackgroundResource(R.drawable.air_auto_car_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01AutoButton.setBackgroundResource(R.drawable.button3_off);
						r01AutoLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01AutoIcon.setBackgroundResource(R.drawable.air_auto_car);
					}
					return false;
				}
			});
			
			r01DefrostIcon = (ImageView) findViewById(R.id.iv_control_ac5_r01);
			r01DefrostLabel = (TextView) findViewById(R.id.tv_control_ac5_r01);
			r01DefrostButton = (Button) findViewById(R.id.btn_control_ac5_r01);
			r01DefrostButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdDefrost);
				}
			});
			r01DefrostButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01DefrostButton.setBackgroundResource(R.drawable.button3_on);
						r01DefrostLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01DefrostIcon.setBackgroundResource(R.drawable.s61_button_defrost_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01DefrostButton.setBackgroundResource(R.drawable.button3_off);
						r01DefrostLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01DefrostIcon.setBackgroundResource(R.drawable.s61_button_defrost_off);
					}
					return false;
				}
			});
			
			r01AcOffIcon = (ImageView) findViewById(R.id.iv_control_ac4_r01);
			r01AcOffLabel = (TextView) findViewById(R.id.tv_control_ac4_r01);
			r01AcOffButton = (Button) findViewById(R.id.btn_control_ac4_r01);
			r01AcOffButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdAcOff);
				}
			});
			r01AcOffButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01AcOffButton.setBackgroundResource(R.drawable.button3_on);
						r01AcOffLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01AcOffIcon.setBackgroundResource(R.drawable.s61_button_airconditioning_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01AcOffButton.setBackgroundResource(R.drawable.button3_off);
						r01AcOffLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01AcOffIcon.setBackgroundResource(R.drawable.s61_button_airconditioning_off);
					}
					return false;
				}
			});
			
			r01UnlockIcon = (ImageView) findViewById(R.id.iv_control_unlock_r01);
			r01UnlockLabel = (TextView) findViewById(R.id.tv_control_unlock_r01);
			r01UnlockButton = (Button) findViewById(R.id.btn_control_unlock_r01);
			r01UnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdUnlockDoor);
				}
			});
			
			r01UnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01UnlockButton.setBackgroundResource(R.drawable.button3_on);
						r01UnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01UnlockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_deblocking_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01UnlockButton.setBackgroundResource(R.drawable.button3_off);
						r01UnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01UnlockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_deblocking_off);
					}
					return false;
				}
			});
			
			r01LockIcon = (ImageView) findViewById(R.id.iv_control_lock_r01);
			r01LockLabel = (TextView) findViewById(R.id.tv_control_lock_r01);
			r01LockButton = (Button) findViewById(R.id.btn_control_lock_r01);
			r01LockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdLockDoor);
				}
			});
			
			r01LockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01LockButton.setBackgroundResource(R.drawable.button3_on);
						r01LockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01LockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_lock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01LockButton.setBackgroundResource(R.drawable.button3_off);
						r01LockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01LockIcon.setBackgroundResource(R.drawable.s61_button_cardoor_lock_off);
					}
					return false;
				}
			});
			
			// R01 window buttons send the same cmdOpenWindow and cmdCloseWindow codes as S61.
			r01WindowUnlockIcon = (ImageView) findViewById(R.id.iv_control_window_unlock_r01);
			r01WindowUnlockLabel = (TextView) findViewById(R.id.tv_control_window_unlock_r01);
			r01WindowUnlockButton = (Button) findViewById(R.id.btn_control_window_unlock_r01);
			r01WindowUnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenWindow);
				}
			});
			
			r01WindowUnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01WindowUnlockButton.setBackgroundResource(R.drawable.button3_on);
						r01WindowUnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01WindowUnlockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_on_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01WindowUnlockButton.setBackgroundResource(R.drawable.button3_off);
						r01WindowUnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01WindowUnlockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_on);
					}
					return false;
				}
			});
			
			r01WindowLockIcon = (ImageView) findViewById(R.id.iv_control_window_lock_r01);
			r01WindowLockLabel = (TextView) findViewById(R.id.tv_control_window_lock_r01);
			r01WindowLockButton = (Button) findViewById(R.id.btn_control_window_lock_r01);
			r01WindowLockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCloseWindow);
				}
			});
			
			r01WindowLockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01WindowLockButton.setBackgroundResource(R.drawable.button3_on);
						r01WindowLockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01WindowLockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01WindowLockButton.setBackgroundResource(R.drawable.button3_off);
						r01WindowLockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01WindowLockIcon.setBackgroundResource(R.drawable.s61_button_window_unlock_off);
					}
					return false;
				}
			});
			
			r01SkyUnlockIcon = (ImageView) findViewById(R.id.iv_control_sky_window_unlock_r01);
			r01SkyUnlockLabel = (TextView) findViewById(R.id.tv_control_sky_window_unlock_r01);
			r01SkyUnlockButton = (Button) findViewById(R.id.btn_control_sky_window_unlock_r01);
			r01SkyUnlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenSunroof);
				}
			});
			
			r01SkyUnlockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01SkyUnlockButton.setBackgroundResource(R.drawable.button3_on);
						r01SkyUnlockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01SkyUnlockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_on_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01SkyUnlockButton.setBackgroundResource(R.drawable.button3_off);
						r01SkyUnlockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01SkyUnlockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_on);
					}
					return false;
				}
			});
			
			r01SkyLockIcon = (ImageView) findViewById(R.id.iv_control_sky_window_lock_r01);
			r01SkyLockLabel = (TextView) findViewById(R.id.tv_control_sky_window_lock_r01);
			r01SkyLockButton = (Button) findViewById(R.id.btn_control_sky_window_lock_r01);
			r01SkyLockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCloseSunroof);
				}
			});
			
			r01SkyLockButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01SkyLockButton.setBackgroundResource(R.drawable.button3_on);
						r01SkyLockLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01SkyLockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01SkyLockButton.setBackgroundResource(R.drawable.button3_off);
						r01SkyLockLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01SkyLockIcon.setBackgroundResource(R.drawable.s61_button_sky_window_unlock_off);
					}
					return false;
				}
			});
			
			r01SearchIcon = (ImageView) findViewById(R.id.iv_control_car_search_r01);
			r01SearchLabel = (TextView) findViewById(R.id.tv_control_car_search_r01);
			r01SearchButton = (Button) findViewById(R.id.btn_control_car_search_r01);
			r01SearchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdCarSearch);
				}
			});
			
			r01SearchButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01SearchButton.setBackgroundResource(R.drawable.button3_on);
						r01SearchLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01SearchIcon.setBackgroundResource(R.drawable.s61_button_search_car_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01SearchButton.setBackgroundResource(R.drawable.button3_off);
						r01SearchLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01SearchIcon.setBackgroundResource(R.drawable.s61_button_search_car);
					}
					return false;
				}
			});
			
			r01TrunkIcon = (ImageView) findViewById(R.id.iv_control_trunkon_r01);
			r01TrunkLabel = (TextView) findViewById(R.id.tv_control_trunkon_r01);
			r01TrunkButton = (Button) findViewById(R.id.btn_control_trunkon_r01);
			r01TrunkButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPasswordDialog(cmdOpenTrunk);
				}
			});
			
			r01TrunkButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						r01TrunkButton.setBackgroundResource(R.drawable.button3_on);
						r01TrunkLabel.setTextColor(Color.parseColor("#1EAF33"));
						r01TrunkIcon.setBackgroundResource(R.drawable.s61_button_trunk_off_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						r01TrunkButton.setBackgroundResource(R.drawable.button3_off);
						r01TrunkLabel.setTextColor(Color.parseColor("#66ffffff"));
						r01TrunkIcon.setBackgroundResource(R.drawable.s61_button_trunk_off);
					}
					return false;
				}
			});
		}
		
		// Second pass: the callback object is handed to the parent matching vehicleModel; M16 uses
		// setRemindListener where the others call showRemind. Each confirm shows the parent's wait
		// view and sends an AC request with "010", null and controlPassword, and each cancel does
		// nothing. "T19" and "T19EV" also take the J60 cast here, although onCreate wires no panel
		// for them.
		if(MainActivity.vehicleModel.equals("S15")){
			// 显示S15提示对话框
			((S15MainActivity)getParent()).showRemind(new S15MainActivity.RemindCallback() {
				@Override
				public void onConfirm() {
					((S15MainActivity) getParent()).showWait(1);
					// This send updates acRequestId but not pendingCommand. resultHandler
					// therefore judges the resulting polls against the last command sent from the
					// dialog. If none was sent, pendingCommand is 0, and an AC flag takes the
					// non-AC path, which closes the wait and shows no AC toast.
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				@Override
				public void onCancel() {}
			});
		} else if (MainActivity.vehicleModel.equals("M16")) {
			// 显示m16提示对话框
			((M16MainActivity) getParent()).setRemindListener(new M16MainActivity.RemindListener() {
				@Override
				public void onConfirm() {
					((M16MainActivity) getParent()).showWait(1);
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				@Override
				public void onCancel() {}
			});

		
		} else if(MainActivity.vehicleModel.equals("M1AEV")) {
			// 显示m1aev提示对话框
			((M1AEVMainActivity)getParent()).showRemind(new M1AEVMainActivity.RemindCallback() {
				@Override
				public void confirm() {
					((M1AEVMainActivity) getParent()).showWait(1);
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				@Override
				public void cancel() {}
			});

		} else if (MainActivity.vehicleModel.equals("J60") || MainActivity.vehicleModel.equals("T19") || MainActivity.vehicleModel.equals("T19EV")) {
			// 显示J60提示对话框
			((J60MainActivity)getParent()).showRemind(new J60MainActivity.RemindCallback() {
				@Override
				public void onConfirm() {
					((J60MainActivity) getParent()).showWait(1);
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				@Override
				public void onCancel() {}
			});

		}else if (MainActivity.vehicleModel.equals("S61")) {
			((S61MainActivity)getParent()).showRemind(new S61MainActivity.RemindListener() {
				@Override
				public void onConfirm() {
					((S61MainActivity) getParent()).showWaiting(1);
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				
				@Override
				public void onCancel() {}
			});
		}else if (MainActivity.vehicleModel.equals("R01")) {
			((R01MainActivity)getParent()).showRemind(new R01MainActivity.RemindListener() {
				@Override
				public void onConfirm() {
					((R01MainActivity) getParent()).showWaitOverlay(1);
					acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, controlPassword);
				}
				
				@Override
				public void onCancel() {}
			});
		}
	}
	
	// 切换面板，供外部调用
	public void switchPanel(int panelStyle) {
		// Public so the parent can flip between m16Panel and s15Panel; any value other than 1
		// selects s15Panel. Only those two panels change, so a J60, S61 or R01 panel made visible
		// by onCreate stays visible.
		this.panelMode = panelStyle;
		if (panelMode == 1) {
			m16Panel.setVisibility(View.VISIBLE);
			s15Panel.setVisibility(View.GONE);
		} else {
			s15Panel.setVisibility(View.VISIBLE);
			m16Panel.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hidden on every resume as well as at creation, so the panel is gone each time the screen
		// returns to the front.
		setTemperaturePanel.setVisibility(View.GONE);

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds and shows a password dialog for one command, unless passwordDialog is already set, in
	 * which case the call is ignored. The OK handler keeps cmd from this call, checks the parent's
	 * network state, sends the matching request, shows a wait view and finally stores
	 * pendingCommand. passwordDialog is nulled on cancel and after a send, so each new dialog is
	 * built from scratch with its own input field.
	 */
	private void showPasswordDialog(int cmd) {
		if (passwordDialog == null) {
			// Sizes are written in dp and scaled by dm.density. At density 2.0, the 240 dp width
			// becomes 480 px and the 32 dp side margins become 64 px.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout layout = new LinearLayout(ControlActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The title and the input share this one params object; the divider icon and any
			// warning text use default params.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (240 * dm.density), ViewGroup.LayoutParams.FILL_PARENT);
			lp.setMargins((int) (32 * dm.density), (int) (16 * dm.density), (int) (32 * dm.density), (int) (16 * dm.density));
			TextView titleText = new TextView(ControlActivity.this);
			titleText.setText("请输入车控密码");
			titleText.setGravity(Gravity.CENTER);
			titleText.setTextSize(19);
			titleText.setTextColor(Color.WHITE);
			// Views are stacked top to bottom in the order they are added: title, divider,
			// optional warning, input, then the OK button.
			layout.addView(titleText, lp);
			ImageView icon = new ImageView(ControlActivity.this);
			icon.setBackgroundResource(R.drawable.pop_bg2_line);
			layout.addView(icon);
			// Only unlock and trunk add a red warning line telling the user to be near the vehicle
			// first. Other commands show only the title, divider, input and button.
			if (cmd == cmdUnlockDoor) {
				TextView warningText = new TextView(ControlActivity.this);
				warningText.setText("*确保您在车辆周围再解锁");
				warningText.setGravity(Gravity.CENTER);
				warningText.setTextSize(12);
				warningText.setTextColor(Color.RED);
				layout.addView(warningText);
			}else if(cmd == cmdOpenTrunk){
				TextView warningText = new TextView(ControlActivity.this);
				warningText.setText("*确保您在车辆周围再开启后备箱");
				warningText.setGravity(Gravity.CENTER);
				warningText.setTextSize(12);
				warningText.setTextColor(Color.RED);
				layout.addView(warningText);
			}
			passwordInput = new EditText(ControlActivity.this);
			// Masks the typed characters on screen; getText() still returns the plain text that is
			// sent.
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
			layout.addView(passwordInput, lp);
			Button ok = new Button(ControlActivity.this);
			ok.setBackgroundResource(R.drawable.button_long);
			ok.setText("确定");
			ok.setTextSize(22);
			ok.setTextColor(Color.WHITE);
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only an empty field is rejected. A password made of spaces passes and is
					// sent as typed.
					if (passwordInput.getText().toString().length() == 0) {
						
						showToast("请输入车控密码！");
					} else {
						// Only the check for the current model is evaluated, because vehicleModel
						// matches at most one name. If that parent's network check returns
						// false, the click aborts: the dialog stays open, nothing is sent and
						// pendingCommand keeps its old value.
						if( (MainActivity.vehicleModel.equals("S15") && !(((S15MainActivity) getParent()).isNetworkConnected())) ||
							(MainActivity.vehicleModel.equals("M16") && !(((M16MainActivity) getParent()).isNetworkConnected())) ||
							(MainActivity.vehicleModel.equals("M1AEV") && !(((M1AEVMainActivity) getParent()).isNetworkConnected())) ||
							(MainActivity.vehicleModel.equals("J60") && !(((J60MainActivity) getParent()).isNetworkConnected())) ||
							(MainActivity.vehicleModel.equals("S61") && !(((S61MainActivity)getParent()).isNetworkAvailable())) ||
							(MainActivity.vehicleModel.equals("R01") && !(((R01MainActivity) getParent()).isNetworkConnected()))) {
							// 网络不可用时提示并中止
							
							showToast("请开启网络后再试");
							return;
						}
						// The request below sends the text typed now, not controlPassword. This
						// copy matters only to the remind-confirm sends in onCreate.
						if (!commandAccepted) {
							controlPassword = passwordInput.getText().toString();
						}
						String waitMessage = null;

						// A cmd with no case here, such as cmdStartupOne, cmdSpare14 or cmdSpare15,
						// sends no request. waitMessage then stays null and the plain wait view is
						// shown below.
						switch (cmd) {
						case cmdUnlockDoor:
							waitMessage = "车门解锁中...";
							// Lock and unlock both use controlDoor and differ only in the third
							// argument: "011" here and "010" for lock. Every request gets a fresh
							// random UUID string.
							doorRequestId = RequestManager.getInstance().controlDoor(responseListener, UUID.randomUUID().toString(), "011", passwordInput.getText().toString());
							LogUtil.log("------用户点击--车门解锁...------");
							break;
						case cmdLockDoor:
							waitMessage = "车门上锁中...";
							doorRequestId = RequestManager.getInstance().controlDoor(responseListener, UUID.randomUUID().toString(), "010", passwordInput.getText().toString());
							LogUtil.log("------用户点击--车门上锁...------");
							break;
						case cmdOpenTrunk:
							waitMessage = "后备箱开启中...";
							// The trunk request takes no code argument, only the UUID and the
							// password.
							trunkRequestId = RequestManager.getInstance().openTrunk(responseListener, UUID.randomUUID().toString(), passwordInput.getText().toString());
							LogUtil.log("------用户点击--后备箱开启...------");
							break;
						case cmdAirOnS15:
							waitMessage = "空调开启中...";
						    // Same arguments as the remind confirm in onCreate, except that the
						    // password comes from the field instead of controlPassword.
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "010", null, passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调开启...------");
							break;
						case cmdCarSearch:
							waitMessage = "远程寻车中...";
						    searchRequestId = RequestManager.getInstance().searchCar(responseListener, UUID.randomUUID().toString(), passwordInput.getText().toString());
							LogUtil.log("------用户点击--远程寻车...------");
							break;
						case cmdOpenSunroof:
							waitMessage = "天窗开启中...";
							// Sunroof and window requests follow the door pattern with "010" for
							// opening and "011" for closing.
							sunroofRequestId = RequestManager.getInstance().controlSunroof(responseListener, UUID.randomUUID().toString(), "010", passwordInput.getText().toString());
							LogUtil.log("------用户点击--天窗开启...------");
							break;
						case cmdCloseSunroof:
							waitMessage = "天窗关闭中...";
							sunroofRequestId = RequestManager.getInstance().controlSunroof(responseListener, UUID.randomUUID().toString(), "011", passwordInput.getText().toString());
							LogUtil.log("------用户点击--天窗关闭...------");
							break;
						case cmdOpenWindow:
							waitMessage = "车窗开启中...";
							windowRequestId = RequestManager.getInstance().controlWindow(responseListener, UUID.randomUUID().toString(), "010", passwordInput.getText().toString());
							LogUtil.log("------用户点击--车窗开启...------");
							break;
						case cmdCloseWindow:
							waitMessage = "车窗关闭中...";
							windowRequestId = RequestManager.getInstance().controlWindow(responseListener, UUID.randomUUID().toString(), "011", passwordInput.getText().toString());
							LogUtil.log("------用户点击--车窗关闭...------");
							break;

						case cmdCoolAc:
							waitMessage = "空调制冷开启中...";
						    // The AC variants differ in the third argument: "012" cool, "013" hot,
						    // "014" auto and "015" defrost. Off sends "011" together with "00",
						    // the only non-null fourth argument among them.
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "012", null, passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调制冷开启...------");
							break;
						case cmdHotAc:
							waitMessage = "空调制热开启中...";
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "013", null, passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调制热开启...------");
							break;
						case cmdAutoAc:
							waitMessage = "空调自动开启中...";
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "014", null, passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调自动开启...------");
							break;
						case cmdAcOff:
							waitMessage = "空调关闭中...";
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "011", "00", passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调关闭...------");
							break;
						case cmdDefrost:
							waitMessage = "空调除霜中...";
						    acRequestId = RequestManager.getInstance().controlAirConditioner(responseListener, UUID.randomUUID().toString(), "015", null, passwordInput.getText().toString());
							LogUtil.log("------用户点击--空调除霜...------");
							break;
						}
						
						// A non-null waitMessage goes to each parent's message variant of its wait
						// view. The method names differ by parent class, so each call needs its
						// own cast.
						if (waitMessage != null) {
							// 根据车型显示等待对话框
							if (MainActivity.vehicleModel.equals("S15")) {
								((S15MainActivity)getParent()).showWaitWithMessage(1, waitMessage);
							} else if (MainActivity.vehicleModel.equals("M16")) {
								((M16MainActivity)getParent()).showWait(1, waitMessage);
							} else if (MainActivity.vehicleModel.equals("M1AEV")) {
								((M1AEVMainActivity)getParent()).showWaitWithMessage(1, waitMessage);
							} else if (MainActivity.vehicleModel.equals("J60")) {
								((J60MainActivity)getParent()).showWaitWithMessage(1, waitMessage);
							} else if (MainActivity.vehicleModel.equals("S61")) {
								((S61MainActivity)getParent()).showWaitingMessage(1, waitMessage);
							} else if (MainActivity.vehicleModel.equals("R01")) {
								((R01MainActivity)getParent()).showWaitMessage(1, waitMessage);
							}
						} else {
							// 根据车型显示等待对话框
							if (MainActivity.vehicleModel.equals("S15")) {
								((S15MainActivity)getParent()).showWait(1);
							} else if (MainActivity.vehicleModel.equals("M16")) {
								((M16MainActivity)getParent()).showWait(1);
							} else if (MainActivity.vehicleModel.equals("M1AEV")) {
								((M1AEVMainActivity)getParent()).showWait(1);
							} else if (MainActivity.vehicleModel.equals("J60")) {
								((J60MainActivity)getParent()).showWait(1);
							} else if (MainActivity.vehicleModel.equals("S61")) {
								((S61MainActivity)getParent()).showWaiting(1);
							} else if (MainActivity.vehicleModel.equals("R01")) {
								((R01MainActivity)getParent()).showWaitOverlay(1);
							}
						}
						// The dialog is closed only after the request and the wait view, and
						// pendingCommand is set last. cancel() also invokes the OnCancelListener
						// registered below, which sets passwordDialog to null a second time.
						passwordDialog.cancel();
						passwordDialog = null;
						// By the time a reply is handled through resultHandler, this line has run,
						// so case 1 and case 2 see the command just sent.
						pendingCommand = cmd;
					}
				}
			});

			// Same press feedback as the panel buttons; returning false lets the click listener
			// run.
			ok.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.button_long_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.drawable.button_long);
					}
					return false;
				}

			});
			// The OK button is 240 by 49 dp with the same margins as the input, for example 480 by
			// 98 px at density 2.0.
			LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams((int) (240 * dm.density), (int) (49 * dm.density));
			bLp.setMargins((int) (32 * dm.density), (int) (16 * dm.density), (int) (32 * dm.density), (int) (16 * dm.density));

			layout.addView(ok, bLp);
			// setCanceledOnTouchOutside(true) makes a tap outside cancel the dialog. That reaches
			// the cancel listener and clears passwordDialog, so the next button tap can build a
			// fresh dialog.
			passwordDialog = new AlertDialog.Builder(this).create();
			// Zero view spacing lets the custom layout fill the dialog window without extra
			// padding.
			passwordDialog.setView(layout, 0, 0, 0, 0);
			passwordDialog.setCanceledOnTouchOutside(true);
			passwordDialog.show();
			// Registered after show(). The Back key and outside taps both cancel the dialog and
			// clear the field; the OK path clears the field itself.
			passwordDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					passwordDialog = null;
				}
			});
		}
	}
	// 显示提示信息
	private void showToast(String message) {
		// toastHelper is created in onCreate, so this must not be called before onCreate has run.
		toastHelper.showToast(message);
	}

	// 恢复控制状态的辅助方法
	private void resetControlState() {
		// Called after the server accepts a command. It asks the parent matching vehicleModel to
		// start or re-enable its control polling, under a method name that differs per parent. It
		// then clears emptyResultCount and lastAcStatus so the new poll cycle counts from zero.
		if (MainActivity.vehicleModel.equals("S15")) {
			((S15MainActivity)getParent()).enableControlPolling();
		} else if (MainActivity.vehicleModel.equals("M16")) {
			((M16MainActivity)getParent()).startControlPolling();
		} else if (MainActivity.vehicleModel.equals("M1AEV")) {
			((M1AEVMainActivity)getParent()).activateControl();
		} else if (MainActivity.vehicleModel.equals("J60")) {
			((J60MainActivity)getParent()).enableControlPolling();
		} else if (MainActivity.vehicleModel.equals("S61")) {
			((S61MainActivity)getParent()).startControlPolling();
		} else if (MainActivity.vehicleModel.equals("R01")) {
			((R01MainActivity)getParent()).startControlPolling();
		}
		// The counter is reset here rather than in stopControlPolling. A count left by an earlier
		// cycle that ended on a real result is therefore cleared only when the next accepted
		// command starts polling.
		emptyResultCount = 0;
		lastAcStatus = "";
	}

	// 停止父Activity控制轮询的辅助方法
	private void stopControlPolling() {
		// Stops or disables the parent's control polling. It is the counterpart of
		// resetControlState and is called whenever a poll result ends the wait.
		if (MainActivity.vehicleModel.equals("S15")) {
			((S15MainActivity)getParent()).disableControlPolling();
		} else if (MainActivity.vehicleModel.equals("M16")) {
			((M16MainActivity)getParent()).stopControlPolling();
		} else if (MainActivity.vehicleModel.equals("M1AEV")) {
			((M1AEVMainActivity)getParent()).deactivateControl();
		} else if (MainActivity.vehicleModel.equals("J60")) {
			((J60MainActivity)getParent()).disableControlPolling();
		} else if (MainActivity.vehicleModel.equals("S61")) {
			((S61MainActivity)getParent()).stopControlPolling();
		} else if (MainActivity.vehicleModel.equals("R01")) {
			((R01MainActivity)getParent()).stopControlPolling();
		}
	}

	/**
	 * Handles the first reply of every request sent here, whatever its requestId. A null or empty
	 * body posts -1. Otherwise the bytes are decoded with the platform default charset, parsed
	 * with Gson into commonResult, and 1 is posted. No views are touched here; all UI work happens
	 * in resultHandler.
	 */
	ResponseCallback responseListener = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int code, final byte[] data) {
			super.onResponse(requestId, code, data);
			if (data == null || data.length == 0) {
				// No parsing happens on this path, so commonResult keeps the value of an earlier
				// reply.
				resultHandler.sendEmptyMessage(-1);
			} else {
				Gson gson = new Gson();
				commonResult = gson.fromJson(new String(data), ResCommon.class);
				// Posted only after the assignment above, so case 1 reads this reply's values and
				// not the previous one's.
				resultHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * activity, normally the main thread, so this work runs there. Message 1 carries the parsed
	 * first reply, 2 a poll result in vehicleControlPoll and -1 an empty reply; other values are
	 * ignored.
	 */
	public Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// getResultCode() must be non-null. A "0200" reply does not end the wait: it
				// clears acRunning, sets commandAccepted, which nothing in this class resets, and
				// starts polling. The wait view stays up until a poll result, the empty-poll limit
				// or message -1 closes it.
				if (commonResult.getResultCode().equals("0200")) {
					// 指令已被服务器接受
					acRunning = false;
					commandAccepted = true;
					
					// 恢复控制状态
					resetControlState();
				} else {
					// On rejection the parent's wait view is hidden, and the WaitActivity one too
					// when appContext is set. Cases 2 and -1 hide only one of the two, chosen by
					// appContext.
					if (MainActivity.vehicleModel.equals("S15")) {
						((S15MainActivity)getParent()).hideWait(1);
					} else if (MainActivity.vehicleModel.equals("M16")) {
						((M16MainActivity)getParent()).hideWait(1);
					} else if (MainActivity.vehicleModel.equals("M1AEV")) {
						((M1AEVMainActivity)getParent()).hideWait(1);
					} else if (MainActivity.vehicleModel.equals("J60")) {
						((J60MainActivity)getParent()).hideWait(1);
					} else if (MainActivity.vehicleModel.equals("S61")) {
						((S61MainActivity)getParent()).hideWaiting(1);
					} else if (MainActivity.vehicleModel.equals("R01")) {
						((R01MainActivity)getParent()).hideWaitOverlay(1);
					}
					// Whenever appContext is non-null it must be a WaitActivity, because it is
					// cast without a check here and in the cases below.
					if (MainActivity.appContext != null) {
						((WaitActivity) MainActivity.appContext).hideWait();
					}
				
					// 显示错误信息
					if (commonResult.getResultCode().equals("0204")) {
						
						// Result codes map to toasts: "0204" wrong control password, "0402"
						// identity check failed and "0406" login expired. Any code not listed
						// gives the generic send-failure message.
						showToast("车控密码错误！");
					} else if (commonResult.getResultCode().equals("0402")) {
						
						showToast("用户身份验证错误！");
					} else if ((pendingCommand == cmdAirOnS15 || pendingCommand == cmdAcOff || pendingCommand == cmdCoolAc || pendingCommand == cmdHotAc || pendingCommand == cmdAutoAc || pendingCommand == cmdDefrost) && commonResult.getResultCode().equals("0705")) {
						
						// "0705" yields the AC-already-off message only when pendingCommand is one
						// of the six AC codes. With any other pending command it falls through to
						// the generic failure toast.
						showToast("空调已关闭！");
					} else if (commonResult.getResultCode().equals("0406")) {
						
						showToast("账号登陆失效，请重新登录！");
						// The login screen is started from the parent and the parent is then
						// finished, so the user lands on login with the control host closed.
						Intent intent = new Intent();
						intent.setClass(getParent(), LoginActivity.class);
						getParent().startActivity(intent);
						getParent().finish();
					} else {
						showToast("指令下发失败！");
					}
				}
				break;
			case 2:
				// A poll whose resultCode is not "0200" is ignored: nothing is hidden, no toast
				// shows and this class does not stop polling.
				if (vehicleControlPoll.getResultCode().equals("0200")) {
					// A poll with all six flags null counts as empty. getInsResult() must be
					// non-null here.
					if (vehicleControlPoll.getInsResult().getAirOpenFlag() == null && vehicleControlPoll.getInsResult().getLockDoorFlag() == null && vehicleControlPoll.getInsResult().getOpenTrunkFlag() == null && vehicleControlPoll.getInsResult().getLockWindowFlag() == null && vehicleControlPoll.getInsResult().getLockSunroofFlag() == null && vehicleControlPoll.getInsResult().getCarSearchFlag() == null) {
						emptyResultCount++;
						// Once empty polls since the last reset exceed maxRetries, the wait ends.
						// With maxRetries 5, for example, the sixth empty poll resets the counter,
						// hides the wait view, shows a server-failure toast and stops polling.
						// Before that, each empty poll only increments the counter; non-empty
						// polls do not reset it.
						if (emptyResultCount > MainActivity.maxRetries) {
							LogUtil.recordFileDelete("MainActivity.controlsum=" + MainActivity.maxRetries);
							emptyResultCount = 0;
							// With appContext null, the parent's wait view is hidden only if it is
							// showing, but the toast shows regardless. With appContext set, both
							// the hide and the toast depend on WaitActivity's wait view showing.
							if(MainActivity.appContext == null){
								if(MainActivity.vehicleModel.equals("S15") && ((S15MainActivity)getParent()).isWaitShowing()){
									((S15MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M16") && ((M16MainActivity)getParent()).isWaiting()){
									((M16MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M1AEV") && ((M1AEVMainActivity)getParent()).isWaitShowing()){
									((M1AEVMainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M1AEV") && ((M1AEVMainActivity)getParent()).isWaitShowing()){
									((M1AEVMainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("J60") && ((J60MainActivity)getParent()).isWaiting()){
									((J60MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("S61") && ((S61MainActivity)getParent()).isWaiting()){
									((S61MainActivity)getParent()).hideWaiting(1);
								}else if(MainActivity.vehicleModel.equals("R01") && ((R01MainActivity)getParent()).isWaitShowing()){
									((R01MainActivity)getParent()).hideWaitOverlay(1);
								}
								showToast("服务器处理失败！");
								LogUtil.recordFileDelete("airOpenFlag与carDoorFlag与lockDoorFlag与lockWindowFlag与lockSunroofFlag为空");
							}else{
								if(((WaitActivity) MainActivity.appContext).isWaitShowing()){
									((WaitActivity) MainActivity.appContext).hideWait();
									((WaitActivity) MainActivity.appContext).showToast("服务器处理失败！");
								}
							}
							// 停止父Activity控制轮询
							stopControlPolling();
						}
					} else {
						// lastAcStatus takes the AC flag, which is null when only another flag is
						// set. The AC branch runs only when that flag is present and
						// pendingCommand is an AC code. Every other non-empty poll takes the else
						// branch, which hides the wait view and stops polling.
						lastAcStatus = vehicleControlPoll.getInsResult().getAirOpenFlag();
						
						// If the parent's wait view is not showing, the early returns below leave
						// polling running and the counters unchanged. This check uses the parent's
						// view even when appContext is set.
						if (lastAcStatus != null && (pendingCommand == cmdAirOnS15 || pendingCommand == cmdCoolAc || pendingCommand == cmdHotAc || pendingCommand == cmdAutoAc || pendingCommand == cmdAcOff || pendingCommand == cmdDefrost)) {
							// 检查当前显示的是哪个wait窗口，只关闭对应的窗口
							if (MainActivity.vehicleModel.equals("S15") && !((S15MainActivity)getParent()).isWaitShowing()) {
								// 如果当前不是显示S15的wait窗口，则不处理此次控制结果
								return;
							} else if (MainActivity.vehicleModel.equals("M16") && !((M16MainActivity)getParent()).isWaiting()) {
								// 如果当前不是显示M16的wait窗口，则不处理此次控制结果
								return;
							} else if (MainActivity.vehicleModel.equals("M1AEV") && !((M1AEVMainActivity)getParent()).isWaitShowing()) {
								// 如果当前不是显示M1AEV的wait窗口，则不处理此次控制结果
								return;
							} else if (MainActivity.vehicleModel.equals("J60") && !((J60MainActivity)getParent()).isWaiting()) {
								// 如果当前不是显示J60的wait窗口，则不处理此次控制结果
								return;
							} else if (MainActivity.vehicleModel.equals("S61") && !((S61MainActivity)getParent()).isWaiting()) {
								// 如果当前不是显示S61的wait窗口，则不处理此次控制结果
								return;
							} else if (MainActivity.vehicleModel.equals("R01") && !((R01MainActivity)getParent()).isWaitShowing()) {
								// 如果当前不是显示R01的wait窗口，则不处理此次控制结果
								return;
							}
							
							// 空调指令的状态更新
							if(MainActivity.appContext == null){
								// Exactly one wait view is hidden: the parent's when appContext is
								// null, otherwise WaitActivity's.
								if(MainActivity.vehicleModel.equals("S15")){
									((S15MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M16")){
									((M16MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M1AEV")){
									((M1AEVMainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("J60")){
									((J60MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("S61")){
									((S61MainActivity)getParent()).hideWaiting(1);
								}else if(MainActivity.vehicleModel.equals("R01")){
									((R01MainActivity)getParent()).hideWaitOverlay(1);
								}
							}else{
								((WaitActivity) MainActivity.appContext).hideWait();
							}
							// Status mapping: "00" AC started, "01" AC off, "02" AC stopped
							// abnormally, "03" close failed, "04" already on, "FF" server failure,
							// "05" remote operation invalid, and anything else is reported as a
							// timeout. Every branch then stops polling, calls onAirControlFinished
							// on the parent and clears resultDialog. Only "00" and "04" set
							// acRunning.
							if (lastAcStatus.equals("00")) {
								// In the AC branch, the toast goes through WaitActivity when
								// appContext is set and through this activity's toastHelper
								// otherwise.
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("空调成功开启");
								}else{
									
									showToast("空调成功开启");
								}
								acRunning = true;
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								// onAirControlFinished runs after polling has been stopped, on the
								// parent class matching vehicleModel. Every status branch below
								// repeats this block.
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("01")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("空调已关闭");
								}else{
									
									showToast("空调已关闭");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("02")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("空调异常关闭");
								}else{
									
									showToast("空调异常关闭");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("03")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("空调关闭失败");
								}else{
									
									showToast("空调关闭失败");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("04")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("空调已开启");
								}else{
									
									showToast("空调已开启");
								}
								// "04" is handled like "00": acRunning is set, polling stops and
								// the parent is told the AC control finished.
								acRunning = true;
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("FF")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("服务器处理失败");
								}else{
									
									showToast("服务器处理失败");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else if (lastAcStatus.equals("05")) {
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("远程操作无效");
								}else{
									
									showToast("远程操作无效");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							} else {
								// Any status not listed above, such as "06", is reported as a
								// timeout and otherwise handled like the others: polling stops and
								// the parent is told the AC control finished.
								if(MainActivity.appContext != null){
									((WaitActivity) MainActivity.appContext).showToast("操作超时");
								}else{
									
									showToast("操作超时");
								}
								
								// 停止父Activity控制轮询
								stopControlPolling();
								
								if (MainActivity.vehicleModel.equals("S15")) {
									((S15MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M16")) {
									((M16MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("M1AEV")) {
									((M1AEVMainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("J60")) {
									((J60MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("S61")) {
									((S61MainActivity)getParent()).onAirControlFinished();
								} else if (MainActivity.vehicleModel.equals("R01")) {
									((R01MainActivity)getParent()).onAirControlFinished();
								}
								if (resultDialog != null) {
									resultDialog.cancel();
									resultDialog = null;
								}
							}
						} else {
							// 非空调指令的状态更新
						if(MainActivity.appContext == null){
								// Non-AC results, including an AC flag that arrives while a non-AC
								// command is pending, hide exactly one wait view and stop polling
								// before the flag checks below.
								if(MainActivity.vehicleModel.equals("S15")){
									((S15MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M16")){
									((M16MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("M1AEV")){
									((M1AEVMainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("J60")){
									((J60MainActivity)getParent()).hideWait(1);
								}else if(MainActivity.vehicleModel.equals("S61")){
									((S61MainActivity)getParent()).hideWaiting(1);
								}else if(MainActivity.vehicleModel.equals("R01")){
									((R01MainActivity)getParent()).hideWaitOverlay(1);
								}
							}else{
								((WaitActivity) MainActivity.appContext).hideWait();
							}
							
							// Polling stops before any toast, so each non-AC outcome below is
							// reported from a single poll.
							stopControlPolling();
						}
						
						// These checks run for every non-empty poll that did not return early, the
						// AC branch included. Each one reports only when pendingCommand is in its
						// own group, and no code belongs to two groups, so at most one of them
						// shows a toast per poll.
						String result = vehicleControlPoll.getInsResult().getLockDoorFlag();
						
						if (result != null) {
							if (pendingCommand == cmdUnlockDoor || pendingCommand == cmdLockDoor) {
								// The flag reports the outcome rather than the request: "00" lock
								// succeeded, "01" unlock succeeded, "02" lock failed and "03"
								// unlock failed, whichever of the two door commands was pending.
								if (result.equals("00")) {
									
									showToast("车门上锁成功");
								} else if (result.equals("01")) {
									
									showToast("车门解锁成功");
								} else if (result.equals("02")) {
									
									showToast("车门上锁失败");
								} else if (result.equals("03")) {
									
									showToast("车门解锁失败");
								} else {
									
									showToast("指令执行失败");
								}
							}
						}
						result = vehicleControlPoll.getInsResult().getOpenTrunkFlag();
						if (result != null) {
							if (pendingCommand == cmdOpenTrunk) {
								// "00" means the trunk opened and "01" that opening failed; any
								// other value gives the generic execution-failure toast.
								if (result.equals("00")) {
									
									showToast("后备箱成功开启");
								} else if (result.equals("01")) {
									
									showToast("后备箱开启失败");
								} else {
									
									showToast("指令执行失败");
								}
							}
						}
						result = vehicleControlPoll.getInsResult().getLockWindowFlag();
						if (result != null) {
							if (pendingCommand == cmdOpenWindow || pendingCommand == cmdCloseWindow) {
								// Window codes mirror the door ones: "00" closed, "01" opened,
								// "02" close failed and "03" open failed.
								if (result.equals("00")) {
									
									showToast("车窗关闭成功");
								} else if (result.equals("01")) {
									
									showToast("车窗开启成功");
								} else if (result.equals("02")) {
									
									showToast("车窗关闭失败");
								} else if (result.equals("03")) {
									
									showToast("车窗开启失败");
								} else {
									
									showToast("指令执行失败");
								}
							}
						}
						result = vehicleControlPoll.getInsResult().getLockSunroofFlag();
						if (result != null) {
							if (pendingCommand == cmdOpenSunroof || pendingCommand == cmdCloseSunroof) {
								// Sunroof codes run the other way from windows: "00" opened, "01"
								// closed, "02" open failed and "03" close failed.
								if (result.equals("00")) {
									
									showToast("天窗开启成功");
								} else if (result.equals("01")) {
									
									showToast("天窗关闭成功");
								} else if (result.equals("02")) {
									
									showToast("天窗开启失败");
								} else if (result.equals("03")) {
									
									showToast("天窗关闭失败");
								} else {
									
									showToast("指令执行失败");
								}
							}
						}
						result = vehicleControlPoll.getInsResult().getCarSearchFlag();
						// The pending command is checked before the flag. With a search pending, a
						// null flag gives the server-failure toast; that happens when another flag
						// made the poll non-empty.
						if (pendingCommand == cmdCarSearch) {
							if (result != null) {
								if(result.equals("00")){
									
									showToast("远程寻车成功");
								}else if(result.equals("01")){
									
									showToast("远程寻车失败");
								}else{
									
									showToast("指令执行失败");
								}
							} else {
								
								// A pending search with no search flag is reported as a server
								// failure, not as a timeout.
								showToast("服务器处理失败！");
							}
						}
					
					}
				}
				break;
			case -1:
				// An empty reply hides exactly one wait view, chosen by appContext, and shows the
				// send-failure toast. Polling is not started and pendingCommand keeps its value.
				if(MainActivity.appContext == null){
					if(MainActivity.vehicleModel.equals("S15")){
						((S15MainActivity)getParent()).hideWait(1);
					}else if(MainActivity.vehicleModel.equals("M16")){
						((M16MainActivity)getParent()).hideWait(1);
					}else if(MainActivity.vehicleModel.equals("M1AEV")){
						((M1AEVMainActivity)getParent()).hideWait(1);
					}else if(MainActivity.vehicleModel.equals("J60")){
						((J60MainActivity)getParent()).hideWait(1);
					}else if(MainActivity.vehicleModel.equals("S61")){
						((S61MainActivity)getParent()).hideWaiting(1);
					}else if(MainActivity.vehicleModel.equals("R01")){
						((R01MainActivity)getParent()).hideWaitOverlay(1);
					}
					showToast("指令下发失败！");
				}else{
					((WaitActivity) MainActivity.appContext).hideWait();
					((WaitActivity) MainActivity.appContext).showToast("指令下发失败！");
				}
				break;
			default:
				break;
			}
		}
	};
	
}
