/*
 * Refreshes packages from one JSON response and, when the server sends more channels than are
 * stored, also rewrites the channel table. Packages are merged through updatePackage instead of
 * being cleared, and only description, expiration date, id, language, name and price are read.
 * Channels are written in batches of twenty while they are parsed, and ChannelActivity.isNoData is
 * set from the stored channel count. The stream overload unzips and delegates; the Object overload
 * yields null.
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

public class ChannelPackagelHandler implements Handleable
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
		try
		{
			JSONObject jobj = new JSONObject( data );
			// Packages are updated first, and isNoData is set from the channel count, again after a
			// channel rewrite below.
			insertPackages( jobj.getJSONArray("packages") );
			if ( LandeVexApplication.getInstance().getDbHelper().getChannelCount() <= 0 )
			{
				ChannelActivity.isNoData = true;
			}
			else
			{
				ChannelActivity.isNoData = false;
			}
			JSONArray channelsArray = jobj.getJSONArray("channels");
			
			final int lenghth = channelsArray.length();
			final ArrayList<ChannelBean> channels = new ArrayList<ChannelBean>( 21 );
			int count = LandeVexApplication.getInstance().getDbHelper().getChannelCountNoWhere();
			// The rewrite runs only when the response holds more channels than
			// getChannelCountNoWhere reports. Otherwise nothing is deleted, and an empty list is
			// returned with the flag set to true.
			if(lenghth>count){
				LandeVexApplication.getInstance().getDbHelper().deleteAllChannels();
				Boolean isEmpty = ( lenghth == 0 );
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
					// The check sits outside the try, so skipped entries never count toward a
					// batch. Because the list is cleared after each batch, the returned list holds
					// only the last remainder. With 45 valid channels, batches go in at 20 and 40,
					// the final 5 are inserted after the loop, and only those 5 are returned.
					if(channels.size()==20){
						LandeVexApplication.getInstance().getDbHelper().insertChannels( channels );
						channels.clear();
					}
				}
				if ( isEmpty && channels.isEmpty() )
				{
					isEmpty = true;
				}
					// Writes the last partial batch, which is empty when the valid count is a
					// multiple of twenty.
					LandeVexApplication.getInstance().getDbHelper().insertChannels( channels );
				ChannelActivity.isNoData = LandeVexApplication.getInstance().getDbHelper().getChannelCount() <= 0;
				return new HandledResult(  null, channels, isEmpty );
			}else{
				return new HandledResult(  null, channels, true );
			}
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		// Reached only when the body or one of its two arrays fails to parse; by then packages may
		// already have been updated.
		return null;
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
				packageList.add( packagebean );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				// A bad package entry stops the method before updatePackage, so no package in the
				// response is applied.
				return;
			}
		}
		LandeVexApplication.getInstance().getDbHelper().updatePackage( packageList );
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
