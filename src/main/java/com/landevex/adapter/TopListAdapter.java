/*
 * Lists the top-level menu choices, each row showing its name through StringUtil.title and an icon
 * picked by the bean's top value.
 */
package com.landevex.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevex.bean.ListBean;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.StringUtil;

import java.util.ArrayList;

public class TopListAdapter  extends BaseAdapter {
	/**
	 * Starts empty so getCount works before setData; setData must not pass null.
	 */
	private ArrayList<ListBean> al = new ArrayList<ListBean>();
	
	public ListBean getBean(int position){
		return al.get(position);
	}
	@Override
	public int getCount() {
		return al.isEmpty()?0:al.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView =  LayoutInflater.from(LandeVexApplication.getInstance()).inflate(
					R.layout.list_item, null);
			// Set once on inflation, so pressing right from any row moves focus to the post grid.
			convertView.setNextFocusRightId(R.id.post_grid);
		}

        TextView tv = (TextView)convertView;
        ListBean bean = al.get(position);
        int drawableId = R.drawable.ic_launcher;
        tv.setText(StringUtil.title(bean.getName()));
        // Top values 1 to 4 pick the category, language, country and package icons; any other
        // value keeps the launcher icon.
        switch (bean.getTop()) {
        case 1:
        	drawableId = R.drawable.categories_ico;
			break;
        case 2:        	
        	drawableId = R.drawable.language_ico;
			break;
        case 3:
        	drawableId = R.drawable.country_ico;
			break;
        case 4:
        	drawableId = R.drawable.package_icon;
			break;
		default:
			break;
		}
		
		Drawable drawable = LandeVexApplication.getInstance().getResources().getDrawable(drawableId);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);		
		return tv;
	}

	public void setData(ArrayList<ListBean> beans) {
		al = beans;
		notifyDataSetChanged();
	}

}
