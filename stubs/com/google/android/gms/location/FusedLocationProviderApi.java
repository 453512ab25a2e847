// Stand-in for Google Play services' fused location provider: hands on the platform
// LocationManager's GPS fixes to the project's listener on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> forwarders =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener) {
		request(client.getContext(), request, listener);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		remove(client.getContext(), listener);
	}

	void request(Context context, LocationRequest request, final LocationListener listener) {
		remove(context, listener);
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		forwarders.put(listener, forwarder);
		// Fixes come from GPS alone, and only the interval is used, while the fused provider also
		// weighs priority, the fastest interval and other sources.
		manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER,
				request.getInterval(), 0f, forwarder, Looper.getMainLooper());
	}

	void remove(Context context, LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager(context).removeUpdates(forwarder);
		}
	}

	private static LocationManager manager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
