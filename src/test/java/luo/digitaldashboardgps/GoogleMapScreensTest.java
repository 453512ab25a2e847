/*
 * Exercises the live track map, the find-my-car map and the my-location map end to end. Each test
 * opens screens through open(), which keeps their controllers for teardown, and feeds GPS fixes
 * through the shadow LocationManager with fix(). It then reads markers, polylines, circles, the
 * camera and the panel TextViews. Results that arrive later are awaited with waitFor(), which
 * polls while idling the main looper. The app's shared track data links the recorder, the map
 * screens and the assertions.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import fenronor.pd.service.MobilityService;
import luo.app.App;
import luo.track.PointRecord;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapScreensTest {
	/**
	 * Base fix time in epoch milliseconds; later fixes add whole seconds, e.g. T0 + 10000 is ten
	 * seconds on, which the live panel shows as 00:00:10.
	 */
	private static final long T0 = 1467555330000L;
	/**
	 * Newest controller first, so stopThreads tears the screens down in reverse order of opening.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<>();
	/**
	 * Set only by the test that builds the recording service; stopThreads destroys it when it is
	 * not null.
	 */
	private ServiceController<LocalService> recorder;
	private App app;

	@Before
	public void grantLocation() {
		app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void stopThreads() {
		for (ActivityController<?> c : activities) {
			c.pause().stop().destroy();
		}
		if (recorder != null) {
			recorder.destroy();
		}
	}

	@Test
	public void liveMapFromTheMenuDrawsTheRecordedRouteAndPanelInTheChosenUnit() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		recorder = Robolectric.buildService(LocalService.class, shadowOf(main).getNextStartedService()).create();
		// Choosing mph first makes the live map opened next show speeds in mph and distance in
		// miles.
		shadowOf(main).clickMenuItem(R.id.menu_mph);
		shadowOf(main).clickMenuItem(R.id.menu_live_map);
		GoogleMapRealTimeTrackActivity live = open(GoogleMapRealTimeTrackActivity.class,
				shadowOf(main).getNextStartedActivity());
		// Two fixes 0.001 degree of latitude and ten seconds apart, at 10 m/s, with accuracy 4 and
		// then 6.
		fix(51.5000, -0.1200, 10f, 4f, T0);
		waitFor(() -> app.getTrackData().getPoints().size() == 1);
		fix(51.5010, -0.1200, 10f, 6f, T0 + 10000);
		waitFor(() -> app.getTrackData().getPoints().size() == 2);
		GoogleMap map = map(live);
		// Waits for four polylines, with the route at index 2 holding both points and the distance
		// panel updated. The 0.001 degree is about 111 m, which shows as 0.069 miles.
		waitFor(() -> map.getPolylines().size() == 4 && map.getPolylines().get(2).getPoints().size() == 2
				&& "0.069".equals(text(live, R.id.data_distance)));

		// Index 2 is the recorded route; its last point equals the second stored track point.
		Polyline route = map.getPolylines().get(2);
		assertEquals(app.getTrackData().getPoints().get(1).latLng, route.getPoints().get(1));
		assertEquals(51.5010, map.getPolylines().get(3).getPoints().get(1).latitude, 1e-9);
		// The current-position marker is found by title: 10 m/s times 2.23694 is about 22.37 mph.
		Marker current = marker(map, "22.37 mph");
		assertEquals(51.5010, current.getPosition().latitude, 1e-9);
		assertEquals(app.getString(R.string.startPoint), map.getMarkers().get(1).getTitle());
		Circle accuracy = map.getCircles().get(0);
		// The accuracy circle takes the latest fix's 6 m, not the first fix's 4 m.
		assertEquals(6.0, accuracy.getRadius(), 1e-6);
		assertEquals(51.5010, map.getCameraTarget().latitude, 1e-9);
		assertEquals("MI", text(live, R.id.distance_unit));
		assertEquals("00:00:10", text(live, R.id.data_duration));
		assertEquals("24.89", text(live, R.id.data_avgspeed));
		assertEquals("22.37", text(live, R.id.data_maxspeed));
		assertEquals("MPH", text(live, R.id.maxspeed_unit));
		assertEquals(View.VISIBLE, ((ViewGroup) live.findViewById(R.id.ad_container)).getChildAt(0).getVisibility());
	}

	@Test
	public void findMyCarFromTheMenuPlacesTheCarAtTheLastKnownLocation() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// The fix is sent before the finder opens, so there is a last known location to place the
		// car at.
		fix(48.8584, 2.2945, 0f, 12f, T0);
		shadowOf(main).clickMenuItem(R.id.menu_find_my_car);
		GoogleMapFindMyCarActivity finder = open(GoogleMapFindMyCarActivity.class,
				shadowOf(main).getNextStartedActivity());
		GoogleMap map = map(finder);

		// The car and camera are checked only after the MobilityService that the finder requests
		// has been started.
		answerParkingRequest();

		Marker car = map.getMarkers().get(0);
		assertEquals(48.8584, car.getPosition().latitude, 1e-9);
		assertEquals(2.2945, car.getPosition().longitude, 1e-9);
		assertEquals(12.0, map.getCircles().get(0).getRadius(), 1e-6);
		assertEquals(48.8584, map.getCameraTarget().latitude, 1e-9);
		assertEquals(18f, map.getCameraZoom(), 0f);

		// A later fix adds a second marker at the new position while the camera stays on the car.
		fix(48.8600, 2.3000, 0f, 5f, T0 + 10000);
		assertEquals(48.8600, map.getMarkers().get(1).getPosition().latitude, 1e-9);
		assertEquals(48.8584, map.getCameraTarget().latitude, 1e-9);
	}

	@Test
	public void myLocationMapMovesTheCameraToTheFirstFixOnlyAndSwitchesLayers() throws Exception {
		GoogleMapActivity screen = open(GoogleMapActivity.class, null);
		GoogleMap map = map(screen);
		fix(40.0, -3.0, 0f, 5f, T0);
		fix(41.0, -4.0, 0f, 5f, T0 + 10000);
		// The camera stays on the first fix at zoom 16; the second fix does not move it.
		assertEquals(40.0, map.getCameraTarget().latitude, 1e-9);
		assertEquals(16f, map.getCameraZoom(), 0f);

		screen.findViewById(R.id.map_layer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 2 of the layer dialog selects the satellite map type.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void liveMapWithoutAFixMarksTheLastRecordedPointInKnots() throws Exception {
		// Points go straight into the shared track data, with no recorder and no GPS fix.
		app.getTrackData().add(point(30.0, 10.0, 5f, T0));
		app.getTrackData().add(point(30.001, 10.0, 5f, T0 + 5000));
		GoogleMapRealTimeTrackActivity live = open(GoogleMapRealTimeTrackActivity.class,
				new Intent(app, GoogleMapRealTimeTrackActivity.class).putExtra("mph_or_kmh", 3));
		GoogleMap map = map(live);
		waitFor(() -> map.getMarkers().size() == 2 && !"0.00".equals(text(live, R.id.data_maxspeed)));

		assertEquals(30.001, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		// With no fix there is no accuracy, so the radius is 0 and the marker sits on the last
		// recorded point.
		assertEquals(0.0, map.getCircles().get(0).getRadius(), 0);
		assertEquals(30.001, map.getCameraTarget().latitude, 1e-9);
		assertEquals(15f, map.getCameraZoom(), 0f);
		assertEquals("0.00 knot", map.getMarkers().get(0).getTitle());
		assertEquals("N MI", text(live, R.id.distance_unit));
		assertEquals("KNOT", text(live, R.id.avgspeed_unit));
		// The top recorded speed, 5 m/s, times 1.94384 is about 9.72 knots.
		assertEquals("9.72", text(live, R.id.data_maxspeed));
	}

	@Test
	public void liveMapStopsFollowingOnATouchAndFollowsAgainFromTheMarker() throws Exception {
		GoogleMapRealTimeTrackActivity live = open(GoogleMapRealTimeTrackActivity.class,
				new Intent(app, GoogleMapRealTimeTrackActivity.class).putExtra("mph_or_kmh", 1));
		GoogleMap map = map(live);
		fix(20.0, 5.0, 0f, 8f, T0);
		waitFor(() -> map.getMarkers().size() == 1);
		Marker current = map.getMarkers().get(0);

		// A touch stops the camera following. The marker still moves to 20.1 while the camera
		// stays at 20.0.
		touch(live.findViewById(R.id.map_container));
		fix(20.1, 5.0, 0f, 8f, T0 + 10000);
		waitFor(() -> current.getPosition().latitude == 20.1);
		assertEquals(20.0, map.getCameraTarget().latitude, 1e-9);

		// Tapping the current marker turns following back on, so the camera reaches the next fix.
		map.tapMarker(current);
		fix(20.2, 5.0, 0f, 8f, T0 + 20000);
		waitFor(() -> map.getCameraTarget().latitude == 20.2);

		touch(live.findViewById(R.id.map_container));
		// After another touch, the my-location button also restores following.
		live.findViewById(R.id.go_mylocation).performClick();
		fix(20.3, 5.0, 0f, 8f, T0 + 30000);
		waitFor(() -> map.getCameraTarget().latitude == 20.3);
	}

	@Test
	public void findMyCarWithoutAKnownLocationPlacesNoCarAndKeepsFollowingUntilATouch() throws Exception {
		GoogleMapFindMyCarActivity finder = open(GoogleMapFindMyCarActivity.class, null);
		GoogleMap map = map(finder);
		answerParkingRequest();
		assertTrue(map.getMarkers().isEmpty());
		// With no known location, no car is placed and the camera target stays null.
		assertNull(map.getCameraTarget());

		fix(10.0, 10.0, 0f, 5f, T0);
		assertEquals(10.0, map.getCameraTarget().latitude, 1e-9);
		// Until this touch the camera followed the first fix; afterwards a new fix only moves the
		// marker.
		touch(finder.findViewById(R.id.map_container));
		fix(10.5, 10.0, 0f, 5f, T0 + 10000);
		assertEquals(10.5, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(10.0, map.getCameraTarget().latitude, 1e-9);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		activities.add(0, c);
		idle();
		return c.get();
	}

	private void answerParkingRequest() {
		Intent request;
		// Skips queued service intents until the MobilityService one. If the queue runs out first,
		// the null intent ends the test with a NullPointerException.
		do {
			request = shadowOf(app).getNextStartedService();
		} while (!MobilityService.class.getName().equals(request.getComponent().getClassName()));
		Robolectric.buildService(MobilityService.class, request).create().startCommand(0, 1);
		idle();
	}

	private void fix(double lat, double lon, float speed, float accuracy, long time) {
		// Advances the looper six seconds before each fix, so the fixes are spaced in looper time
		// as well as in their fix times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setAccuracy(accuracy);
		l.setTime(time);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	private static PointRecord point(double lat, double lon, float speed, long time) {
		return new PointRecord(new LatLng(lat, lon), time, speed, 0);
	}

	private static void touch(View view) {
		// A single ACTION_DOWN at (1,1) with zero event times is the whole gesture these tests
		// send.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static GoogleMap map(android.support.v4.app.FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, each with a 50 ms real sleep and a looper idle, about five
		// seconds in all. It then asserts the condition once more, so a timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
