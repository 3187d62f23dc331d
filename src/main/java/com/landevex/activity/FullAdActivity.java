package com.landevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

/**
 * Interstitial screen shown before ChannelActivity. Every exit path (dismissed, failed, left the
 * app) starts ChannelActivity and finishes this activity, so it never stays in the back stack.
 */
public class FullAdActivity extends Activity implements AdListener {
	// Full screen ad keys
	private final static String FULL_SCREEN_APP_ID = "YOUR_ADMOB_PUBLISHER_ID";

	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_ad);

		// Create the interstitial
		interstitial = new InterstitialAd(this, FULL_SCREEN_APP_ID);

		// Create a generic request for ad
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
	}

	/**
	 * Go to Channel activity when ad was dismissed
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		startActivity(new Intent(this, ChannelActivity.class));
		finish();
	}

	/**
	 * Go to Channel activity when there is no ad
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// The application context is used because this activity finishes right after the toast is
		// shown.
		Toast.makeText(LandeVexApplication.getInstance(), "No ad found!",
				Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, ChannelActivity.class));
		finish();
	}

	/**
	 * Go to Channel activity when leaving the ad application
	 */
	@Override
	public void onLeaveApplication(Ad ad) {
		startActivity(new Intent(this, ChannelActivity.class));
		finish();
	}

	/**
	 * Showing the ad needs no action; navigation happens on dismiss or leave.
	 */
	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Only the interstitial created in onCreate is shown; a callback for any other Ad does
		// nothing.
		if (ad == interstitial) {
			interstitial.show(); // Show the screen overlay with advertisement
			// Notify user this is an ad
			Toast.makeText(
					LandeVexApplication.getInstance(),
					"This is an advertisement. You may close it by pressing the x at the left corner. It will not display any more after you order Cloud TV services.",
					Toast.LENGTH_LONG).show();
		}

	}

}
