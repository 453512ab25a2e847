// Stand-in for the Baidu map SDK's coordinate converter. The real one shifts GPS coordinates by
// the map maker's own offset table, which is not to be had: this one hands back the coordinates
// it was given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType { GPS }

	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		source = latLng;
		return this;
	}

	public LatLng convert() {
		return source == null ? null : new LatLng(source.latitude, source.longitude);
	}
}
