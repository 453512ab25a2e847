/*
 * Stand-in for a Tapjoy placement (com.tapjoy.TJPlacement). A request succeeds with empty content;
 * showing it displays nothing and reports show and dismiss to the listener, on the main looper as
 * the SDK does.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
	private final TJPlacementListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean contentReady;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.listener = listener;
	}

	public void requestContent() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				contentReady = true;
				listener.onRequestSuccess(TJPlacement.this);
				listener.onContentReady(TJPlacement.this);
			}
		});
	}

	public void showContent() {
		if (!contentReady) {
			return;
		}
		contentReady = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onContentShow(TJPlacement.this);
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}
}
