/*
 * Builds the about screen with the version name, the device MAC address, a feedback button, a
 * login button that opens the web view, and a banner ad for free users. It raises the activity
 * count in GoogleAnalyticsSessionManager in onCreate and lowers it in onDestroy after dispatching
 * tracked data. It also logs a page view on every resume.
 */
package com.landevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.GoogleAnalyticsSessionManager;
import com.landevex.util.Logger;

public class AboutActivity extends Activity {

	private AdView adView;
	private Button feedbackBtn;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsSessionManager.getInstance().incrementActivityCount();
		// Stays "unknown" when the package lookup throws.
		String vn = "unknown";
		try {
			vn = LandeVexApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							LandeVexApplication.getInstance().getPackageName(),
							PackageManager.GET_ACTIVITIES).versionName;
			Logger.e("vn", vn + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Any failure leaves mac null, and the text view then keeps its layout text.
		String mac = null;
		try {
			mac = LandeVexApplication.getInstance().getLocalMacAddress();
		} catch (Exception e) {
		}
		setContentView(R.layout.about);
		feedbackBtn = (Button) findViewById(R.id.feedback);
		loginBtn = (Button) findViewById(R.id.login);
		feedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AboutActivity.this,
						FeedBackActivity.class);
				AboutActivity.this.startActivity(i);
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Flurry event is sent on each click, before the web view opens.
				FlurryAgent.onEvent(Constants.EVENT_CODE_LOGIN);
				Intent i = new Intent(AboutActivity.this, WebViewActivity.class);
				Bundle b = new Bundle();
				i.putExtra("about", "about");
				AboutActivity.this.startActivity(i);
			}
		});
		TextView versionTextView = (TextView) this
				.findViewById(R.id.version_textview);
		versionTextView.setText(vn);
		TextView macTextView = (TextView) this.findViewById(R.id.mac_textview);
		if (mac != null) {
			macTextView.setText(mac);
		}

		// adView is only created here, so it stays null for users who are not free, and onDestroy
		// checks for that.
		if (LandeVexApplication.getInstance().getDbHelper().isFreeUser()) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout) findViewById(R.id.about_ads_banner);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(adView, adViewLayoutParams);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Named by the simple class name, so each resume records a view of "AboutActivity".
		GoogleAnalyticsTracker.getInstance().trackPageView(
				this.getClass().getSimpleName());

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// Dispatch sends what was tracked, then the count raised in onCreate is lowered.
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

}
