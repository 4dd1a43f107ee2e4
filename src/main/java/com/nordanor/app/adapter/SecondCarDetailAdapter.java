/*
 * Shows two-column detail rows laid out as a table, under section headers supplied through the
 * StickyListHeadersAdapter methods. Each SecondInfo carries both its row texts and the headId and
 * titles of its header. Rows cannot be tapped, and the last row takes a different pair of
 * background drawables.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class SecondCarDetailAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	public class SecondInfo {
		public int headId;
		public String titles;// 标题
		public String lefts;
		public String right;

		/**
		 * Cells default to empty strings; titles has no default and stays null until set.
		 */
		public SecondInfo() {
			lefts = "";
			right = "";
		}

	}

	private ArrayList<SecondInfo> data = null;
	private LayoutInflater inflater;

	public SecondCarDetailAdapter(Context context) {
		data = new ArrayList<SecondInfo>();
		inflater = LayoutInflater.from(context);
	}

	public ArrayList<SecondInfo> getData() {
		return data;
	}

	/**
	 * Ignores positions outside 0 to getCount()-1 and does not redraw the list.
	 */
	public void setItemRightText(int position, String text) {
		if (position >= 0 && position < getCount()) {
			SecondInfo info = getItem(position);
			info.right = text;
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SecondInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.table_cell_two_item, null);
			holder = new ViewHolder();
			holder.lefttxt = (TextView) convertView
					.findViewById(R.id.cell_left_text);
			holder.righttxt = (TextView) convertView
					.findViewById(R.id.cell_right_text);

			holder.left = convertView.findViewById(R.id.layout_left);
			holder.right = convertView.findViewById(R.id.layout_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on each bind because a recycled row may have been the last; with 5 rows only
		// position 4 gets wbl/wb.
		if (position == getCount() - 1) {
			holder.left
					.setBackgroundResource(R.drawable.table_cell_wbl);
			holder.right.setBackgroundResource(R.drawable.table_cell_wb);
		} else {
			holder.left
					.setBackgroundResource(R.drawable.table_cell_wtl);
			holder.right.setBackgroundResource(R.drawable.table_cell_wt);
		}

		SecondInfo info = getItem(position);
		holder.lefttxt.setText(info.lefts);
		holder.righttxt.setText(info.right);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		TextView title;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.seconddetailheader, null);
			title = (TextView) convertView.findViewById(R.id.txt_title);
			// The header's TextView itself is the tag, with no holder class, so later binds skip
			// the lookup.
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}

		SecondInfo info = getItem(position);

		title.setText(info.titles);

		return convertView;
	}

	/**
	 * Returns the row's headId as the header id for that position; getHeaderView fills the header
	 * from the same row's titles.
	 */
	@Override
	public long getHeaderId(int position) {
		SecondInfo info = getItem(position);
		return info.headId;
	}

	private class ViewHolder {
		TextView lefttxt;
		TextView righttxt;
		View left;
		View right;
	}

}
