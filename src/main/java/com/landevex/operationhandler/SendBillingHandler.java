/*
 * Reads error_code and message from a billing reply's JSON and returns them in a Bundle. The
 * Bundle also carries a NOERROR flag, which is true only when the code is 0. A reply that is not
 * valid JSON or lacks either key gives a null result, and the stream and Object overloads always
 * return null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBillingHandler implements Handleable {
	public static final String NOERROR = "no_error";
	public static final String KEY_CODE = "error_code";
	public static final String MESSAGE = "message";

	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public HandledResult handle(String content, Bundle data,
			AbstractOperation operationObj) {
		try {
			JSONObject jobj = new JSONObject(content);
			Integer error_code = jobj.getInt(KEY_CODE);
			String message = jobj.getString(MESSAGE);

			Bundle b = new Bundle();
			b.putString(MESSAGE, message);
			b.putInt(KEY_CODE, error_code);
			if (error_code != 0)
				b.putBoolean(NOERROR, false);
			else
				b.putBoolean(NOERROR, true);
			// The Bundle is the first HandledResult argument; the other two are null.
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
	};

	@Override
	public HandledResult handle(Object objContent, Bundle data,
			AbstractOperation operationObj) {
		return null;
	};
}
