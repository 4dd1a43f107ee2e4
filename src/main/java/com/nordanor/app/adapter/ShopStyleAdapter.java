/*
 * Adapter for a drop-down list of MallShopActivity.GoogStyle entries. Each row shows the entry's
 * categoryName in the single TextView of dropdown_list_item.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.app.ui.activity.MallShopActivity;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the mall's category popup, one category name per row.
 */
public class ShopStyleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's own list: it grows after the categories arrive, then notifyDataSetChanged() is
	 * called.
	 */
	private List<MallShopActivity.GoogStyle> items = new ArrayList<MallShopActivity.GoogStyle>();

	public ShopStyleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself, so later changes to it show after notifyDataSetChanged().
	 */
	public void setItem(List<MallShopActivity.GoogStyle> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setItem(null) is allowed as long as no row is asked for.
		return items == null ? 0 : items.size();
	}

	@Override
	public MallShopActivity.GoogStyle getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled: a row is inflated only when none is offered. The text is set on
			// every call, so a reused row never keeps an old name.
			convertView = inflater.inflate(R.layout.dropdown_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView1);
		tv.setText(getItem(position).categoryName);
		return convertView;
	}
}
