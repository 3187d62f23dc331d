// Stand-in for the AdMob SDK's com.google.ads.InterstitialAd: no ad network is available here, so
// every load fails with NO_FILL.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full screen ad. With no ad network a load always reports
 * {@link AdListener#onFailedToReceiveAd} with {@link AdRequest.ErrorCode#NO_FILL}.
 */
public class InterstitialAd implements Ad {
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	/**
	 * Reports the failure on the main thread, so a listener set right after this call still
	 * receives it.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceiveAd(InterstitialAd.this,
							AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * No ad is ever received, so there is nothing to show.
	 */
	public void show() {
	}
}
