// Stand-in for the Tencent ads SDK's banner: an ad service is not rebuilt, so it loads nothing
// and shows nothing. loadAD() answers the listener on the main looper with onNoAD, as the real
// banner does when no ad can be fetched.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	public static final int ERROR_NO_AD = 501;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbstractBannerADListener listener;
	private boolean destroyed;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onNoAD(ERROR_NO_AD);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
