// Stand-in for the AdMob SDK's com.google.ads.AdView: no ad network is available here, so the
// banner stays empty.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * A banner ad container. With no ad network it never shows anything.
 */
public class AdView extends LinearLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * No ad network is here: nothing is loaded and the banner stays empty.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	/**
	 * Nothing was loaded, so there is nothing to release.
	 */
	public void destroy() {
	}
}
