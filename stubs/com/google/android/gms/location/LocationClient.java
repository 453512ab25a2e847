// Stand-in for the older Google Play services LocationClient: connecting succeeds at once and fixes
// come from the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationListener listener;
	private boolean connected;

	/**
	 * The failure listener is dropped, so a failed connection is never reported.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	/** Ends the updates this client requested. */
	public void disconnect() {
		if (listener != null) {
			LocationServices.FusedLocationApi.remove(context, listener);
			listener = null;
		}
		connected = false;
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		this.listener = listener;
		LocationServices.FusedLocationApi.request(context, request, listener);
	}
}
