/*
 * Shows a vehicle's door status, and for one model type its window status, in swipeable pages, and
 * refreshes it on demand through the hosting S61MainActivity. The refresh button or a pull gesture
 * calls requestVehicleStatus, which shows the parent's waiting indicator and sends a status
 * request. The callback parses the reply and posts message 1 to the handler, which asks the parent
 * to start polling. Message 2 reads the public vehicleControl field and retries while the trunk
 * result is still null; once data arrives it stops polling and pushes the state into both
 * fragments. Most waiting and polling calls go through getParent(), so this activity must run
 * inside an S61MainActivity.
 */
package com.evberex.telematic.S61;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.MapActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.S61.fragment.S61DoorStatusFragment;
import com.evberex.telematic.S61.fragment.S61WindowStutusFragment;
import com.evberex.telematic.S61.view.PageIndicator;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class S61StatusActivity extends FragmentActivity {

	private PullToRefreshScrollView scrollView;
	private ToastDialogHelper helper;
	private S61DoorStatusFragment doorFragment;
	private S61WindowStutusFragment windowFragment;
	private ViewPager viewPager;
	private PageIndicator pageIndicator;
	/**
	 * Set from outside this class; handler message 2 reads it, so it must be set before that
	 * message is handled. It is still null when initPages runs, so the fragments start with no
	 * data.
	 */
	public ResVehicleControlPoll vehicleControl;
	/**
	 * Id of the latest status request; replies carrying another id are not parsed, except for
	 * empty replies.
	 */
	private int requestId;
	private ResCommon commonResponse;
	/**
	 * Counts consecutive polls whose trunk result is still null; it is reset to 0 when a request
	 * is accepted and when polling gives up.
	 */
	private int retryCount;
	/**
	 * Key shared by showWaiting and hideWaiting so that this screen's indicator is the one
	 * dismissed.
	 */
	private final int waitId = 6;
	/**
	 * Passed with the map launch; onActivityResult switches on the result code, not on this
	 * request code.
	 */
	private final int mapRequestCode = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s61_status);
		// Runs before the screen-size check below, which needs both fragments to be non-null.
		initPages();
		helper = new ToastDialogHelper(this);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(clickListener);
		btn_refresh.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.btn_refresh_pre);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.btn_refresh);
				}
				// Returning false lets the click listener still receive the tap after the
				// background swap.
				return false;
			}
		});
		Button btn_getLocation = (Button) findViewById(R.id.btn_getLocation);
		btn_getLocation.setOnClickListener(clickListener);
		btn_getLocation.setOnTouchListener(new View.OnTouchListener() {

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

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only a display that reports exactly 854 pixels high by 480 wide gets the smaller label
		// and the compact fragment layout.
		if (dm.heightPixels == 854 && dm.widthPixels == 480) {
			TextView tv_getLocation = (TextView) findViewById(R.id.tv_getLocation);
			tv_getLocation.setTextSize(15);
			// setCompactLayout changes nothing until that fragment's view has been created.
			if (doorFragment != null && windowFragment != null) {
				doorFragment.setCompactLayout();
				windowFragment.setCompactLayout();
			}
		}

		scrollView = (PullToRefreshScrollView) findViewById(R.id.mscroll);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						requestVehicleStatus();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_getLocation:
				Intent intent = new Intent();
				// Uses the parent activity as the intent's context.
				intent.setClass(getParent(), MapActivity.class);
				startActivityForResult(intent, mapRequestCode);
				break;
			case R.id.btn_refresh:
				requestVehicleStatus();
				break;
			default:
				break;
			}
		}
	};

	public void requestVehicleStatus() {
		// Closes the pull header at once; the parent's waiting indicator shows progress instead.
		scrollView.onRefreshComplete();
		if (((S61MainActivity) getParent()).isNetworkAvailable()) {
            ((S61MainActivity) getParent()).showWaiting(waitId);
			// A fresh random token is sent with each request.
			String token = UUID.randomUUID().toString();
			// The returned id is kept so that only the reply to the most recent request is parsed.
			requestId = RequestManager.getInstance().requestVehicleStatus(callback,
					token);
		} else {
			showToast("请开启网络后再试");
		}
	}

	ResponseCallback callback = new ResponseCallback() {

		@Override
		public void onResponse(int requestId, int statusCode,
				byte[] responseBody) {
			super.onResponse(requestId, statusCode,
					responseBody);
			// This check comes before the id match, so an empty reply to any request ends the wait
			// through message -1.
			if (responseBody == null || responseBody.length == 0) {
				handler.sendEmptyMessage(-1);
				return;
			}
			if (requestId == S61StatusActivity.this.requestId) {
				Gson gson = new Gson();
				commonResponse = gson.fromJson(new String(responseBody),
						ResCommon.class);
				// The UI work is deferred to the handler, which was created on the activity's
				// thread; commonResponse carries the parsed result across.
				handler.sendEmptyMessage(1);
			}
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Result code 0200 means the request was accepted: the parent then polls, and
				// results arrive as message 2. Any other code hides the wait first.
				if (commonResponse.getResultCode().equals(
						"0200")) {
					((S61MainActivity) getParent()).startStatusPolling();
					retryCount = 0;
				} else {
					((S61MainActivity) getParent()).hideWaiting(waitId);
					if (commonResponse.getResultCode()
							.equals("0406")) {
						showToast("账号登陆失效，请重新登录！");
						Intent intent = new Intent();
						intent.setClass(getParent(),
								LoginActivity.class);
						getParent().startActivity(intent);
						getParent().finish();
						return;
					}
					showToast("车辆信息获取失败！");
				}
				break;
			case 2:
				// A null trunk result counts as no answer yet. For example, if maxRetries were 3,
				// the fourth null poll in a row resets the count. If the wait is still showing,
				// that poll also stops polling and shows a failure toast.
				if (vehicleControl.getInsResult()
						.getCarTrunkResult() == null) {
					retryCount++;
					if (retryCount > MainActivity.maxRetries) {
						retryCount = 0;
						if (((S61MainActivity) getParent()).isWaiting()) {
							((S61MainActivity) getParent()).hideWaiting(waitId);
							((S61MainActivity) getParent()).stopStatusPolling();
							showToast("服务器处理失败！");
						}
					}
				} else {
					((S61MainActivity) getParent()).stopStatusPolling();
					if (((S61MainActivity) getParent()).isWaiting()) {
						((S61MainActivity) getParent()).hideWaiting(waitId);
					}
					if (doorFragment != null && windowFragment != null) {
						doorFragment.updateStatus(vehicleControl);
						windowFragment.updateStatus(vehicleControl);
					}
				}
				break;
			// Sent for an empty reply; hides the wait and shows a failure toast.
			case -1:
				((S61MainActivity) getParent()).hideWaiting(waitId);
				showToast("车辆信息获取失败！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keys on the result code alone, so any child activity that returns 100 sends the user to
		// login and finishes this activity.
		switch (resultCode) {
		case 100:
			showToast("账号登陆失效，请重新登录！");
			Intent intent = new Intent();
			intent.setClass(S61StatusActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		default:
			break;
		}
	}

	private void showToast(String str) {
		helper.showToast(str);
	}

	private void initPages() {
		viewPager = (ViewPager) findViewById(R.id.vp_car_status);
		pageIndicator = (PageIndicator) findViewById(R.id.pi_dots);
		// Both fragments are built with the current vehicleControl, which is still null here, so
		// their first updateStatus draws nothing.
		doorFragment = S61DoorStatusFragment.newInstance(vehicleControl);
		windowFragment = S61WindowStutusFragment.newInstance(vehicleControl);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(doorFragment);
		// Only model type 2 gets the window page; other models get a single page and a hidden
		// indicator. The window fragment is still created and receives updates in both cases.
		if (TextUtils.equals(MainActivity.modelType, "2")) {
			fragments.add(windowFragment);
		} else {
			pageIndicator.setVisibility(View.GONE);
		}
		CarStatusPageAdapter statusAdapter = new CarStatusPageAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(statusAdapter);
		// The dot count matches the page list, 2 or 1.
		pageIndicator.setPageCount(fragments.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Keeps the dots in step with swipes.
				pageIndicator.setPageSelected(index);
			}
		});
		
	}

}
