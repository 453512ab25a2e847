/*
 * Listens to the platform GPS provider and to GNSS status. It keeps the latest fix, its
 * elapsed-realtime arrival time and the latest satellite info in volatile fields that other
 * threads read. Calls go init, then start, then stop: start and stop use the LocationManager that
 * init fetches. A fix counts as current only within FIX_TIMEOUT_MS of its arrival, and a valid
 * speed also needs the fix to carry one.
 */
package luo.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * GPS state read from the platform LocationManager: the last fix, its speed and the satellites.
 * A fix older than FIX_TIMEOUT_MS counts as lost.
 */
public class GpsData implements LocationListener {
	static final long FIX_TIMEOUT_MS = 10000;

	private final Context context;
	private LocationManager locationManager;
	private volatile Location location;
	/**
	 * Elapsed realtime, not wall time, so a change of the device clock cannot make a fix look
	 * fresh or stale.
	 */
	private volatile long fixElapsed;
	private volatile SatelliteInfo satellites;
	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			satellites = new SatelliteInfo(status);
		}
	};

	public GpsData(Context context) {
		this.context = context.getApplicationContext();
	}

	public void init() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		try {
			// Asks for updates every 1000 ms with no minimum distance, delivered on the main
			// looper.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this,
					Looper.getMainLooper());
			locationManager.registerGnssStatusCallback(gnssCallback, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
		locationManager.unregisterGnssStatusCallback(gnssCallback);
	}

	@Override
	public void onLocationChanged(Location fix) {
		location = fix;
		fixElapsed = SystemClock.elapsedRealtime();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/** The last fix, or null before the first one. */
	public Location getLocation() {
		return location;
	}

	public boolean isFixed() {
		// Example: a fix that arrived 10 s ago still counts, while one 10.001 s old does not.
		return location != null && SystemClock.elapsedRealtime() - fixElapsed <= FIX_TIMEOUT_MS;
	}

	public boolean isSpeedValid() {
		return isFixed() && location.hasSpeed();
	}

	/** Speed of the last fix in m/s, 0 when it has none. */
	public float getSpeed() {
		// Read once into a local, so a fix replaced by the main thread between the check and the
		// read cannot mix two fixes.
		Location fix = location;
		return fix != null && fix.hasSpeed() ? fix.getSpeed() : 0;
	}

	public SatelliteInfo getSatellites() {
		return satellites;
	}

	public boolean isGpsEnabled() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isSignalNormal() {
		return isFixed();
	}

	public static void openGpsSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
