/*
 * Reads a version-check JSON response into a Bundle carried as the first slot of a HandledResult.
 * Only the string overload does this; the Object and stream overloads yield null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.util.Logger;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionHandler implements Handleable {

	public static final boolean NO_UPDATE_APK = true;

	/**
	 * Each key names both the JSON field that is read and the Bundle entry that is written, so a
	 * change here changes both sides.
	 */
	public static final String KEY_URL = "apk_url";
	public static final String KEY_MUST_UPDATE = "must_update";
	public static final String KEY_VERSION = "apk_version";
	public static final String KEY_CODE = "error_code";
	public static final String KEY_DESCRIPTION = "description";

	@Override
	public HandledResult handle(Object data, Bundle params,
			AbstractOperation operation) {
		return null;
	}

	@Override
	public HandledResult handle(String data, Bundle operationParams,
			AbstractOperation operation) {
		Logger.e("versionHanld", data + "");

		HandledResult handledResult = null;
		try {
			// All five fields are required: any missing or mistyped one throws JSONException, and
			// the method then returns null instead of a partial Bundle.
			JSONObject jobj = new JSONObject(data);
			Bundle b = new Bundle();
			b.putString(KEY_URL, jobj.getString(KEY_URL));
			b.putBoolean(KEY_MUST_UPDATE, jobj.getBoolean(KEY_MUST_UPDATE));
			b.putString(KEY_VERSION, jobj.getString(KEY_VERSION));
			b.putInt(KEY_CODE, jobj.getInt(KEY_CODE));
			b.putString(KEY_DESCRIPTION, jobj.getString(KEY_DESCRIPTION));
			handledResult = new HandledResult(b, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return handledResult;
	}

	@Override
	public HandledResult handle(InputStream data, Bundle operationParams,
			AbstractOperation operation) {
		return null;
	}

	@Override
	public int getContentType() {
		return 1;
	}

}
