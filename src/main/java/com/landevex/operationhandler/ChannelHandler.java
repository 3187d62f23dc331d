/*
 * Parses a JSON response holding a channels array and a packages array, and replaces the stored
 * channel and package rows with them through the application's database helper. The string
 * overload drives the whole flow: it parses the body, clears and refills channels, clears and
 * refills packages, then sets ChannelActivity.isNoData from the stored channel count. The stream
 * overload only unzips the body to a string and delegates to it. The Object overload yields null.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.activity.ChannelActivity;
import com.landevex.bean.ChannelBean;
import com.landevex.bean.PackageBean;
import com.landevex.global.LandeVexApplication;
import com.landevex.util.Logger;
import com.landevex.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHandler implements Handleable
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
		try
		{
			JSONObject jobj = new JSONObject( data );
			JSONArray channelsArray = jobj.getJSONArray("channels");
			
			final int lenghth = channelsArray.length();
			final ArrayList<ChannelBean> channels = new ArrayList<ChannelBean>( 21 );
			// Stored channels are cleared only after the channels array was found, so a body
			// without that key leaves the table untouched and the method returns null.
			LandeVexApplication.getInstance().getDbHelper().deleteAllChannels();
			Boolean isEmpty = ( lenghth == 0 );
			// A channel entry missing any field is skipped on its own, and the rest of the list is
			// still stored.
			for ( int i = 0; i < lenghth; i++ )
			{
				try
				{
					JSONObject channelObj = channelsArray.getJSONObject( i );
					ChannelBean bean = new ChannelBean();
					bean.logoUrl = "http://media.example/media/"+channelObj.getString("logo__image");
					bean.language = channelObj.getString( "language" );
					bean.country = channelObj.getString( "country" );
					bean.categoryName = channelObj.getString( "category__name" );
					bean.id = channelObj.getString( "id" );
					bean.name = channelObj.getString( "name" );
					bean.packageId = channelObj.getString("package_id");
					channels.add( bean );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			if ( isEmpty && channels.isEmpty() )
			{
				isEmpty = true;
			}
				LandeVexApplication.getInstance().getDbHelper().insertChannels( channels );
				LandeVexApplication.getInstance().getDbHelper().deleteAllPackage();
				// Packages are cleared before the new list is parsed, so a body whose packages
				// array is missing or has a bad entry leaves no package rows.
				insertPackages( jobj.getJSONArray("packages") );
				
			if ( LandeVexApplication.getInstance().getDbHelper().getChannelCount() <= 0 )
			{
				ChannelActivity.isNoData = true;
			}
			else
			{
				ChannelActivity.isNoData = false;
			}
			// The third slot is true only when the response's channels array had no entries.
			handledResult = new HandledResult(  null, channels, isEmpty );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		return handledResult;
	}
	
	private void insertPackages( JSONArray packageJsonArrays )
	{
		final ArrayList<PackageBean> packageList = new ArrayList<PackageBean>();
		int length = packageJsonArrays.length();
		for ( int i = 0; i < length; i++ )
		{
			try
			{
				JSONObject channelObj = packageJsonArrays.getJSONObject( i );
				final PackageBean packagebean = new PackageBean();
				packagebean.setDescription( channelObj.getString( "description" ) );
				packagebean.setExpirationDate( channelObj.getString( "expiration_date" ) );
				packagebean.setId( channelObj.getString( "id" ) );
				packagebean.setLanguage( channelObj.getString( "language" ) );
				packagebean.setName( channelObj.getString( "name" ) );
				packagebean.setPrice( channelObj.getDouble( "price" ) );
				packagebean.setExpirationDay( channelObj.getInt( "expiration_day" ) );
				packagebean.setIsFreeUser( channelObj.getBoolean( "is_free_user" ) );
				packageList.add( packagebean );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				// One bad package entry abandons the whole list, so nothing is inserted rather
				// than a partial set.
				return;
			}
		}
		LandeVexApplication.getInstance().getDbHelper().insertPackages( packageList );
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
		return 1;
	}
	
}
