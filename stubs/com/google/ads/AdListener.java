// Stand-in for the AdMob SDK's com.google.ads.AdListener: no ad network is available here.
package com.google.ads;

/**
 * Callbacks of an {@link Ad}.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
