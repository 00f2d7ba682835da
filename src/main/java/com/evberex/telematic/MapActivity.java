/*
 * Shows the car's last reported position on a 2D map. onCreate sets up the map and asks
 * RequestManager for the car location. carLocationCallback parses the reply into carLocation and
 * posts to resultHandler, which checks the result code, judges staleness from the collection time
 * and calls moveToPoint to draw one marker and start a reverse geocode; onRegeocodeSearched then
 * writes the address into positionView. Separately, this activity is the map's LocationSource:
 * activate builds a location client after permission, and the first good fix is passed to the map
 * before deactivate stops the client.
 */
package com.evberex.telematic;

import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evberex.telematic.bean.ResCarLocation;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.session.LocationPermissionHelper;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MapActivity extends WaitActivity implements AMapLocationListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private AMap map;
	private TextView timeView;
	private TextView positionView;
	private GeocodeSearch geocodeSearch = null;




	/**
	 * Camera zoom reused by moveToPoint. It starts at 15 and follows the user's last zoom, because
	 * onCameraChangeFinish overwrites it, so a refresh keeps the zoom they chose.
	 */
	private float zoomLevel = 15f;
	/**
	 * Id of the latest car-location request. carLocationCallback drops replies with any other id,
	 * so after two quick refresh taps only the second reply is shown.
	 */
	private int requestId;




	/**
	 * Written by carLocationCallback, then read by resultHandler when the message that follows
	 * arrives.
	 */
	private ResCarLocation carLocation;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * Map listener handed in by activate and cleared by deactivate; onLocationChanged forwards
	 * fixes to it only while it is set.
	 */
	private LocationSource.OnLocationChangedListener locationChangedListener;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		// Publishes this screen as the shared app context; onDestroy sets it back to null.
		MainActivity.appContext = MapActivity.this;

		mapView = (MapView) findViewById(R.id.mv_mapview);
		// The MapView must get onCreate with the saved state before initMap asks it for its map.
		mapView.onCreate(savedInstanceState);

		positionView = (TextView) findViewById(R.id.tv_mapPosition);
		timeView = (TextView) findViewById(R.id.tv_time);
		initMap();



		Button back = (Button) findViewById(R.id.btn_mapReturn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the drawable for a pressed look; returning false lets the click listener
				// still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.button_location_back_press);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.button_location_back);
				}

				return false;
			}
		});

		Button refresh = (Button) findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkConnected()) {
					// Each tap sends a new request with a fresh random UUID and stores its id,
					// replacing any earlier one.
					requestId = RequestManager.getInstance().requestCarLocation(carLocationCallback, UUID.randomUUID().toString());
				}else{
					showToast("请开启网络后再试");
				}
			}
		});

		refresh.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.button_refresh_press);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.button_refresh);
				}

				return false;
			}
		});

		// Loads the car position once on opening; without a network only the toast shows and no
		// marker is drawn until a refresh succeeds.
		if (isNetworkConnected()) {
			requestId = RequestManager.getInstance().requestCarLocation(carLocationCallback, UUID.randomUUID().toString());
		}else{
			showToast("请开启网络后再试");
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the key-down of the back key is consumed here; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void goBack(){
		finish();
	}


	/**
	 * Converts a search-service point into the map's LatLng type.
	 */
	public static LatLng toLatLng(LatLonPoint point) {
		return normalizeLatLng(new LatLng(point.getLatitude(), point.getLongitude()));
	}




	/**
	 * Registering this activity as the location source lets the map call activate once my-location
	 * is enabled; the map's own my-location button is hidden.
	 */
	public void setupMyLocation() {
		// 如果要设置定位的默认状态，可以在此处进行设置
		map.setLocationSource(this);
		map.getUiSettings().setMyLocationButtonEnabled(false);

		map.setMyLocationEnabled(true);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check makes repeat calls do nothing, so the listeners and location source are
		// set up once.
		if (map == null) {
			map = mapView.getMap();
			map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

				}

				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {
					// Remembers the zoom each time a camera move ends; see zoomLevel.
					zoomLevel = cameraPosition.zoom;
				}
			});
			map.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);

			map.setMapType(AMap.MAP_TYPE_NORMAL);

			setupMyLocation();
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs each lifecycle call forwarded so it can resume, pause and save its
		// own state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.removeAllViews();
		mapView.onDestroy();
		// Runs this class's deactivate(), which drops the location listener and client before the
		// screen goes away.
		deactivate();
		System.gc();
		MainActivity.appContext = null;
	}


	public void moveToPoint(LatLonPoint latLonPoint, boolean outOfDate) {

		// The geocoder is built on first use and reused after that, with this activity as its
		// listener.
		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
		}

		LatLng latLng = toLatLng(latLonPoint);
		int icon = R.drawable.icon_location_cat;

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

		// Stale positions get the gray icon; fresh ones keep the normal one.
		if (outOfDate)
			icon = R.drawable.icon_location_cat_gray;

		// Clearing first leaves a single marker on the map, for the newest position.
		map.clear();
		// The anchor puts the point at the horizontal middle of the icon and 93.14 percent of the
		// way down it.
		map.addMarker((new MarkerOptions()).position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon))).anchor(0.5f, 0.9314f));

		// The address arrives asynchronously in onRegeocodeSearched, which writes it into
		// positionView.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20f, "autonavi");
		// The query built above covers a 20-meter radius around the point.
		geocodeSearch.getFromLocationAsyn(query);

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null) {
				result.getGeocodeAddressList().size();
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 1000 with a formatted address updates the label, with a "nearby" suffix
		// added. Any other result leaves the previous address on screen.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressString = result.getRegeocodeAddress().getFormatAddress() + "附近";
				positionView.setText(addressString);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// When a location arrives and its error code is 0, it is handed to the map's listener, then
		// deactivate() tears the client down, so no further updates are taken after that.
		if (location != null
				&& location.getErrorCode() == 0) {
			if (locationChangedListener != null) {
				locationChangedListener.onLocationChanged(location);
			}
			deactivate();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on every call, but a client is built only when none exists.
		locationChangedListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			// Location starts only once the helper reports the permission granted;
			// onRequestPermissionsResult also starts this client when request 2721 comes back
			// granted.
			LocationPermissionHelper.getInstance().requestLocationPermissions(this, new LocationPermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					locationClient.startLocation();
				}
			});

		}
	}

	@Override
	public void deactivate() {
		// Can run more than once. After onLocationChanged has torn the client down, the call from
		// onDestroy only clears the listener.
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		// With no active network this is null, which counts as not connected.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo != null)
		{
			return networkInfo.isConnected();
		}

		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts the client built in activate when request 2721 returns with the permissions
		// granted.
		if (requestCode == 2721 &&
				LocationPermissionHelper.getInstance().checkPermissionsGranted(permissions, grantResults)) {
			locationClient.startLocation();
		}
	}


	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive while the screen is closing are dropped.
			if (MapActivity.this.isFinishing())
				return;

			// "0200" shows the position. "0406" returns result 100 to the caller and closes. Any
			// other code, no code or no reply shows a failure toast.
			if (carLocation != null && "0200".equals(carLocation.getResultCode())) {
				// Only position status 0 is drawn; any other status shows the invalid-position
				// toast and leaves the map as it was.
				if (carLocation.getLocationInfo().getPositionStatus() == 0) {
					String collectTimeStr = carLocation.getLocationInfo().getCollecttime();
					// Starts as stale; only a parseable collection time under ten minutes old
					// clears it. Collected at 12:00:00 and checked at 12:09:59 gives 599000 ms,
					// which is fresh; at 12:10:00 it is 600000, which is stale. A parse failure
					// keeps it stale and leaves the time label unchanged.
					boolean outOfDate = true;
					if (collectTimeStr != null && collectTimeStr.length() > 0) {
						SimpleDateFormat collectFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date collectTime = collectFormat.parse(collectTimeStr);
							SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

							timeView.setText(" 获取时间：" + shownFormat.format(collectTime));

							Date nowTime = new Date();
							long interval = nowTime.getTime() - collectTime.getTime();
							if (interval < 600000)// 10分钟
								outOfDate = false;

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					// Latitude and longitude arrive as strings and are parsed to doubles here.
					moveToPoint(new LatLonPoint(Double.parseDouble(carLocation.getLocationInfo().getLat()),
							Double.parseDouble(carLocation.getLocationInfo().getLon())), outOfDate);

				} else {
					showToast("自车位置为无效定位");
				}
			} else if (carLocation != null && "0406".equals(carLocation.getResultCode())) {

				setResult(100);
				MapActivity.this.finish();
			} else {
				showToast("自车位置信息获取失败！");
			}
		}
	};

	ResponseCallback carLocationCallback = new ResponseCallback() {

		@Override
		public void onResponse(int id, int code, byte[] content) {
			super.onResponse(id, code, content);

			// Replies whose id is not the latest requestId are ignored.
			if (requestId == id) {
				Gson jsonParser = new Gson();

				// The body is decoded with the platform default charset before Gson maps it.
				carLocation = jsonParser.fromJson(new String(content), ResCarLocation.class);
				// Hands the parsed reply to resultHandler, so the view updates run on the thread
				// that created that handler.
				resultHandler.sendEmptyMessage(0);

			}
		}
	};

	// 直接返回传入的坐标
	public static LatLng normalizeLatLng(LatLng latLng) {
		return latLng;
	}


}
