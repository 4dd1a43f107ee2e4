/*
 * Shows route names from a map keyed by list position, as rows that cannot be tapped. A position
 * with no entry shows the list footer layout instead.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.app.bean.RouteListRow;
import com.zhengtong.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter of the route list.
 */
public class RouteListAdapter extends BaseAdapter {

	/**
	 * Keys are list positions, and getCount is the map size, so the keys should run from 0 to
	 * size-1; with keys 0, 1 and 3 the count is 3, position 2 shows the footer, and key 3 never
	 * appears.
	 */
	private Map<Integer, Object> dataMap = new HashMap<Integer, Object>();
	private LayoutInflater mInflater;

	public RouteListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public Map<Integer, Object> getDataMap() {

		return dataMap;

	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged.
	 */
	public void clear() {

		dataMap.clear();
		System.out.println("RouteListAdapter clear");

	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {

		return dataMap.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMap == null || position < 0 ? null : dataMap.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (dataMap != null) {
			RouteListRow row = (RouteListRow) dataMap.get(position);

			if (row != null) {
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.route_row, null);

				TextView name = (TextView) convertView
						.findViewById(R.id.routename);

				name.setText(row.routeName);

			} else {
				// no row at this position: show the list footer
				convertView = mInflater.inflate(R.layout.listfooterview, null);
			}
		}

		return convertView;
	}

}
