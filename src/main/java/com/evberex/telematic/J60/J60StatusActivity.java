/*
 * Shows a car's door, trunk and lock state as open or closed images and labels, and asks the
 * server for a fresh status on a button tap or a pull gesture. refreshStatus shows the parent's
 * wait indicator and sends a request tagged with a random UUID. responseListener parses the reply
 * and posts message 1 or -1 to handler, which updates the UI. Message 2 reads vehicleControlPoll,
 * which this class never assigns, so that field must be set before message 2 is posted. The class
 * is always run inside a J60MainActivity parent, which owns the wait indicator and the status
 * polling.
 */
package com.evberex.telematic.J60;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.MapActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.InputStream;
import java.util.UUID;

public class J60StatusActivity extends Activity {
	
	/**
	 * Passed to every showWait and hideWait call so the parent can match the hide to the show.
	 */
	private final int waitId = 6;
	/**
	 * Request code for the map screen; onActivityResult below tests resultCode, not this value.
	 */
	private final int mapRequestCode = 100;
	
	/**
	 * Every door, trunk and lock bitmap is decoded once in onCreate, so handler only swaps
	 * references when a status arrives.
	 */
	private Bitmap leftFrontDoorOpenBitmap;
	private Bitmap leftFrontDoorClosedBitmap;
	private Bitmap rightFrontDoorOpenBitmap;
	private Bitmap rightFrontDoorClosedBitmap;
	private Bitmap leftRearDoorOpenBitmap;
	private Bitmap leftRearDoorClosedBitmap;
	private Bitmap rightRearDoorOpenBitmap;
	private Bitmap rightRearDoorClosedBitmap;
	private Bitmap trunkOpenBitmap;
	
	private Bitmap trunkClosedBitmap;
	private Bitmap lockLockedBitmap;
	
	private Bitmap lockUnlockedBitmap;
	
	private ImageView leftFrontDoorImage;
	private ImageView rightFrontDoorImage;
	private ImageView leftRearDoorImage;
	private ImageView rightRearDoorImage;
	private ImageView trunkImage;
	private ImageView lockImage;
	
	private TextView leftFrontDoorText;
	private TextView rightFrontDoorText;
	private TextView leftRearDoorText;
	private TextView rightRearDoorText;
	private TextView trunkText;
	
	private ResCommon response;
	/**
	 * Public and never assigned here; message 2 in handler reads it without a null check.
	 */
	public ResVehicleControlPoll vehicleControlPoll;
	
	private ToastDialogHelper messageHelper;
	
	/**
	 * Id returned by the last status request; responses carrying any other id are dropped.
	 */
	private int requestId;
	/**
	 * Counts polls in a row whose trunk result was still null; it is reset when a request succeeds
	 * or when the retry limit is passed.
	 */
	private int retryCount;
	
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	/**
	 * One listener serves both buttons. The map screen is started with the parent as the Intent
	 * context, but the result comes back through this activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_getLocation:
				Intent intent = new Intent();
				intent.setClass(getParent(), MapActivity.class);
				startActivityForResult(intent, mapRequestCode);
				
				break;
			case R.id.btn_refresh:
				refreshStatus();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j60status);
		
		messageHelper = new ToastDialogHelper(this);
		
		Button refreshButton = (Button)findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(clickListener);
		// Returns false so the touch is not consumed and the click listener still fires; it only
		// swaps the pressed and normal backgrounds.
		refreshButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.btn_refresh_pre);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.btn_refresh);
				}
				return false;
			}
		});
		Button locationButton = (Button)findViewById(R.id.btn_getLocation);
		locationButton.setOnClickListener(clickListener);
		locationButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.button_location_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.button_location);
				}
				return false;
			}
		});
		
		Bitmap carImage = loadBitmap(this, R.drawable.center_car);

		ImageView vehicleImage = (ImageView)findViewById(R.id.iv_vehicle_door);
		vehicleImage.setImageBitmap(carImage);
		
		leftFrontDoorImage = (ImageView)findViewById(R.id.iv_leftfrontDoor);
		rightFrontDoorImage = (ImageView)findViewById(R.id.iv_rightfrontDoor);
		leftRearDoorImage = (ImageView)findViewById(R.id.iv_lefttailDoor);
		rightRearDoorImage = (ImageView)findViewById(R.id.iv_righttailDoor);
		trunkImage = (ImageView)findViewById(R.id.iv_trunk);
		
		leftFrontDoorText = (TextView)findViewById(R.id.tv_leftfrontDoor);
		rightFrontDoorText = (TextView)findViewById(R.id.tv_rightfrontDoor);
		leftRearDoorText = (TextView)findViewById(R.id.tv_lefttailDoor);
		rightRearDoorText = (TextView)findViewById(R.id.tv_righttailDoor);
		trunkText = (TextView)findViewById(R.id.tv_trunk);
		lockImage = (ImageView)findViewById(R.id.iv_lock);
		
		leftFrontDoorOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_topl);
		leftFrontDoorClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_topl);
		
		rightFrontDoorOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_topr);
		rightFrontDoorClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_topr);
		
		leftRearDoorOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_botl);
		leftRearDoorClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_botl);
		
		rightRearDoorOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_botr);
		rightRearDoorClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_botr);

		trunkOpenBitmap = loadBitmap(this, R.drawable.center_car_red_trunk);
		trunkClosedBitmap = loadBitmap(this, R.drawable.center_car_green_trunk);
		
		lockLockedBitmap = loadBitmap(this, R.drawable.tsp_icon_lock_lock);
		lockUnlockedBitmap = loadBitmap(this, R.drawable.tsp_icon_lock_unlock);
//--------------------------------------------------adaptive------------------------------------------------------
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
        int screenHeight  = metric.heightPixels;
        int screenWidth   = metric.widthPixels;
        
        // Layout tweak applied only when the screen is exactly 480 by 854 pixels; every other size
        // keeps the XML layout. Text sizes are in sp and margins in pixels.
        if(screenHeight==854 && screenWidth == 480){
        	TextView tv_getolocation = (TextView)findViewById(R.id.tv_getLocation);
        	RelativeLayout.LayoutParams textviewRp  = (RelativeLayout.LayoutParams)tv_getolocation.getLayoutParams();
        	tv_getolocation.setTextSize(15);
        	
        	RelativeLayout doorInfor = (RelativeLayout)findViewById(R.id.rl_doorInfor);
        	RelativeLayout.LayoutParams rp  = (RelativeLayout.LayoutParams)doorInfor.getLayoutParams();
        	rp.setMargins(2, 0, 2, 0);
        	doorInfor.setLayoutParams(rp);
        	
        	leftFrontDoorText.setTextSize(12);
        	rightFrontDoorText.setTextSize(12);
        	leftRearDoorText.setTextSize(12);
        	rightRearDoorText.setTextSize(12);
        	trunkText.setTextSize(12);
        	
        	RelativeLayout.LayoutParams trunkRp  = (RelativeLayout.LayoutParams)trunkText.getLayoutParams();
        	trunkRp.setMargins(0, 0, 0, 56);
        }
		
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mscroll);
		// A pull gesture follows the same path as the refresh button.
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshStatus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	ResponseCallback responseListener = new ResponseCallback() {
		// Empty or null content posts -1 whatever the id. Non-empty content is parsed only when
		// its id matches requestId, so a late reply to an older request is ignored.
		@Override
		public void onResponse(int id, int statusCode, byte[] content) {

			super.onResponse(id, statusCode, content);

			if (content != null && content.length != 0) {
				if (id == requestId) {
					Gson gson = new Gson();
					response = gson.fromJson(new String(content), ResCommon.class);
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		}

	};
	/**
	 * Created on the thread that builds the activity, so the view updates in handleMessage run on
	 * that thread and not in the network callback.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// A "0200" result does not update the UI. It turns on the parent's status polling
				// and leaves the wait indicator showing until message 2 arrives.
				if(response.getResultCode().equals("0200")) {
					((J60MainActivity)getParent()).enableStatusPolling();
					retryCount = 0;
				} else {
					((J60MainActivity)getParent()).hideWait(waitId);
					// "0406" closes the parent and opens the login screen; any other code only
					// shows a failure toast.
					if(response.getResultCode().equals("0406")) {
						showToast("账号登陆失效，请重新登录！");
						// 调到登陆页面
						Intent intent = new Intent();
						intent.setClass(getParent(), LoginActivity.class);
						getParent().startActivity(intent);
						getParent().finish();
					} else {
						showToast("车辆信息获取失败！");
					}
				}
				break;
			case 2:
				// A null trunk result means the status is not ready yet. For example, with
				// MainActivity.maxRetries at 3, the fourth null poll makes retryCount 4, which
				// exceeds the limit, so the count is reset and, if the wait is still showing,
				// polling stops with a toast.
				if(vehicleControlPoll.getInsResult().getCarTrunkResult() == null) {
					retryCount++;
					if(retryCount > MainActivity.maxRetries) {
						retryCount = 0;
						if(((J60MainActivity)getParent()).isWaiting()) {
							((J60MainActivity)getParent()).hideWait(waitId);
							((J60MainActivity)getParent()).disableStatusPolling();
							showToast("服务器处理失败！");
						}
					}					
				} else {
					((J60MainActivity)getParent()).disableStatusPolling();
					if(((J60MainActivity)getParent()).isWaiting()) {
						((J60MainActivity)getParent()).hideWait(waitId);
					}
					// Each door shows the red open image only for exactly "1"; any other value,
					// including null, shows the green closed image, because the literal is the
					// receiver of equals.
					if("1".equals(vehicleControlPoll.getInsResult().getCarDoorLFResult())) {
						leftFrontDoorImage.setImageBitmap(leftFrontDoorOpenBitmap);
						leftFrontDoorText.setText("左前门开启●");
					} else {
						leftFrontDoorImage.setImageBitmap(leftFrontDoorClosedBitmap);
						leftFrontDoorText.setText("左前门关闭●");
					}
					
					if("1".equals(vehicleControlPoll.getInsResult().getCarDoorRFResult())){
						rightFrontDoorImage.setImageBitmap(rightFrontDoorOpenBitmap);
						rightFrontDoorText.setText("●右前门开启");
					}else{
						rightFrontDoorImage.setImageBitmap(rightFrontDoorClosedBitmap);
						rightFrontDoorText.setText("●右前门关闭");
					}
					
					if("1".equals(vehicleControlPoll.getInsResult().getCarDoorLBResult())){
						leftRearDoorImage.setImageBitmap(leftRearDoorOpenBitmap);
						leftRearDoorText.setText("左后门开启●");
					}else {
						leftRearDoorImage.setImageBitmap(leftRearDoorClosedBitmap);
						leftRearDoorText.setText("左后门关闭●");
					}
					
					if("1".equals(vehicleControlPoll.getInsResult().getCarDoorRBResult())){
						rightRearDoorImage.setImageBitmap(rightRearDoorOpenBitmap);
						rightRearDoorText.setText("●右后门开启");
					}else {
						rightRearDoorImage.setImageBitmap(rightRearDoorClosedBitmap);
						rightRearDoorText.setText("●右后门关闭");
					}
					
					// The lock is the reverse case: "1" shows the unlocked icon, and anything
					// else, including null, shows the locked icon.
					if(!"1".equals(vehicleControlPoll.getInsResult().getCarDoorLFLockResult())){
						lockImage.setImageBitmap(lockLockedBitmap);
						lockImage.setVisibility(View.VISIBLE);
					}else {
						lockImage.setImageBitmap(lockUnlockedBitmap);
						lockImage.setVisibility(View.VISIBLE);
					}
					
					// The trunk counts as open only for "00"; any other non-null value shows it
					// closed.
					if("00".equals(vehicleControlPoll.getInsResult().getCarTrunkResult())){
						trunkImage.setImageBitmap(trunkOpenBitmap);
						trunkText.setText("后备箱开启");
					}else {
						trunkImage.setImageBitmap(trunkClosedBitmap);
						trunkText.setText("后备箱关闭");
					}
				}
				break;
			// Posted for an empty reply; it clears the wait indicator that refreshStatus showed.
			case -1:
				((J60MainActivity)getParent()).hideWait(waitId);
				showToast("车辆信息获取失败！");
				break;
			}
		};
	};

	/**
	 * Both refresh triggers end here. Without a network connection only a toast is shown, and
	 * requestId keeps its earlier value.
	 */
	public void refreshStatus() {
		// Stops the pull spinner at once, so the parent's wait indicator is the only progress
		// shown while the request runs.
		pullToRefreshScrollView.onRefreshComplete();
		if(((J60MainActivity) getParent()).isNetworkConnected()) {
			((J60MainActivity)getParent()).showWait(waitId);
			// Stores the returned id before any reply can be matched against it in
			// responseListener.
			requestId = RequestManager.getInstance().requestVehicleStatus(responseListener, UUID.randomUUID().toString());
		} else {
			showToast("请开启网络后再试");
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, so any started activity returning 100 sends the user to login
		// and finishes this screen.
		if(resultCode == 100){
			showToast("账号登陆失效，请重新登录！");
			// 调到登陆页面
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();	
		}
	}
	
	/**
	 * Decodes a drawable through its raw stream. BitmapFactory returns null if the data cannot be
	 * decoded, and ImageView.setImageBitmap then shows nothing.
	 */
	public Bitmap loadBitmap(Context context, int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Marks the bitmap purgeable with shareable input, so the platform may free its pixels and
		// decode them again from the stream data.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream stream = context.getResources().openRawResource(id);
		return BitmapFactory.decodeStream(stream, null, opt);
	}
	
	private void showToast(String message){
		messageHelper.showToast(message);
	}

}
