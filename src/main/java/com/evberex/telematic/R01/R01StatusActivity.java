/*
 * Shows an R01 vehicle's door status, and for model type "2" its window status too, in a swipeable
 * pager, and refreshes that status on request. A refresh comes from the refresh button or a pull
 * on the scroll view. It asks the parent R01MainActivity to show a wait overlay and then sends a
 * status request. The network callback parses the reply into commonResult and posts message 1 to
 * messageHandler, which on success asks the parent to start polling. Poll results are handled as
 * message 2, which reads the public vehicleInfo field and pushes it into both fragments; failed
 * replies post -1. The activity must run with an R01MainActivity as its parent, because every
 * overlay and polling call casts getParent() to that type.
 */
package com.evberex.telematic.R01;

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
import com.evberex.telematic.R01.fragment.R01DoorStatusFragment;
import com.evberex.telematic.R01.fragment.R01WindowStutusFragment;
import com.evberex.telematic.S61.CarStatusPageAdapter;
import com.evberex.telematic.S61.view.PageIndicator;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class R01StatusActivity extends FragmentActivity {

	private ToastDialogHelper toastHelper;

	/**
	 * 界面实体
	 */
	public ResVehicleControlPoll vehicleInfo;
	/**
	 * Parsed reply of the latest status request. responseCallback writes it and then posts message
	 * 1, so messageHandler always reads it after it is set.
	 */
	private ResCommon commonResult;
	/**
	 * Counts message-2 polls whose trunk result is still null. It is reset when a request is
	 * accepted with 0200 and when the count passes MainActivity.maxRetries.
	 */
	private int retryCount;

	/**
	 * The same id goes to the parent's showWaitOverlay and hideWaitOverlay, so both calls refer to
	 * one overlay.
	 */
	private final int waitId = 6;
	/**
	 * 界面控件
	 */
	private PullToRefreshScrollView scrollView;
	private ViewPager viewPager;
	private PageIndicator pageIndicator;

	private R01DoorStatusFragment doorFragment;
	private R01WindowStutusFragment windowFragment;

	/**
	 * 请求id
	 */
	private int requestId;

	/**
	 * 跳转地图
	 */
	private final int mapRequestCode = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r01_status);
		setupPager();
		toastHelper = new ToastDialogHelper(this);
		Button refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(clickListener);
		// Swaps in the pressed background on down and restores it on up. Returning false leaves
		// the event unconsumed, so clickListener still receives the click.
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
		Button locationButton = (Button) findViewById(R.id.btn_getLocation);
		locationButton.setOnClickListener(clickListener);
		// Same pressed-state swap as the refresh button, using the location drawables.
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
		// 适配480x854屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only an exact 480x854 display gets the smaller text. Each fragment's adjustLayout does
		// nothing unless that fragment's view already exists.
		if (dm.heightPixels == 854 && dm.widthPixels == 480) {
			TextView tvgetLocation = (TextView) findViewById(R.id.tv_getLocation);
			tvgetLocation.setTextSize(15);
			if (null != doorFragment && null != windowFragment) {
				doorFragment.adjustLayout();
				windowFragment.adjustLayout();
			}
		}

		scrollView = (PullToRefreshScrollView) findViewById(R.id.mscroll);
		// A pull gesture runs the same refresh as the refresh button.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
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

	/**
	 * 刷新
	 */
	public void refreshStatus() {
		// The pull header is closed at once; progress is shown by the parent's wait overlay
		// instead.
		scrollView.onRefreshComplete();
		// Without a connection no request is sent and no overlay is shown; the toast asks the user
		// to turn on the network.
		if (((R01MainActivity) getParent()).isNetworkConnected()) {
			((R01MainActivity) getParent()).showWaitOverlay(waitId);
			// The returned id is kept so that responseCallback can ignore replies to earlier
			// requests.
			requestId = RequestManager.getInstance().requestVehicleStatus(responseCallback,
					UUID.randomUUID().toString());
		} else {
			showToast("请开启网络后再试");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_refresh:
				refreshStatus();
				break;
			// Opens the map screen for a result, using mapRequestCode.
			case R.id.btn_getLocation:
				Intent intent = new Intent();
				intent.setClass(getParent(), MapActivity.class);
				startActivityForResult(intent, mapRequestCode);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case mapRequestCode:
			showToast("账号登陆失效，请重新登录！");
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void showToast(String msg) {
		toastHelper.showToast(msg);
	}

	/**
	 * 设置Pager
	 */
	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_car_status);
		pageIndicator = (PageIndicator) findViewById(R.id.pi_dots);
		// vehicleInfo becomes each fragment's initial state. A fragment's updateStatus leaves its
		// views unchanged when that state is null.
		doorFragment = R01DoorStatusFragment.newInstance(vehicleInfo);
		windowFragment = R01WindowStutusFragment.newInstance(vehicleInfo);

		List<Fragment> pageViews = new ArrayList<Fragment>();
		pageViews.add(doorFragment);
		// The window page is added only when MainActivity.modelType is "2"; otherwise there is a
		// single page and the dots are hidden. Both fragments are created either way, so
		// windowFragment still receives message-2 updates.
		if (TextUtils.equals(MainActivity.modelType, "2")) {
			pageViews.add(windowFragment);
		} else {
			pageIndicator.setVisibility(View.GONE);
		}

		CarStatusPageAdapter pagerAdapter = new CarStatusPageAdapter(
				getSupportFragmentManager(), pageViews);
		viewPager.setAdapter(pagerAdapter);
		// The indicator gets one or two dots, matching the pages just added.
		pageIndicator.setPageCount(pageViews.size());

		// 设置页面切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Keeps the highlighted dot on the selected page.
				pageIndicator.setPageSelected(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 请求回调
	 */
	ResponseCallback responseCallback = new ResponseCallback() {
		@Override
		public void onResponse(int requestId, int code, byte[] response) {
			super.onResponse(requestId, code, response);
			// A null or empty reply is reported as failure (-1) before requestId is checked.
			if (null == response || response.length == 0) {
				messageHandler.sendEmptyMessage(-1);
				return;
			}
			// A reply whose id differs from the latest refresh is dropped, so a late answer cannot
			// overwrite the result of a newer request.
			if (requestId == R01StatusActivity.this.requestId) {
				Gson jsonParser = new Gson();
				// The reply is parsed here and the UI is updated only through messageHandler. That
				// Handler is bound to the looper of the thread that constructed the activity.
				commonResult = jsonParser.fromJson(new String(response), ResCommon.class);
				messageHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * 消息handler
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With 0200 the wait overlay stays up and the parent's polling takes over, with
				// results handled as message 2. Any other code hides the overlay; 0406 also opens
				// LoginActivity and finishes the parent.
				if (commonResult.getResultCode().equals("0200")) {
					((R01MainActivity) getParent()).startStatusPolling();
					retryCount = 0;
				} else {
					((R01MainActivity) getParent())
							.hideWaitOverlay(waitId);
					if (commonResult.getResultCode().equals("0406")) {
						showToast("账号登陆失效，请重新登录！");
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
				// vehicleInfo and its insResult must be set before a 2 is sent. A null trunk
				// result counts as an unfinished poll. With maxRetries of 5, the sixth such poll
				// resets the count. Only while the overlay is showing does it then hide the
				// overlay, stop polling and show a failure toast.
				if (vehicleInfo.getInsResult().getCarTrunkResult() == null) {
					retryCount++;
					if (retryCount > MainActivity.maxRetries) {
						retryCount = 0;
						if (((R01MainActivity) getParent()).isWaitShowing()) {
							((R01MainActivity) getParent())
									.hideWaitOverlay(waitId);
							((R01MainActivity) getParent())
									.stopStatusPolling();
							showToast("服务器处理失败！");
						}
					}
				} else {
					((R01MainActivity) getParent()).stopStatusPolling();
					if (((R01MainActivity) getParent()).isWaitShowing()) {
						((R01MainActivity) getParent())
								.hideWaitOverlay(waitId);
					}
					/**
					 * update UI
					 */
					if (doorFragment != null && windowFragment != null) {
						doorFragment.updateStatus(vehicleInfo);
						windowFragment.updateStatus(vehicleInfo);
					}
				}
				break;

			case -1:
				((R01MainActivity) getParent()).hideWaitOverlay(waitId);
				// A -1 comes only from an empty or null reply in responseCallback.
				showToast("车辆信息获取失败！");
				break;
			}

		}
	};
}
