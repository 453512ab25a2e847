/*
 * Stand-in for the Tapjoy SDK's entry class (com.tapjoy.Tapjoy). There is no Tapjoy server here:
 * the stand-in is always connected and keeps a virtual-currency balance of 0 points (unpaid), so
 * ads stay on. Only code among the tests may raise the balance, through the package field.
 */
package com.tapjoy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Tapjoy {
	static int balance = 0;

	public static boolean isConnected() {
		return true;
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}

	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
		final int points = balance;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetCurrencyBalanceResponse("points", points);
			}
		});
	}
}
