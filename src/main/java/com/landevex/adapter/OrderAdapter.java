/*
 * Feeds a grid of channel logos and names from a fixed list of ChannelBean. Each cell looks for a
 * cached logo file first. If none exists, it falls back to a bundled asset of the same name and
 * writes that asset to the cache. Checked channels are shown with a border and a visible name.
 */
package com.landevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevex.bean.ChannelBean;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.PicUtils;
import com.landevex.util.StringUtils;
import com.landevex.widget.LoadingImageView;

import java.io.InputStream;
import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	ArrayList<ChannelBean> beans = null;
	private Context mContext;

	/**
	 * The list is kept by reference and must not be null, since getCount reads its size.
	 */
	public OrderAdapter(Context context, ArrayList<ChannelBean> al) {
		beans = al;
		mContext = context;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Four cells per row less a margin. For example, an 800-pixel parent gives cells 188 wide
		// and (int)(188 × 0.62) = 116 high.
		int width = parent.getWidth() / 4 - 12;
		if (convertView == null) {
			convertView = LayoutInflater.from(LandeVexApplication.getInstance()).inflate(
					R.layout.post_item, null);
			ViewHolder holder = new ViewHolder();
			holder.postImage  = (LoadingImageView)convertView.findViewById(R.id.post_image);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		}
		
		ViewHolder holder  =(ViewHolder)convertView.getTag();
		holder.postImage.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width * 0.62)));
		String path = beans.get(position).logoUrl;
		try {
			// The cache file is FILE_TMP_IMG plus the last part of the logo path; decodeFile
			// returns null when that file is missing or unreadable.
			Bitmap bitmap= BitmapFactory.decodeFile(Constants.FILE_TMP_IMG + StringUtils.getNameFromPath(path));
	        if(bitmap == null){
	        	InputStream is = mContext.getResources().getAssets().open(StringUtils.getNameFromPath(path));
	        	bitmap = PicUtils.readBitmap(is);
	        	Bitmap bitmap2 = PicUtils.saveBitmap(bitmap, Constants.FILE_TMP_IMG + StringUtils.getNameFromPath(path));
	            // The decoded copy is recycled only when saveBitmap returned a different bitmap,
	            // so a bitmap still in use is not freed.
	            if(bitmap!=null&&bitmap2!=bitmap){
	            	bitmap.recycle();
	            }
	            // On a cache miss the cell shows the loading drawable for this path rather than
	            // the freshly read bitmap.
	            holder.postImage.setLoadingDrawable(path);
	        }else{
	        	holder.postImage.setImageBitmap(bitmap);
	        }
			
    	} catch(Exception e){
    		// Any failure, such as a missing asset, also falls back to the loading drawable.
    		holder.postImage.setLoadingDrawable(path);
				e.printStackTrace();
    	}
		holder.nameTextView.setText(beans.get(position).name);
		if(beans.get(position).getChecked()) {
			holder.postImage.setShowBorder(true);
			holder.nameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.postImage.setShowBorder(false);
			// INVISIBLE keeps the name's space, so checked and unchecked cells stay the same
			// height.
			holder.nameTextView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		LoadingImageView postImage;
		TextView nameTextView;
	}
}
