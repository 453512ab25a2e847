// Stand-in for Google Play services' LocationRequest, under the obfuscated names the project calls.
// Fixes come from the platform GPS provider, so only the interval takes effect.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 3600000L;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** create() in the older API */
	public static LocationRequest a() {
		return new LocationRequest();
	}

	/** setInterval(long) */
	public LocationRequest a(long millis) {
		interval = millis;
		return this;
	}

	/** setFastestInterval(long) */
	public LocationRequest b(long millis) {
		return this;
	}

	/** setPriority(int) */
	public LocationRequest a(int priority) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
