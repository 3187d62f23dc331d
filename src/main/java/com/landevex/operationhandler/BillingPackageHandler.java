/*
 * Passes a response body through as an unparsed string. The string overload logs it and wraps it
 * as the third argument of a HandledResult. The stream overload first turns a zipped stream into a
 * string with StringUtil and then delegates to it. The Object overload yields null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.util.Logger;
import com.landevex.util.StringUtil;

import java.io.InputStream;

public class BillingPackageHandler implements Handleable
{
		
	@Override
	public HandledResult handle( Object data ,Bundle params, AbstractOperation operation)
	{
		return null;
	}
	
	@Override
	public HandledResult handle( String data, Bundle operationParams , AbstractOperation operation)
	{
		Logger.e("handle", data);
		HandledResult handledResult = null;
		try{
			handledResult = new HandledResult(  null, null, data );
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return handledResult;
	}
	
	@Override
	public HandledResult handle( InputStream data, Bundle operationParams , AbstractOperation operation)
	{
		String res = StringUtil.zippedStreamToString( data );
		return handle( res, operationParams , operation );
	}
	
	@Override
	public int getContentType()
	{
		return 2;
	}
	
}
