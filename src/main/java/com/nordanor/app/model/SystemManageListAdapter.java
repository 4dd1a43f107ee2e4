/*
 * ListView adapter for the settings menu. Each position maps to a row that gives an image resource
 * and a name. These are drawn into the systemmanage_item layout, with a holder cached on each row
 * view.
 */
package com.nordanor.app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the settings menu. The map is keyed by list position and holds SystemManageListRow
 * values; callers fill it through getDataMap() and then call notifyDataSetChanged().
 */
public class SystemManageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Keys must run from 0 to size-1 with no gaps, because getCount is the map size and getItem
	 * looks up by position. A missing key yields null from getItem, and getView cannot draw null.
	 */
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();

	public SystemManageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}

	/**
	 * Empties the same map in place, so a map taken before stays the live one.
	 */
	public void clear() {
		dataMap.clear();
	}

	@Override
	public int getCount() {
		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder keeps the two child views in the row's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.systemmanage_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.systemmanage_image);
			holder.name = (TextView) convertView.findViewById(R.id.systemmanage_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values put in the map must be SystemManageListRow instances, or this cast fails.
		SystemManageListRow row = (SystemManageListRow) getItem(position);
		holder.image.setImageResource(row.imageId);
		holder.name.setText(row.name);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
	}
}
