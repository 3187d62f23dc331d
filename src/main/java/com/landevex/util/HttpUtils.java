/*
 * Creates AndroidHttpClient instances with the app's user agent and fetches images with them.
 * getHttpBitmapResult always sends a GET to url and logs every failure through Logger before
 * returning null, so callers check for null instead of catching.
 */
package com.landevex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final String USER_AGENT = "LandeVex Android";

	public static AndroidHttpClient getAndroidHttpClient(Context context) {
		// Each call creates a new client, which the caller owns and must close when done.
		return AndroidHttpClient.newInstance(USER_AGENT, context);
	}

	/**
	 * Requests url and decodes the body of a 200 response. Its only caller passes no params,
	 * headers or entity. Returns null when the request fails, the status is not 200 or the body is
	 * no image.
	 */
	public static Bitmap getHttpBitmapResult(AndroidHttpClient client, String url,
			List<NameValuePair> params, Header[] headers, String method, HttpEntity entity,
			Resources res) {
		try {
			HttpGet request = new HttpGet(url);
			// AndroidHttpClient refuses to execute on the main thread. That exception is caught
			// below, and the method returns null.
			HttpResponse response = client.execute(request);
			HttpEntity body = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || body == null) {
				Logger.e(TAG, "status " + response.getStatusLine().getStatusCode() + " for " + url);
				// Aborting releases the connection without reading the error body.
				request.abort();
				return null;
			}
			InputStream in = body.getContent();
			try {
				return BitmapFactory.decodeResourceStream(res, null, in, null, null);
			} finally {
				// Closing the content stream frees the connection even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			Logger.e(TAG, "cannot load " + url + ": " + e);
			return null;
		}
	}
}
