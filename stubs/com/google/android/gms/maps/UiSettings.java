// Stand-in for Google Maps' UiSettings: the zoom controls and compass switches, and a third that the
// project sets through its obfuscated name c(boolean).
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled;
	private boolean third = true;

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void c(boolean enabled) {
		third = enabled;
	}
}
