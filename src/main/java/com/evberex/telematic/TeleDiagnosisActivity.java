/*
 * Runs a remote vehicle health diagnosis from inside a parent activity and shows the returned
 * score. The control button either starts a scan or cancels the running one. A scan spins an arc
 * driven by a Timer that posts to angleHandler, and sends a request through RequestManager.
 * responseListener parses the reply and posts to resultHandler, which stops the animation, hides
 * the parent's wait overlay and colours the score. A detail list sits in a popup kept below the
 * screen by its top margin, and SlideTask moves it up or down in small steps.
 * MainActivity.vehicleModel picks the parent type, and every cast of getParent() must agree with
 * it.
 */
package com.evberex.telematic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.evberex.telematic.bean.diagnosis.DiagnosisObj;
import com.evberex.telematic.bean.diagnosis.DiagnosisResponse;
import com.evberex.telematic.function.ArcProgressBar;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TeleDiagnosisActivity extends Activity {
	
	private DiagnosisListRelativeLayout  diagnosisList;
	
	/**
	 * Id returned by the latest diagnosis request; only a reply carrying this id is shown, and -1
	 * is stored when no reply is wanted any more.
	 */
	private int requestId = -1; // 诊断应答id
	/**
	 * Last parsed reply, shared by the result display, stopScanning's check for the info arrow and
	 * the popup list; it stays null until a reply with a matching id arrives.
	 */
	private DiagnosisResponse diagnosisResponse = null;
	private TextView timeText;
	private RelativeLayout resultLayout;
	private TextView scoreText;
	private RelativeLayout runLayout;
	private RelativeLayout cellProgressLayout;
	private LinearLayout showInfoLayout;
	private ImageView showInfoIcon;
	private Button controlButton;
	
	private LinearLayout popupLayout;
	private RelativeLayout popupContainer;
	
	private final int progressStep = 5;
	/**
	 * Non-null exactly while a scan animation runs; the control button uses this to choose between
	 * cancelling and starting.
	 */
	private Timer scanTimer = null;
	private TimerTask scanTimerTask = null;
	
	private ArcProgressBar arcProgressBar = null;
	/**
	 * Current arc angle in degrees, kept in (0, 360] by angleHandler.
	 */
	private float arcAngle = 0.0f;
	
	
	/**
	 * Display height in pixels; it is both the popup's hidden top margin and the total slide
	 * distance.
	 */
	private int screenHeight = 0;
	/**
	 * The slide is split into this many steps of stepDelayMs each, so one slide takes about 32 × 8
	 * = 256 ms plus drawing time.
	 */
	private int stepCount = 32;
	private int stepDelayMs = 8;
	private ToastDialogHelper toaster;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telediagnosis);
		
		toaster = new ToastDialogHelper(this);
		
		//获取显示设备的大小
		 DisplayMetrics metrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		 screenHeight = metrics.heightPixels;
		 
		timeText = (TextView) findViewById(R.id.tv_time);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
		scoreText = (TextView) findViewById(R.id.tv_result);
		runLayout = (RelativeLayout) findViewById(R.id.rl_run);
		cellProgressLayout = (RelativeLayout) findViewById(R.id.rl_cellProgress);
		showInfoLayout = (LinearLayout) findViewById(R.id.ll_showinfor);
		showInfoIcon = (ImageView) findViewById(R.id.iv_showinfor);
	 	controlButton = (Button) findViewById(R.id.btn_control);
	 	popupLayout = (LinearLayout) findViewById(R.id.ll_popup);
	 	popupContainer = (RelativeLayout) findViewById(R.id.rv_popup);
	 	
	 	arcProgressBar = new ArcProgressBar(this);
	 	cellProgressLayout.addView(
	 			arcProgressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	 	// Takes its size from the container's layout params, so the arc bounds follow the sizes
	 	// set for rl_cellProgress.
	 	arcProgressBar.setArcBounds(0, 0, cellProgressLayout.getLayoutParams().width, cellProgressLayout.getLayoutParams().height);
	 	arcProgressBar.addSegment(false, R.drawable.diagnosis_round2_top);
	 	arcProgressBar.addSegment(true, R.drawable.diagnosis_round2_top_pop);
	 	arcProgressBar.setProgress(100);
	 	
	 	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams(); 
	 	// Pushing the popup down by the full screen height hides it below the visible area until
	 	// SlideTask raises it.
	 	params.topMargin = screenHeight;
	 	popupLayout.setLayoutParams(params); 
	 	
	 	// Hidden until stopScanning finds a reply with a score above zero, so the list is never
	 	// opened without data.
	 	showInfoLayout.setVisibility(View.INVISIBLE);
	 	showInfoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				diagnosisList.setData(diagnosisResponse.getDiagnosisObj());
				// A negative step moves the popup up. For example, with a height of 1920 the step
				// is -60 and 32 steps reach margin 0; with 1900 the integer step is -59, so the
				// margin stops at 12.
				new SlideTask().execute(-screenHeight / stepCount);
			}
		});
	 	
	 	showInfoLayout.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showInfoIcon.setBackgroundResource(R.drawable.arrow_up_press);
        		}else if(event.getAction() == MotionEvent.ACTION_UP){
        			showInfoIcon.setBackgroundResource(R.drawable.arrow_up);
        		}
				// Returning false leaves the event unconsumed, so the click listener above still
				// runs after the pressed-state image swap.
				return false;
			} 
		}); 
	 	
	 	controlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A non-null scanTimer means a scan is running, so this press cancels it instead
				// of starting a new one, and its reply is no longer awaited.
				if(scanTimer != null){
					stopScanning();
					requestId = -1;
				}else{
	             	
	             	 // vehicleModel decides which parent type getParent() is cast to, and the cast
	             	 // must match. The network check returning false leads to the "turn on the
	             	 // network and try again" toast and no request.
	             	 if((MainActivity.vehicleModel.equals("S15")&&((S15MainActivity) getParent()).isNetworkConnected())
	 				                                           	   ||((MainActivity.vehicleModel.equals("M16"))&&((M16MainActivity) getParent()).isNetworkConnected())
	 				                                           	   ||((MainActivity.vehicleModel.equals("M1AEV"))&&((M1AEVMainActivity) getParent()).isNetworkConnected())
	 				                                           	   ||((MainActivity.vehicleModel.equals("J60"))&&((J60MainActivity) getParent()).isNetworkConnected())
	 				                                           	    ||((MainActivity.vehicleModel.equals("S61"))&&((S61MainActivity)getParent()).isNetworkAvailable())
	 				                                           	     ||((MainActivity.vehicleModel.equals("R01"))&&((R01MainActivity) getParent()).isNetworkConnected())){
	 		             	 
	 		             	startScanning();
	 						// 执行诊断请求
	 						requestId = RequestManager.getInstance().requestDiagnosis(responseListener, UUID.randomUUID().toString());
	 					}else{
	 						showToast("请开启网络后再试");
	 					}
				}
				
			}
		});
	 	
	 	controlButton.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					controlButton.setBackgroundResource(R.drawable.button_diagnosis_press);
        		}else if(event.getAction() == MotionEvent.ACTION_UP){
        			controlButton.setBackgroundResource(R.drawable.button_diagnosis);
        		}
				return false;
			} 
		}); 
	 	
	 	diagnosisList = new DiagnosisListRelativeLayout(TeleDiagnosisActivity.this, new DiagnosisListRelativeLayout.OnBackClickListener() {
			public void onBackClick() {
				new SlideTask().execute(screenHeight / stepCount);
			}
		});
		popupContainer.addView(diagnosisList);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	 Handler angleHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				arcAngle+=2.0f;
				if(arcAngle > 360)arcAngle -= 360;
				arcProgressBar.setAngle(arcAngle);
			}
		}
	 };
	
	ResponseCallback responseListener = new ResponseCallback() {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onResponse(int id, int code, byte[] response) {
			// The empty-reply check comes before the id comparison, so an empty reply reaches the
			// failure branch whatever its id.
			super.onResponse(id, code, response);
			if (response == null || response.length == 0) {
				resultHandler.sendEmptyMessage(-1);
				return;
			}
			if (requestId == id) {
				Gson gson = new Gson(); 
				// 解析接口响应数据
				diagnosisResponse = gson.fromJson(new String(response), DiagnosisResponse.class);
        		Date currentDate = new Date();   
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		if (diagnosisResponse != null && diagnosisResponse.getDiagnosisObj() != null) {
        			diagnosisResponse.getDiagnosisObj().setCt(formatter.format(currentDate));
        		}
	
				// The parse runs in this callback, and only resultHandler touches views, so the
				// display work happens on the thread that owns the handler.
				resultHandler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Unlike the button path, this shows the parent's wait overlay instead of the local arc. The
	 * same resultHandler branches later hide that overlay again.
	 */
	public void startDiagnosis(){
		
		// The popup is put back below the screen first, so an open detail list is closed before a
		// new result comes in.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams(); 
	 	params.topMargin = screenHeight;
	 	popupLayout.setLayoutParams(params); 
	 	
		if ((MainActivity.vehicleModel.equals("S15")
				&&((S15MainActivity) getParent()).isNetworkConnected())
			||(MainActivity.vehicleModel.equals("M16")
				&&((M16MainActivity) getParent()).isNetworkConnected())
			||(MainActivity.vehicleModel.equals("M1AEV")
				&&((M1AEVMainActivity) getParent()).isNetworkConnected())
			||(MainActivity.vehicleModel.equals("J60")
				&&((J60MainActivity) getParent()).isNetworkConnected())
			||(MainActivity.vehicleModel.equals("S61")
				&&((S61MainActivity)getParent()).isNetworkAvailable())
			||(MainActivity.vehicleModel.equals("R01")
				&&((R01MainActivity) getParent()).isNetworkConnected())) {
			if(MainActivity.vehicleModel.equals("S15")){
				((S15MainActivity)getParent()).showWait(5);
			}else if(MainActivity.vehicleModel.equals("M16")){
				((M16MainActivity)getParent()).showWait(5);
			}else if(MainActivity.vehicleModel.equals("M1AEV")){
				((M1AEVMainActivity)getParent()).showWait(5);
		    }else if(MainActivity.vehicleModel.equals("J60")){
				((J60MainActivity)getParent()).showWait(5);
		    }else if(MainActivity.vehicleModel.equals("S61")){
				((S61MainActivity)getParent()).showWaiting(5);
		    }
			else if(MainActivity.vehicleModel.equals("R01")){
		    	((R01MainActivity)getParent()).showWaitOverlay(5);
		    }
        	// 执行诊断请求
			requestId = RequestManager.getInstance().requestDiagnosis(responseListener, UUID.randomUUID().toString());
		} else {
			showToast("请开启网络后再试");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(scanTimer != null){
			scanTimer.cancel();
			scanTimer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Slides the popup by a fixed step per tick. The background thread only sleeps and publishes,
	 * and onProgressUpdate changes the layout on the UI thread.
	 */
	private class SlideTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... values) {
			return runSteps(values);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			moveStep(values);
		}
		
		protected Void runSteps(Integer... params) {
			for (int n = 0; n < stepCount; n++) {
				// The same step value is published every time; its sign alone decides the
				// direction in moveStep.
				publishProgress(params[0]);
				try {
					Thread.sleep(stepDelayMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		protected void moveStep(Integer... params) {
			RelativeLayout.LayoutParams popupParams = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
			if (params[0] > 0) {
				// Downward moves are clamped at screenHeight and upward moves at 0, so an uneven
				// step count can never push the popup past either end.
				popupParams.topMargin = Math.min(popupParams.topMargin + params[0], screenHeight);
			} else {
				popupParams.topMargin = Math.max(popupParams.topMargin + params[0], 0);
			}
			popupLayout.setLayoutParams(popupParams);
		}
	}
	
	 Handler resultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case -1:
					// Failure path: the scan ends and the parent's wait overlay is hidden, the
					// same as on success, before the failure toast.
					stopScanning();
					if(MainActivity.vehicleModel.equals("S15")){
		    			((S15MainActivity)getParent()).hideWait(5);
		    		}else if(MainActivity.vehicleModel.equals("M16")){
		    			((M16MainActivity)getParent()).hideWait(5);
		    		}else if(MainActivity.vehicleModel.equals("M1AEV")){
		    			((M1AEVMainActivity)getParent()).hideWait(5);
					}else if(MainActivity.vehicleModel.equals("J60")){
		    			((J60MainActivity)getParent()).hideWait(5);
					}else if(MainActivity.vehicleModel.equals("S61")){
						((S61MainActivity)getParent()).hideWaiting(5);
					}
					else if(MainActivity.vehicleModel.equals("R01")){
						((R01MainActivity)getParent()).hideWaitOverlay(5);
					}
					showToast("处理失败");
					break;
				case 1:
					stopScanning();
					if(MainActivity.vehicleModel.equals("S15")){
		    			((S15MainActivity)getParent()).hideWait(5);
		    		}else if(MainActivity.vehicleModel.equals("M16")){
		    			((M16MainActivity)getParent()).hideWait(5);
		    		}else if(MainActivity.vehicleModel.equals("M1AEV")){
		    			((M1AEVMainActivity)getParent()).hideWait(5);
					}else if(MainActivity.vehicleModel.equals("J60")){
		    			((J60MainActivity)getParent()).hideWait(5);
					}else if(MainActivity.vehicleModel.equals("S61")){
						((S61MainActivity)getParent()).hideWaiting(5);
					}
					else if(MainActivity.vehicleModel.equals("R01")){
						((R01MainActivity)getParent()).hideWaitOverlay(5);
					}
					
					// A score is shown only for service type 801 with result code 0200 and a
					// non-null body; any other reply leaves the previous display unchanged.
					if (diagnosisResponse != null) {
						String serviceType = diagnosisResponse.getServiceType();
						String resultCode = diagnosisResponse.getResultCode();
						if (serviceType != null && resultCode != null
								&& "801".equals(serviceType) && "0200".equals(resultCode)) {
							DiagnosisObj carState = diagnosisResponse.getDiagnosisObj();
							if (carState != null) {
								int score = carState.getScore();

								scoreText.setText(String.valueOf(score));
								scoreText.setTextSize(100);
								// Score bands: 0 means no record and is grey, 1–59 red, 60–89
								// orange, and 90 and above green. For example, 75 falls in the
								// orange branch.
								if(score == 0) {
									timeText.setText("无诊断记录");
									scoreText.setTextColor(Color.parseColor("#353535"));
									resultLayout.setBackgroundResource(R.drawable.diagnosis_round_gray);
								} else if (score < 60) {
									timeText.setText("诊断时间  " + carState.getCt());
									scoreText.setTextColor(Color.parseColor("#ff0000"));
									resultLayout.setBackgroundResource(R.drawable.diagnosis_round_red);
								} else if (score >= 60 && score < 90) {
									timeText.setText("诊断时间  " + carState.getCt());
									scoreText.setTextColor(Color.parseColor("#ffa900"));
									resultLayout.setBackgroundResource(R.drawable.diagnosis_round_orange);
								} else if (score >= 90) {
									timeText.setText("诊断时间  " + carState.getCt());
									scoreText.setTextColor(Color.parseColor("#00e931"));
									resultLayout.setBackgroundResource(R.drawable.diagnosis_round_green);
									if(score == 100){
										// A three-digit 100 gets a smaller text size than the
										// value of 100 set above.
										scoreText.setTextSize(80);
									}
								}
								// Returning here skips the 0406 check, which only runs when no
								// score was shown.
								return;
							}
						}
						// Result code 0406 sends the user to the login screen. The parent activity
						// starts it and then finishes itself, so the whole host closes.
						if ("0406".equals(resultCode)) {
							showToast("账号登陆失效，请重新登录！");
							
							// 跳转登录界面
			            	Intent intent = new Intent();
			         		intent.setClass(getParent(), LoginActivity.class);
			         		getParent().startActivity(intent);
			         		getParent().finish();
							
						}
					}
					break;
				}
			}
		};
        
	private void showToast(String msg){
		toaster.showToast(msg);
	}
	
	private void startScanning(){
		timeText.setText("正在扫描...");
		resultLayout.setVisibility(View.GONE);
		runLayout.setVisibility(View.VISIBLE);
		showInfoLayout.setVisibility(View.INVISIBLE);
		controlButton.setText("取消诊断");
		
		// Any earlier timer is cancelled first, so only one timer ever drives the arc.
		if(scanTimer != null){
			scanTimer.cancel();
			scanTimer = null;
		}
		
		if(scanTimerTask != null){
			scanTimerTask.cancel();
			scanTimerTask = null;
		}
		
		scanTimer = new Timer();
		// TimerTask runs on the timer's own thread, so it only posts message 0 and lets
		// angleHandler change the view.
		scanTimerTask = new TimerTask() {
			public void run() {
				angleHandler.sendEmptyMessage(0);
			}
		};
		
		// Starts after 1 ms and repeats every 30 ms at 2 degrees a tick, so one full turn takes
		// 180 ticks, about 5.4 s.
		scanTimer.schedule(scanTimerTask , 1 , 30);
	}
	
	private void stopScanning(){
		timeText.setText("");
		resultLayout.setVisibility(View.VISIBLE);
		runLayout.setVisibility(View.GONE);
		// The info arrow appears only when a stored reply has a score above zero, which matches
		// the no-record case in resultHandler.
		if (diagnosisResponse != null
				&& diagnosisResponse.getDiagnosisObj() != null
				&& diagnosisResponse.getDiagnosisObj().getScore() > 0) {
			showInfoLayout.setVisibility(View.VISIBLE);
		}
		controlButton.setText("开始诊断");
		
		// Nulling scanTimer is what marks the activity as idle for the control button's next
		// press.
		if(scanTimer != null){
			scanTimer.cancel();
			scanTimer = null;
		}
		
		if(scanTimerTask != null){
			scanTimerTask.cancel();
			scanTimerTask = null;
		}
	}

}
