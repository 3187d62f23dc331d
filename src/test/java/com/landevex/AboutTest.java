package com.landevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.landevex.activity.AboutActivity;
import com.landevex.activity.ChannelActivity;
import com.landevex.activity.FeedBackActivity;
import com.landevex.activity.WebViewActivity;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.GoogleAnalyticsSessionManager;
import com.landevex.util.UrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class AboutTest extends AppTestCase {

	// About button opens About with version and MAC; Login loads the box-login page; Feedback opens; free user banner.
	@Test
	public void about() throws Exception {
		ChannelActivity ch = ChannelScreenTest.open();
		ch.findViewById(R.id.about_button).performClick();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, nextStarted(ch)).setup().get();
		assertEquals("SKV-A-20121025", ((TextView) a.findViewById(R.id.version_textview)).getText().toString());
		assertEquals(LandeVexApplication.getInstance().getLocalMacAddress(),
				((TextView) a.findViewById(R.id.mac_textview)).getText().toString());
		a.findViewById(R.id.login).performClick();
		Intent login = nextStarted(a);
		assertEquals("about", login.getStringExtra("about"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, login).setup().get();
		assertEquals(UrlFactory.getLoginUrl(), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		a.findViewById(R.id.feedback).performClick();
		assertEquals(FeedBackActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(((ViewGroup) a.findViewById(R.id.about_ads_banner)).getChildAt(0) instanceof AdView);
	}

	// A paying user (a paid billing notice, then a launch) gets no banner on About.
	@Test
	public void payingUserHasNoBanner() throws Exception {
		new URL(UrlFactory.getUrlForSendBilling("2", "1", "4.99")).openStream().close();
		launch();
		GoogleAnalyticsSessionManager.getInstance(LandeVexApplication.getInstance());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.about_ads_banner)).getChildCount());
	}
}
