// Stand-in for Google Maps' Marker. Showing the info window asks the map's info window adapter, as
// the real map does.
package com.google.android.gms.maps.model;

public final class Marker {
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final InfoWindowHost host;
	private LatLng position;
	private String title;
	private String snippet;

	public Marker(InfoWindowHost host, MarkerOptions options) {
		this.host = host;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setAnchor(float u, float v) {
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
