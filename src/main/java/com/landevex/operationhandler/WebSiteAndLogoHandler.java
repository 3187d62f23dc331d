/*
 * Reads the website and logo strings from a JSON reply and returns them in a Bundle under
 * KEY_WEB_SITE and KEY_LOGO_URL. Invalid JSON or a missing key gives a null result, and the stream
 * and Object overloads always return null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteAndLogoHandler implements Handleable {
	public static final String KEY_WEB_SITE = "website";
	public static final String KEY_LOGO_URL = "logo_url";

	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public HandledResult handle(String content, Bundle data,
			AbstractOperation operationObj) {
		try {
			JSONObject jobj = new JSONObject(content);
			String webSite = jobj.getString("website");
			// The JSON key is "logo", but the value is stored under "logo_url", so callers must
			// read it with KEY_LOGO_URL.
			String logoURL = jobj.getString("logo");
			Bundle b = new Bundle();
			b.putString(KEY_WEB_SITE, webSite);
			b.putString(KEY_LOGO_URL, logoURL);
			return new HandledResult(b, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public HandledResult handle(InputStream reader, Bundle data,
			AbstractOperation operationObj) {
		return null;
	}

	@Override
	public HandledResult handle(Object objContent, Bundle data,
			AbstractOperation operationObj) {
		return null;
	}
}
