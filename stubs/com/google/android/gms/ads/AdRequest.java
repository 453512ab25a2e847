/*
 * Stand-in for AdMob's ad request (com.google.android.gms.ads.AdRequest). The builder's build() is
 * also called under its obfuscated name a().
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}

		public AdRequest a() {
			return build();
		}
	}
}
