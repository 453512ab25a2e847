/*
 * Stand-in for AdMob's ad listener (com.google.android.gms.ads.AdListener), under the names the
 * project was compiled against: a() is "ad loaded".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
