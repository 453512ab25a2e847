// Stand-in for Google Maps' Circle (obfuscated: a() centre, b() radius, a(double) set radius).
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
	}

	public LatLng a() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double b() {
		return radius;
	}

	public void a(double radius) {
		this.radius = radius;
	}
}
