/*
 * Shows each store's name as a single text row in a list. Callers fill the list returned by
 * getData and then call notifyDataSetChanged. getView inflates a row only when no recycled view is
 * offered; otherwise it reuses the TextView kept in the view's tag.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.app.model.StoreInfo;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {

	private ArrayList<StoreInfo> data = new ArrayList<StoreInfo>();
	private LayoutInflater inflater;
	
	public StoreListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the live backing list, so anything added here changes what the adapter shows.
	 */
	public ArrayList<StoreInfo> getData()
	{
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public StoreInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.storelistitem, null);
			name = (TextView) convertView.findViewById(R.id.txt_name);
			// The tag holds the TextView itself rather than a holder object, because the row has
			// only one field.
			convertView.setTag(name);
		}else{
			name = (TextView) convertView.getTag();
		}
		
		StoreInfo info = getItem(position);
		name.setText(info.storeName);
		return convertView;
	}

}
