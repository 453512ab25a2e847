// Stand-in for the AdMob banner size; `a` is the obfuscated BANNER.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize a = new AdSize();

	private AdSize() {
	}
}
