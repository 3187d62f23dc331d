/*
 * Pulls the stream_url string out of a JSON reply and returns it as HandledResult's third argument
 * instead of in a Bundle. Invalid JSON or a missing stream_url key gives null, and so do the
 * stream and Object overloads.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUrlHandler implements Handleable {

	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public HandledResult handle(String content, Bundle data,
			AbstractOperation operationObj) {
		try {
			JSONObject jobj = new JSONObject(content);

			String url = jobj.getString("stream_url");
			
			return new HandledResult(null, null, url);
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
