/*
 * Hosts a single WebView. The html extra takes precedence over about, and with neither extra the
 * view stays blank.
 */
package com.landevex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.landevex.tv.R;
import com.landevex.util.UrlFactory;

/**
 * Shows the billing page HTML passed as the extra "html", with links relative to web_host, or
 * with the extra "about" loads the box login page.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		WebView webView = (WebView) findViewById(R.id.webview);
		String html = getIntent().getStringExtra("html");
		if (html != null) {
			// Using web_host as the base URL lets relative links and images in the passed HTML
			// resolve against that host.
			webView.loadDataWithBaseURL(UrlFactory.web_host, html, "text/html", "utf-8", null);
		} else if (getIntent().getStringExtra("about") != null) {
			webView.loadUrl(UrlFactory.getLoginUrl());
		}
	}
}
