// Stand-in for the AdMob SDK's com.google.ads.AdRequest: no ad network is available here.
package com.google.ads;

/**
 * A request for an ad.
 */
public class AdRequest {
	/**
	 * Why no ad was received.
	 */
	public enum ErrorCode {
		/** No ad is available. */
		NO_FILL
	}
}
