// Stand-in for Google Maps' UiSettings: the three switches the project sets through the obfuscated
// a(boolean), b(boolean) and c(boolean); a() reads the first back.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean first = true;
	private boolean second;
	private boolean third = true;

	public boolean a() {
		return first;
	}

	public void a(boolean enabled) {
		first = enabled;
	}

	public void b(boolean enabled) {
		second = enabled;
	}

	public void c(boolean enabled) {
		third = enabled;
	}
}
