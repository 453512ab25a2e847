/*
 * Robolectric tests of the Baidu live-track map and the find-my-car map. The tests put points into
 * the app's TrackData, either directly through addPoints or through fixes, and then start an
 * activity and wait with refresh. They then read the map's overlays, camera target, info bubble
 * and panel texts. After each test the shared controller is torn down.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fenronor.pd.service.MobilityService;
import luo.app.App;
import luo.customview.InfoBubbleView;
import luo.track.PointRecord;
import luo.track.TrackData;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {
	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		// Pausing, stopping and destroying ends the activity the test started, if any, before the
		// next test runs.
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void recordedFixesDrawTheRouteAndFillThePanel() throws Exception {
		Dashboard d = Dashboard.start();
		long t = System.currentTimeMillis();
		// The fixes are 0.001 degrees of latitude and one second apart, all at 10 m/s. nextSecond
		// between them lets each one through.
		d.fix(31.000, 121.0, 10f, t);
		nextSecond();
		d.fix(31.001, 121.0, 10f, t + 1000);
		// The map opens after two fixes, and the third arrives while it is open. Units value 2 is
		// checked below as miles and mph.
		BaiduMapRealTimeTrackActivity a = startLiveMap(2);
		nextSecond();
		d.fix(31.002, 121.0, 10f, t + 2000);
		refresh();

		BaiduMap map = map(a);
		List<Polyline> lines = of(map, Polyline.class);
		assertEquals(2, lines.size());
		// The route holds all three points. The second line joins the latest point to itself with
		// two equal points.
		assertLatLngs(new double[] { 31.000, 31.001, 31.002 }, lines.get(0).getPoints());
		assertLatLngs(new double[] { 31.002, 31.002 }, lines.get(1).getPoints());
		List<Marker> markers = of(map, Marker.class);
		// Index 0 is the current-position marker at the latest fix, and index 1 is the start
		// marker at the first point.
		assertEquals(2, markers.size());
		assertEquals(31.002, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(31.000, markers.get(1).getPosition().latitude, 1e-9);
		// 10 m/s is 10 × 3600 / 1609.344 = 22.369 mph, shown as 22.37.
		assertEquals("22.37 mph", bubbleTitle(map));
		assertEquals(31.002, map.getMapStatus().target.latitude, 1e-9);

		TrackData track = ((App) a.getApplication()).getTrackData();
		// Metres are converted to km and then multiplied by 0.62137 to give miles with three
		// decimals.
		assertEquals(String.format("%.3f", track.getDistance() / 1000 * 0.62137f), text(a, R.id.data_distance));
		assertEquals("MI", text(a, R.id.distance_unit));
		// The duration is two seconds, from the first fix at t to the last at t + 2000.
		assertEquals("00:00:02", text(a, R.id.data_duration));
		assertEquals("MPH", text(a, R.id.maxspeed_unit));
		assertEquals("22.37", text(a, R.id.data_maxspeed));

		// Clicking the start marker recentres the map on it and puts the start label in the
		// bubble.
		assertTrue(map.performMarkerClick(markers.get(1)));
		assertEquals(31.000, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(a.getString(R.string.startPoint), bubbleTitle(map));
	}

	@Test
	public void parkingAnswerPlacesTheCarAndItsClickOpensAGeoLink() throws Exception {
		grantLocation();
		// The device's last fix has 12 m accuracy; the test expects the car at this place with a
		// 12 m circle.
		Location last = fix(30.5, 114.3, 12f);
		shadowOf(locationManager()).simulateLocation(last);
		controller = Robolectric.buildActivity(BaiduMapFindMyCarActivity.class).setup();
		Activity a = controller.get();
		// The activity sends its parking request on start. The test runs the service by hand with
		// that same intent and then idles so that what it posts is delivered.
		Intent command = shadowOf(a).getNextStartedService();
		assertEquals(MobilityService.ACTION_GET_PARKING_UPDATE, command.getAction());
		Robolectric.buildService(MobilityService.class, command).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		BaiduMap map = map(a);
		List<Marker> markers = of(map, Marker.class);
		assertEquals(1, markers.size());
		Marker car = markers.get(0);
		assertEquals(30.5, car.getPosition().latitude, 1e-9);
		assertEquals(114.3, car.getPosition().longitude, 1e-9);
		assertEquals(12, of(map, Circle.class).get(0).getRadius());
		assertEquals(18f, map.getMapStatus().zoom, 0);

		nextSecond();
		// A later fix of the device adds a second marker but leaves the camera on the car at 30.5.
		shadowOf(locationManager()).simulateLocation(fix(30.51, 114.31, 5f));
		shadowOf(Looper.getMainLooper()).idle();
		Marker me = of(map, Marker.class).get(1);
		assertEquals(30.51, me.getPosition().latitude, 1e-9);
		assertEquals(30.5, map.getMapStatus().target.latitude, 1e-9);

		assertTrue(map.performMarkerClick(car));
		Intent geo = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo link gives the car's coordinates both as the centre and as a labelled query.
		assertEquals("geo:30.5,114.3?q=30.5,114.3(我的汽车)", geo.getData().toString());
	}

	@Test
	public void longTracksAreSplitIntoJoinedSegmentsOf10000Points() throws Exception {
		TrackData track = ((App) RuntimeEnvironment.getApplication()).getTrackData();
		// 25000 points are split into segments of at most 10000, and each segment starts at the
		// last point of the one before so the line stays joined. The segments start at 0, 9999 and
		// 19998, and the last holds 25000 - 19998 = 5002 points.
		addPoints(track, 25000);
		BaiduMapRealTimeTrackActivity a = startLiveMap(1);
		refresh();
		List<Polyline> lines = of(map(a), Polyline.class);
		assertEquals(3, lines.size());
		assertSegment(lines.get(0), 0, 10000);
		assertSegment(lines.get(1), 9999, 10000);
		assertSegment(lines.get(2), 19998, 5002);

		// At 30000 points the third segment fills to 10000 (19998 to 29997), and a fourth segment
		// with 29997 to 29999, 3 points, appears. The test expects the filled segment at overlay
		// index 3 and the new one at index 2.
		addPoints(track, 5000);
		refresh();
		lines = of(map(a), Polyline.class);
		assertEquals(4, lines.size());
		assertSegment(lines.get(3), 19998, 10000);
		assertSegment(lines.get(2), 29997, 3);
	}

	@Test
	public void withoutAFixTheMarkerSitsOnTheLastRecordedPoint() throws Exception {
		BaiduMapRealTimeTrackActivity a = startLiveMap(1);
		refresh();
		BaiduMap map = map(a);
		a.findViewById(R.id.go_mylocation).performClick();
		// With an empty track and no fix, the button changes nothing: there are no overlays and no
		// camera target.
		assertTrue(map.getOverlays().isEmpty());
		assertNull(map.getMapStatus().target);
		assertEquals("00:00:00", text(a, R.id.data_duration));

		addPoints(((App) a.getApplication()).getTrackData(), 2);
		refresh();
		assertEquals(1, of(map, Polyline.class).size());
		// Without any fix, the circle is drawn with radius 0.
		assertEquals(0, of(map, Circle.class).get(0).getRadius());
		Marker current = of(map, Marker.class).get(0);
		assertEquals(point(1), current.getPosition().latitude, 1e-9);
		Marker start = of(map, Marker.class).get(1);
		map.performMarkerClick(start);
		assertEquals(point(0), map.getMapStatus().target.latitude, 1e-9);
		// The button returns the camera to the last recorded point.
		a.findViewById(R.id.go_mylocation).performClick();
		assertEquals(point(1), map.getMapStatus().target.latitude, 1e-9);
	}

	private BaiduMapRealTimeTrackActivity startLiveMap(int units) {
		grantLocation();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapRealTimeTrackActivity.class)
				.putExtra("mph_or_kmh", units);
		ActivityController<BaiduMapRealTimeTrackActivity> c =
				Robolectric.buildActivity(BaiduMapRealTimeTrackActivity.class, intent).setup();
		controller = c;
		return c.get();
	}

	/** The platform hands on fixes no closer than the requested interval. */
	private static void nextSecond() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for two passes of the map's refresh thread, then runs what they posted. */
	private static void refresh() throws InterruptedException {
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		// Both the wall-clock and the elapsed-realtime stamps are set to now.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private static double point(int i) {
		// Point i has latitude 20 + i × 0.00001, so each latitude identifies its index.
		return 20 + i * 1e-5;
	}

	private static void addPoints(TrackData track, int count) {
		// Numbering continues from the current size, so later calls extend the same sequence. Each
		// point gets time i × 1000 ms, speed 5 m/s and longitude 100.
		int start = track.getPoints().size();
		for (int i = start; i < start + count; i++) {
			track.add(new PointRecord(new com.google.android.gms.maps.model.LatLng(point(i), 100), i * 1000L,
					5f, 0));
		}
	}

	private static void assertSegment(Polyline line, int first, int size) {
		List<LatLng> points = line.getPoints();
		assertEquals(size, points.size());
		for (int i = 0; i < size; i++) {
			assertEquals(point(first + i), points.get(i).latitude, 1e-9);
		}
	}

	private static void assertLatLngs(double[] latitudes, List<LatLng> points) {
		assertEquals(latitudes.length, points.size());
		for (int i = 0; i < latitudes.length; i++) {
			assertEquals(latitudes[i], points.get(i).latitude, 1e-9);
		}
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	private static <T extends Overlay> List<T> of(BaiduMap map, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay o : map.getOverlays()) {
			// Overlays of the given type are kept in the map's own order, which the index-based
			// asserts depend on.
			if (type.isInstance(o)) found.add(type.cast(o));
		}
		return found;
	}

	private static String bubbleTitle(BaiduMap map) {
		// The bubble's title is its first child, a TextView.
		return ((TextView) ((InfoBubbleView) map.getInfoWindow().getView()).getChildAt(0)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
