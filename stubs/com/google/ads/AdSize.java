// Stand-in for the AdMob SDK's com.google.ads.AdSize: no ad network is available here.
package com.google.ads;

/**
 * The size of a banner ad.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
