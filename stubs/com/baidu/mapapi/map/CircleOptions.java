// Stand-in for the Baidu map SDK's circle description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
	LatLng center;
	int radius;
	Stroke stroke;
	int fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	/**
	 * The circle made here keeps only centre and radius.
	 */
	@Override
	Overlay create() {
		return new Circle(this);
	}
}
