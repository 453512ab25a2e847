// Stand-in for Google Maps' BitmapDescriptor: a marker icon; no map is drawn, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
