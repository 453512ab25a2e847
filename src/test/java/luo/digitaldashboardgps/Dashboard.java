/*
 * Drives the app under Robolectric as a user, the GPS receiver and the compass would, and reads
 * back what the two dashboard surface views draw. start() must run first: it waits for Splash to
 * start MainActivity, builds the recording service, registers the two sensors and sizes both
 * views. fix() and sensors() push platform events, and speedText() and trackInfo() make a view
 * refresh its strings and then read them from private fields by reflection.
 */
package luo.digitaldashboardgps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Test helper: drives the app as a user and the GPS would, and reads what the dashboard shows. */
public class Dashboard {
	public MainActivity main;
	public ServiceController<LocalService> service;

	/** Launches Splash and waits until it has started MainActivity; then starts both. */
	public static Dashboard start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// Polls up to 200 rounds, each sleeping 50 ms of real time and advancing the main looper
		// by 500 ms. Splash so gets about 10 s of real time and 100 s of looper time before the
		// AssertionError below.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("Splash did not start MainActivity");
		}
		Dashboard d = new Dashboard();
		d.main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent started = shadowOf(d.main).getNextStartedService();
		d.service = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager has no sensors until they are added here. sensors() looks them
		// up with getDefaultSensor, so it depends on these two calls.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		for (int id : new int[] { R.id.speedometer, R.id.trackinfo }) {
			SurfaceView view = (SurfaceView) d.main.findViewById(id);
			// Each surface callback is told the surface is 640 by 480, which gives the views a
			// size to draw with.
			for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceChanged(view.getHolder(), 0, 640, 480);
			}
		}
		return d;
	}

	/** Feeds a GPS fix through the platform LocationManager and waits until the recorder took it. */
	public void fix(double lat, double lon, float speed, long time) throws Exception {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setTime(time);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		// Sleeps 1.3 s of real time after idling, giving the recorder time to take the fix before
		// the caller reads the display.
		Thread.sleep(1300);
	}

	/** Sends the device's gravity and magnetic field vectors to the sensor listeners. */
	public void sensors(float[] gravity, float[] magnetic) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD }) {
			SensorEvent e = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
					.setValues(type == Sensor.TYPE_ACCELEROMETER ? gravity : magnetic).build();
			shadowOf(sensors).sendSensorEventToListeners(e);
		}
	}

	public String speedText() throws Exception {
		// loadGpsData runs before the read so that speedText and unitText hold the latest fix,
		// e.g. "36.0" and "KM/H".
		Object panel = main.findViewById(R.id.speedometer);
		((luo.customview.SurfaceViewSpeedometerGPSPanel) panel).loadGpsData();
		return field(panel, "speedText") + " " + field(panel, "unitText");
	}

	/** The values of the track info rows: start time, max speed, average speed, altitude, heading. */
	public String[] trackInfo() throws Exception {
		Object view = main.findViewById(R.id.trackinfo);
		// drawFrame is private, so it is invoked by reflection. The call fills strValues, which is
		// then read back.
		Method draw = view.getClass().getDeclaredMethod("drawFrame");
		draw.setAccessible(true);
		draw.invoke(view);
		return (String[]) field(view, "strValues");
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found and NoSuchFieldException is thrown.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
