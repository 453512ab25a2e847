/*
 * Keeps GPS tracking running in the background. onCreate takes the shared GPS and track objects
 * from the application, initializes and starts the GPS, loads stored track data and starts an
 * UpdateThread with a 1000 argument. onDestroy stops the GPS and sets the ticker's stopped flag.
 * lastEvent keeps the name of the latest lifecycle callback in a static field.
 */
package luo.digitaldashboardgps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import luo.app.App;
import luo.gps.GpsData;
import luo.track.TrackData;

public class LocalService extends Service {
	public static String lastEvent = "";
	private UpdateThread ticker;

	double previousLatitude;
	double previousLongitude;
	double latitude;
	double longitude;
	double totalDistance;
	List items;

	TrackData store;
	GpsData tracker;
	App app;

	/**
	 * Location.distanceBetween writes the result into the first slot of the one-element array, in
	 * meters.
	 */
	public double distanceMeters(double lat1, double lng1, double lat2,
			double lng2) {
		float[] distance = new float[1];
		android.location.Location.distanceBetween(lat1, lng1, lat2, lng2,
				distance);
		return distance[0];
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (App) getApplication();
		tracker = app.getGpsData();
		tracker.init();
		tracker.start();

		store = app.getTrackData();
		store.load();

		items = store.items;

		ticker = new UpdateThread(this, 1000);
		ticker.start();

		Log.i("Service", "onCreate");
		lastEvent = "onCreate";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tracker != null) {
			tracker.stop();
		}

		if (ticker != null) {
			// Only the flag is set; the thread is neither interrupted nor joined here.
			ticker.stopped = true;
			ticker = null;
		}

		Log.i("Service", "onDestroy");
		lastEvent = "onDestroy";
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("Service", "onStart");
		lastEvent = "onStart";
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		Log.i("Service", "onUnbind");
		lastEvent = "onUnbind";
		// Returning false means onRebind is not called for later clients.
		return false;
	}
}
