/*
 * Logs in as the M1AEV account, opens the map through the status tab's location button, and checks
 * the single marker drawn from the position stored on the server: its coordinates, the exact
 * colour at the centre of its icon, and the time line. Refresh must replace the marker rather than
 * add one, a restarted server makes the map finish with result 100, the phone's own fix goes to
 * the map's my-location, and a stopped server gives a failure dialog.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.net.AppInitializer;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tsp.TspServer;

/**
 * Job 14: the car's position from the server as a marker on the map with its time, grey when
 * the fix is more than ten minutes old.
 */
public class MapTest extends AppTest {
	/**
	 * ARGB colours expected at the centre pixel of the marker icon for a recent fix and an old
	 * one; they are compared exactly, so the icon must be a flat colour there.
	 */
	private static final int FRESH = 0xff1e88e5;
	private static final int STALE = 0xff9e9e9e;
	private TspServer tsp;

	@Before
	public void setUp() {
		tsp = App.startTsp();
	}

	@Test
	public void freshPositionIsMarkedWithItsTime() {
		// One minute old, well inside the ten-minute limit.
		long fix = System.currentTimeMillis() - 60000;
		tsp.setPosition("m1aevuser", 30.5, 114.3, fix);
		MapActivity map = openMap();
		App.waitFor(() -> App.text(map, R.id.tv_time).length() > 0);
		// The text is a leading space, the label, then the fix time to the second; both sides
		// format in the default time zone, so the result does not depend on the zone.
		assertEquals(" 获取时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(fix)), App.text(map, R.id.tv_time));
		assertMarker(map, 30.5, 114.3, FRESH);
	}

	@Test
	public void staleFixIsGreyAndRefreshAsksAgain() {
		// Eleven minutes old, one minute past the limit, so the marker must be grey.
		tsp.setPosition("m1aevuser", 31.0, 121.0, System.currentTimeMillis() - 11 * 60000);
		MapActivity map = openMap();
		App.waitFor(() -> markers(map).size() == 1);
		assertMarker(map, 31.0, 121.0, STALE);

		tsp.setPosition("m1aevuser", 31.5, 120.5, System.currentTimeMillis());
		map.findViewById(R.id.btn_refresh).performClick();
		// The wait is on the new latitude; assertMarker then also demands one marker, so the
		// refresh replaced the old one.
		App.waitFor(() -> markers(map).get(0).getPosition().latitude == 31.5);
		assertMarker(map, 31.5, 120.5, FRESH);

		// A new server knows no session: the map hands back to the main screen for a new login.
		App.startTsp();
		AppInitializer.init();
		map.findViewById(R.id.btn_refresh).performClick();
		App.waitFor(() -> map.isFinishing());
		assertEquals(100, shadowOf(map).getResultCode());
	}

	/** The phone's own fix goes to the map, and a lost connection says that the position failed. */
	@Test
	public void ownFixIsShownAndALostConnectionFails() {
		MapActivity map = openMap();
		// The server's marker is awaited first, so the check that follows concerns only the
		// phone's own fix.
		App.waitFor(() -> markers(map).size() == 1);
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(30.6);
		fix.setLongitude(114.2);
		// The location callback is called directly, with no location provider involved.
		map.onLocationChanged(fix);
		assertEquals(30.6, ((MapView) map.findViewById(R.id.mv_mapview)).getMap().getMyLocation().getLatitude(), 1e-9);

		tsp.stop();
		map.findViewById(R.id.btn_refresh).performClick();
		App.waitForDialog("自车位置信息获取失败！");
	}

	private static MapActivity openMap() {
		TabActivity main = App.login("m1aevuser", M1AEVMainActivity.class);
		// The status tab is only tapped after the main screen's waiting message has gone.
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		main.findViewById(R.id.rl_vehicleStatus).performClick();
		Activity status = main.getCurrentActivity();
		status.findViewById(R.id.btn_getLocation).performClick();
		// The map is built from the very intent the status tab started for a result, so its extras
		// reach MapActivity and getResultCode reads the result set on finishing.
		Intent request = shadowOf(status).getNextStartedActivityForResult().intent;
		return App.start(MapActivity.class, request).get();
	}

	private static List<Marker> markers(MapActivity map) {
		return ((MapView) map.findViewById(R.id.mv_mapview)).getMap().getMapScreenMarkers();
	}

	private static void assertMarker(MapActivity map, double lat, double lon, int colour) {
		List<Marker> markers = markers(map);
		assertEquals(1, markers.size());
		assertEquals(lat, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(lon, markers.get(0).getPosition().longitude, 1e-9);
		// The colour is read from the middle pixel of the marker's first icon bitmap.
		Bitmap icon = markers.get(0).getIcons().get(0).getBitmap();
		assertEquals(colour, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}
}
