// Stand-in for Google Maps' LatLng (obfuscated field names: a = latitude, b = longitude).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double a, b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }
}
