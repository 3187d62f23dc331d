/*
 * Lists the entries of one top-level menu choice as text rows and marks the selected row with a
 * red bar. setBean loads those entries from the database by the choice's name and updates shared
 * PostFragment views. getBean then turns a row back into a ListBean tagged with the same top
 * value.
 */
package com.landevex.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.landevex.bean.ListBean;
import com.landevex.db.DbHelper;
import com.landevex.fragment.PostFragment;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

import java.util.ArrayList;

public class SubListAdapter extends BaseAdapter {
	ArrayList<String> al = null;
	ListBean topBean = null;
	/**
	 * -1 means no row is selected.
	 */
	private int selection = -1;
	public void setSelection(int position){
		selection = position;
		notifyDataSetChanged();
	}
	public void clearSelection(){
		// Redraws only when a selection existed, avoiding a needless refresh.
		if(selection != -1){
			selection = -1;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * setBean must have run first, since the top value is copied from topBean. Each call also logs
	 * the entry name as an analytics event.
	 */
	public ListBean getBean(int position){
		ListBean bean = new ListBean(al.get(position));
		bean.setTop(topBean.getTop());
		FlurryAgent.onEvent(bean.getName());
		return bean;
	}
	
	public void setBean(ListBean what){	    
	    DbHelper dbHelper = LandeVexApplication.getInstance().getDbHelper(); 
		// Category, language and country each load their list and hide the order widgets. Order
		// loads the packages and resets the channel grid to all channels.
		if(what.getName().equals("category")){				
				al = dbHelper.getAllCategories();	
			hideOrderBtn();
		} else if (what.getName().equals("language")) {
				al = dbHelper.getAllLanguages();

			hideOrderBtn();
		} else if (what.getName().equals("country")) {

				al = dbHelper.getAllCountries();

			hideOrderBtn();
		} else if (what.getName().equals("order")) {

				al = dbHelper.getAllPackages();
				// Runs only when PostFragment's adapter exists; it passes 0 and the new channel
				// count to setStatus.
				if(PostFragment.mAdapter != null) {
					PostFragment.mAdapter.setData(dbHelper.getAllChannelsWithAll());
					PostFragment.setStatus(0, PostFragment.mAdapter.getCount());
				}
		}
		// An unrecognised name keeps the previous list but still replaces topBean.
		topBean = what;
		notifyDataSetChanged();
	}
	private void hideOrderBtn() {
		if(PostFragment.orderBtn != null) {
			PostFragment.orderBtn.setVisibility(View.GONE);
			PostFragment.orderInfo.setVisibility(View.GONE);
			PostFragment.outdateInfo.setVisibility(View.GONE);
		}
	}
	@Override
	public int getCount() {
		return al==null?0:al.size();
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
		}
		// The list_item layout's root must be a TextView for this cast.
		TextView tv = (TextView)convertView;
		tv.setText(al.get(position));
		int drawableId;
		if(selection == position) {
			drawableId = R.drawable.red_bar;
		} else {
			// Unselected rows get the empty drawable, so a recycled row loses any earlier red bar.
			drawableId = R.drawable.empty;
		}
		
		Drawable drawable = LandeVexApplication.getInstance().getResources().getDrawable(drawableId);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);		

		
		return convertView;
	}

}
