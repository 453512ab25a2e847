// Stand-in for the Baidu location SDK's client: between start() and stop() it hands on the
// platform LocationManager's fixes (GPS when the option opens it, else network) as BDLocations.
// No offset is applied whatever the coordinate type: fixes stay in the platform's coordinates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
					location.getAccuracy());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scanSpan of 0, the default here, keeps updates coming, unlike the Baidu SDK, where
			// 0 asks for a single fix.
			locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
					platformListener, Looper.getMainLooper());
			started = true;
		} catch (SecurityException | IllegalArgumentException e) {
			android.util.Log.w("LocationClient", "no location updates: " + e);
		}
	}

	public void stop() {
		if (!started) return;
		locationManager.removeUpdates(platformListener);
		started = false;
	}
}
