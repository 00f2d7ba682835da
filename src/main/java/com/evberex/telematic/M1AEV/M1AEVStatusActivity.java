/*
 * Shows a vehicle's door, lock and trunk state on a car diagram inside a parent M1AEVMainActivity,
 * which it casts from getParent() for the network check, the wait dialog and
 * activateStatus/deactivateStatus. A refresh, from the button or a pull on the scroll view, goes
 * through refreshStatus, which sends a status request. The request's callback parses the JSON
 * reply into response and posts message 1 to handler. Message 1 calls the parent's activateStatus
 * on code 0200 or reports a failure or an expired login. Message 2 paints the diagram from
 * vehicleControl, which must be set before it arrives, and counts replies that lack a trunk
 * result.
 */
package com.evberex.telematic.M1AEV;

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
import com.evberex.telematic.session.LogUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.InputStream;
import java.util.UUID;

public class M1AEVStatusActivity extends Activity {

	private PullToRefreshScrollView scrollView;
	
	/**
	 * Red and green copies of each door and trunk overlay are decoded once in onCreate; message 2
	 * only swaps which one an ImageView shows, red for open and green for closed.
	 */
	private Bitmap redLeftFrontBitmap;// 红色门背景-左前门
	private Bitmap greenLeftFrontBitmap;// 绿色门背景-左前门
	private Bitmap redRightFrontBitmap;// 红色门背景-右前门
	private Bitmap greenRightFrontBitmap;// 绿色门背景-右前门
	private Bitmap redLeftRearBitmap;// 红色门背景-左后门
	private Bitmap greenLeftRearBitmap;// 绿色门背景-左后门
	private Bitmap redRightRearBitmap;// 红色门背景-右后门
	private Bitmap greenRightRearBitmap;// 绿色门背景-右后门
	private Bitmap redTrunkBitmap;// 红色行李箱背景
	private Bitmap greenTrunkBitmap;// 绿色行李箱背景

	private ImageView vehicleBodyImage, lockImage;
	private ImageView leftFrontDoorImage, rightFrontDoorImage;
	private ImageView leftRearDoorImage, rightRearDoorImage;
	private ImageView trunkImage;
	private TextView leftFrontDoorText, rightFrontDoorText, leftRearDoorText,
			rightRearDoorText;
	private TextView trunkText;
	/**
	 * Poll result read by message 2; this class never assigns it, so it must be filled before a
	 * message with what 2 is handled.
	 */
	public ResVehicleControlPoll vehicleControl;
	/**
	 * Id returned for the latest request; the callback ignores non-empty replies whose id differs,
	 * so an earlier refresh cannot overwrite a later one's result.
	 */
	private int requestId;
	private ToastDialogHelper toaster;
	/**
	 * Passed unchanged to every showWait and hideWait call in this class.
	 */
	private final int waitId = 6;
	/**
	 * Parsed reply shared between the callback and handler: it is written before message 1 is
	 * posted, and message 1 reads its result code.
	 */
	private ResCommon response;
	/**
	 * Request code for the map screen; onActivityResult compares the result code, not the request
	 * code, against this value.
	 */
	private final int mapRequestCode = 100;
	/**
	 * 轮询结果中后备箱状态为空的连续次数。
	 */
	private int retryCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1aevstatus);
		toaster = new ToastDialogHelper(this);
		Button refresh = (Button) findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(clickListener);
		// Swaps to the pressed background on DOWN and restores it on UP; returning false leaves
		// the event to the button, so the click listener still fires.
		refresh.setOnTouchListener(new View.OnTouchListener() {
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
		Button getLocation = (Button) findViewById(R.id.btn_getLocation);
		getLocation.setOnClickListener(clickListener);
		getLocation.setOnTouchListener(new View.OnTouchListener() {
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
		Bitmap bitmap = loadBitmap(M1AEVStatusActivity.this, R.drawable.center_car);
		vehicleBodyImage = (ImageView) findViewById(R.id.iv_vehicle_door);
		vehicleBodyImage.setImageBitmap(bitmap);

		lockImage = (ImageView) findViewById(R.id.iv_lock);

		leftFrontDoorImage = (ImageView) findViewById(R.id.iv_leftfrontDoor);

		rightFrontDoorImage = (ImageView) findViewById(R.id.iv_rightfrontDoor);

		leftRearDoorImage = (ImageView) findViewById(R.id.iv_lefttailDoor);

		rightRearDoorImage = (ImageView) findViewById(R.id.iv_righttailDoor);

		trunkImage = (ImageView) findViewById(R.id.iv_trunk);

		leftFrontDoorText = (TextView) findViewById(R.id.tv_leftfrontDoor);
		rightFrontDoorText = (TextView) findViewById(R.id.tv_rightfrontDoor);
		leftRearDoorText = (TextView) findViewById(R.id.tv_lefttailDoor);
		rightRearDoorText = (TextView) findViewById(R.id.tv_righttailDoor);

		trunkText = (TextView) findViewById(R.id.tv_trunk);

		redLeftFrontBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_red_door_topl);
		greenLeftFrontBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_green_door_topl);

		redRightFrontBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_red_door_topr);
		greenRightFrontBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_green_door_topr);

		redLeftRearBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_red_door_botl);
		greenLeftRearBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_green_door_botl);

		redRightRearBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_red_door_botr);
		greenRightRearBitmap = loadBitmap(M1AEVStatusActivity.this,
				R.drawable.center_car_green_door_botr);

		redTrunkBitmap = loadBitmap(M1AEVStatusActivity.this,
					R.drawable.center_car_red_trunk);
		greenTrunkBitmap = loadBitmap(
				M1AEVStatusActivity.this,
					R.drawable.center_car_green_trunk);

		// On a 480x854 pixel display the text is shrunk to 15 and 12 sp and the door panel and
		// trunk label margins are tightened; other sizes keep the layout's values.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if ((dm.heightPixels == 854 && dm.widthPixels == 480)) {
			TextView tv_getLocation = (TextView) findViewById(R.id.tv_getLocation);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) tv_getLocation
					.getLayoutParams();
			tv_getLocation.setTextSize(15);
			RelativeLayout rl_doorInfor = (RelativeLayout) findViewById(R.id.rl_doorInfor);
			RelativeLayout.LayoutParams doorInforLayout = (RelativeLayout.LayoutParams) rl_doorInfor
					.getLayoutParams();
			doorInforLayout.setMargins(2, 0, 2, 0);
			rl_doorInfor.setLayoutParams(doorInforLayout);
			leftFrontDoorText.setTextSize(12);
			rightFrontDoorText.setTextSize(12);
			leftRearDoorText.setTextSize(12);
			rightRearDoorText.setTextSize(12);
			trunkText.setTextSize(12);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trunkText
					.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 56);
		}

		scrollView = (PullToRefreshScrollView) findViewById(R.id.mscroll);
		// A pull-to-refresh gesture follows the same path as the refresh button.
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshStatus();
					}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so every case below updates views
	 * there, whatever thread the callback runs on.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 means the reply had no payload; the wait dialog is hidden and a failure toast
			// shown.
			case -1:
				((M1AEVMainActivity) getParent()).hideWait(waitId);
				showToast("车辆信息获取失败！");
				break;
			case 1:
				// 0200 hands over to the parent's activateStatus and restarts the empty-trunk
				// count at zero. The wait dialog stays up here; message 2 or the retry limit hides
				// it.
				if (response.getResultCode().equals("0200")) {
					((M1AEVMainActivity) getParent()).activateStatus();
					retryCount = 0;
				} else {
					((M1AEVMainActivity) getParent()).hideWait(waitId);
					// On 0406 the login screen opens with the expired-login text in the extra
					// "info" and the parent finishes; any other code just shows a toast.
					if (response.getResultCode().equals("0406")) {
						Intent intent = new Intent();
						intent.setClass(getParent(), LoginActivity.class);
						intent.putExtra("info", "账号登录失效，请重新登录！");
						getParent().startActivity(intent);
						getParent().finish();
					} else {
						showToast("车辆信息获取失败！");
					}
				}
				break;
			case 2:
				// A reply without a trunk result counts as not ready. Each one adds to retryCount;
				// once it passes MainActivity.maxRetries (with maxRetries 3, on the fourth such
				// reply) the count resets. Only if the wait dialog is still up is it hidden, the
				// parent's deactivateStatus called and a server failure toast shown. The diagram
				// is left unchanged either way.
				if (vehicleControl.getInsResult().getCarTrunkResult() == null) {
					retryCount++;
					if (retryCount > MainActivity.maxRetries) {
						LogUtil.recordFileDelete("MainActivity.controlsum=" + MainActivity.maxRetries);
						retryCount = 0;
						if (((M1AEVMainActivity) getParent()).isWaitShowing()) {
							((M1AEVMainActivity) getParent()).hideWait(waitId);
							((M1AEVMainActivity) getParent()).deactivateStatus();
							showToast("服务器处理失败！");
						}
					}
					break;
				}
			
				((M1AEVMainActivity) getParent()).deactivateStatus();
                if(((M1AEVMainActivity) getParent()).isWaitShowing()) ((M1AEVMainActivity) getParent()).hideWait(waitId);
				// For each door, "1" means open and shows red; any other value, null included,
				// shows green and a closed label.
				if ("1".equals(vehicleControl.getInsResult().getCarDoorLFResult())) {
					leftFrontDoorImage.setImageBitmap(redLeftFrontBitmap);
					leftFrontDoorText.setText("左前门开启●");
				} else {
					leftFrontDoorImage.setImageBitmap(greenLeftFrontBitmap);
					leftFrontDoorText.setText("左前门关闭●");
				}
				if ("1".equals(vehicleControl.getInsResult().getCarDoorRFResult())) {
					rightFrontDoorImage.setImageBitmap(redRightFrontBitmap);
					rightFrontDoorText.setText("●右前门开启");
				} else {
					rightFrontDoorImage.setImageBitmap(greenRightFrontBitmap);
					rightFrontDoorText.setText("●右前门关闭");
				}
				if ("1".equals(vehicleControl.getInsResult().getCarDoorLBResult())) {
					leftRearDoorImage.setImageBitmap(redLeftRearBitmap);
					leftRearDoorText.setText("左后门开启●");
				} else {
					leftRearDoorImage.setImageBitmap(greenLeftRearBitmap);
					leftRearDoorText.setText("左后门关闭●");
				}
				if ("1".equals(vehicleControl.getInsResult().getCarDoorRBResult())) {
					rightRearDoorImage.setImageBitmap(redRightRearBitmap);
					rightRearDoorText.setText("●右后门开启");
				} else {
					rightRearDoorImage.setImageBitmap(greenRightRearBitmap);
					rightRearDoorText.setText("●右后门关闭");
				}
				// The lock test is inverted: only "1" shows the unlock icon, and anything else,
				// null included, shows locked. These two bitmaps are decoded on every update
				// rather than kept in fields.
				if (!"1".equals(vehicleControl.getInsResult().getCarDoorLFLockResult())) {
					Bitmap bitmap = loadBitmap(M1AEVStatusActivity.this,
							R.drawable.tsp_icon_lock_lock);
					lockImage.setImageBitmap(bitmap);
					lockImage.setVisibility(View.VISIBLE);
				} else {
					Bitmap bitmap = loadBitmap(M1AEVStatusActivity.this,
							R.drawable.tsp_icon_lock_unlock);
					lockImage.setImageBitmap(bitmap);
					lockImage.setVisibility(View.VISIBLE);
				}
				// The trunk uses "00" for open; other values show closed. Null cannot reach here
				// because the check above breaks out first.
				if ("00".equals(vehicleControl.getInsResult().getCarTrunkResult())) {
					trunkImage.setImageBitmap(redTrunkBitmap);
					trunkText.setText("后备箱开启");
				} else {
					trunkImage.setImageBitmap(greenTrunkBitmap);
					trunkText.setText("后备箱关闭");
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shared by both buttons, dispatching on view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_refresh:
				refreshStatus();
				break;
			case R.id.btn_getLocation:
				Intent intent = new Intent();
				intent.setClass(getParent(), MapActivity.class);
				// The map is started from this child activity, so its result comes back to
				// onActivityResult below.
				startActivityForResult(intent, mapRequestCode);
				break;
			}
		}
	};
	
	public void refreshStatus() {
		// Completing the pull first resets the pull indicator right away, whether or not a request
		// is then sent.
		scrollView.onRefreshComplete();
		// The request is sent only when the parent's network check returns true. Otherwise
		// the user is asked to enable the network.
		if (((M1AEVMainActivity) getParent()).isNetworkConnected()) {
			((M1AEVMainActivity) getParent()).showWait(waitId);
			// A fresh UUID goes with every request; the returned id is stored so the callback can
			// match the reply.
			requestId = RequestManager.getInstance().requestVehicleStatus(callback, UUID.randomUUID().toString());
		} else {
			showToast("请开启网络后再试");
		}
	}

	ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onResponse(int requestId, int resultCode, byte[] payload) {
			super.onResponse(requestId, resultCode, payload);
			// An empty or null payload is reported as failure without checking the request id. A
			// non-empty payload is parsed only when it answers the latest request; otherwise it is
			// dropped and the wait dialog stays up.
			if (payload == null || payload.length == 0) {
				handler.sendEmptyMessage(-1);
			} else {
				if (requestId == M1AEVStatusActivity.this.requestId) {
					Gson gson = new Gson();
					// The bytes are decoded with the platform default charset before Gson maps
					// them onto ResCommon.
					response = gson.fromJson(new String(payload), ResCommon.class);
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: a map screen finishing with result 100 sends the user to login
		// and closes this activity; other results are ignored.
		switch (resultCode) {
		case mapRequestCode:// 如果是地图返回
			showToast("账号登陆失效，请重新登录！");
			Intent intent = new Intent();
			intent.setClass(M1AEVStatusActivity.this , LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * Decodes a drawable's bytes straight from its raw resource stream. inPurgeable and
	 * inInputShareable let older Android versions drop and re-decode the pixel data under memory
	 * pressure; newer versions ignore both flags.
	 */
	public static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, options);
	}
	
	/**
	 * Every message goes through the one ToastDialogHelper built in onCreate, so no toast can be
	 * shown before onCreate has run.
	 */
	private void showToast(String msg) {
		toaster.showToast(msg);
	}
}
