/*
 * Stand-in for Google Play services' LatLng (not served by any registry). The project was compiled
 * against an obfuscated build, so the latitude and longitude fields are named a and b.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double a;
	public final double b;

	public LatLng(double latitude, double longitude) {
		this.a = latitude;
		this.b = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + a + "," + b + ")";
	}
}
