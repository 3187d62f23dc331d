/*
 * Feeds the channel grid from ChannelBean data set through setData, marking each logo by its free
 * and expired flags. Logos come from a cache file whose name carries both flags. If that file is
 * missing, a bundled asset is marked by ImageUtil.toMark and saved to the cache. An ImageLoader
 * tied to the grid applies the drawables it loads only to positions still on screen.
 */
package com.landevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverel.httpoperation.util.ImageLoader;
import com.landevex.bean.ChannelBean;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.ImageUtil;
import com.landevex.util.PicUtils;
import com.landevex.util.StringUtils;
import com.landevex.widget.LoadingImageView;

import java.io.InputStream;
import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {
	ArrayList<ChannelBean> beans = null;
	AdapterView listView = null;
	/**
	 * A late load is dropped when its position has scrolled out of the grid, so a recycled view
	 * never gets another row's image.
	 */
	private ImageLoader.ImageLoaderListener imageListener = new ImageLoader.ImageLoaderListener(){

		@Override
		public void onLoad(String url, int position, ImageView imageView, Drawable drawable) {
			if(imageView!=null&&listView.getFirstVisiblePosition()<=position
					&&listView.getLastVisiblePosition()>=position){
				imageView.setImageDrawable(drawable);
			}
		}

		@Override
		public void onFail(String url, int position, ImageView imageView) {
			
		}

    };
    ImageLoader imageLoader = new ImageLoader(imageListener);
	private Context mContext;

	public void setData(ArrayList<ChannelBean> al) {
		beans = al;
		notifyDataSetChanged();
	}
	/**
	 * The grid passed in is kept for the visibility check in imageListener; the loader caches into
	 * the application cache directory.
	 */
	public PostAdapter (AdapterView list, Context context){
		imageLoader.setCacheDir(LandeVexApplication.getInstance().getCacheDir());
		listView = list;
		mContext = context;
	}
	public ChannelBean getBean(int position) {
		return beans.get(position);
	}

	@Override
	public int getCount() {
		// Returns zero until setData supplies a list, so the grid can be attached before any data
		// arrives.
		return  beans == null ? 0:beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are fetched through getBean instead; getItem and getItemId return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Same sizing as OrderAdapter with a wider margin: an 800-pixel parent gives cells 185
		// wide and (int)(185 × 0.62) = 114 high.
		int width = parent.getWidth() / 4 - 15;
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
		boolean isfree = beans.get(position).getFree();
		boolean isexpired = beans.get(position).getExpired();
		try {
			// The cache name depends on the free and expired flags, so each flag combination of a
			// logo is cached separately, while the asset below is read under the plain name.
			String fileName = StringUtils.getNameFromPath(path, isfree, isexpired);
			Bitmap bitmap= BitmapFactory.decodeFile(Constants.FILE_TMP_IMG + fileName);
	        if(bitmap == null){
	        	InputStream is = mContext.getResources().getAssets().open(StringUtils.getNameFromPath(path));
	        	bitmap = ImageUtil.toMark(PicUtils.readBitmap(is), isfree, isexpired);
	        	Bitmap bitmap2 = PicUtils.saveBitmap(bitmap, Constants.FILE_TMP_IMG + fileName);
	            // Recycle only when saving produced a separate bitmap, so the bitmap in use is
	            // kept.
	            if(bitmap!=null&&bitmap2!=bitmap){
	            	bitmap.recycle();
	            }
	            holder.postImage.setLoadingDrawable(path, isfree, isexpired);
	        }else{
	        	holder.postImage.setImageBitmap(bitmap);
	        }
			
    	} catch(Exception e){
    		// Any error, including a missing asset, falls back to the loading drawable with the
    		// same flags.
    		holder.postImage.setLoadingDrawable(path, isfree, isexpired);
				e.printStackTrace();
    	}
		holder.nameTextView.setText(beans.get(position).name);
		if(beans.get(position).getChecked()) {
			holder.postImage.setShowBorder(true);
			holder.nameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.postImage.setShowBorder(false);
			holder.nameTextView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		LoadingImageView postImage;
		TextView nameTextView;
	}
}
