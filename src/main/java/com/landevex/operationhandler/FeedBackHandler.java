/*
 * Reads the error_code field from a feedback JSON response and returns it as the third slot of a
 * HandledResult. The stream overload unzips and delegates, and the Object overload yields null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.util.Logger;
import com.landevex.util.StringUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackHandler implements Handleable{
	@Override
	public HandledResult handle(Object data, Bundle params, AbstractOperation operation) {
		return null;
	}
	
	@Override
	public HandledResult handle(String data, Bundle operationParams, AbstractOperation operation) {
		Logger.e("handle", data);
		HandledResult handledResult = null;
		try {
		    // 将unicode转义字符转化成字符串
			char[] cc = new char[]{};
			StringUtil.fromUnicode(data.toCharArray(), 0,data.length(), cc);
			// 解析json字符
			JSONObject obj = new JSONObject(data);
			// The code is read as a string and then parsed, so a non-numeric value throws
			// NumberFormatException. The JSONException handler does not catch it, and it
			// propagates to the caller.
			int errorCode = Integer.valueOf(obj.getString("error_code"));
			handledResult = new HandledResult(null, null, errorCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return handledResult;
	}

	@Override
	public HandledResult handle(InputStream data, Bundle operationParams, AbstractOperation operation) {
		String res = StringUtil.zippedStreamToString(data);
		return handle(res, operationParams, operation);
	}

	@Override
	public int getContentType() {
		return 1;
	}
}
