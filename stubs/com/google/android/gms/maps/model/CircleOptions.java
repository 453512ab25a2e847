// Stand-in for Google Maps' CircleOptions (obfuscated: a(int) fill colour, a(float) stroke width).
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	int fillColor;
	float strokeWidth = 10f;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions a(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions a(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}
}
