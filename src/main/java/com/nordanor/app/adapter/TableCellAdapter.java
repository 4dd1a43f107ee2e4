/*
 * Lays out two-column rows for a read-only table, with a label on the left and a value on the
 * right. Callers fill getData with TableInfo entries and may later change a right-hand value
 * through setItemRightText. Either change is only drawn after notifyDataSetChanged is called.
 * getView picks cell backgrounds by row position, so the last row looks different from the others.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.util.ArrayList;

public class TableCellAdapter extends BaseAdapter {
	private ArrayList<TableInfo> data = new ArrayList<TableInfo>();
	private LayoutInflater inflater;
	
	public TableCellAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public ArrayList<TableInfo> getData(){
		return data;
	}
	
	/**
	 * Out-of-range positions are ignored silently, including any position on an empty table. The
	 * view is not refreshed here.
	 */
	public void setItemRightText(int position,String txt)
	{
		if(position < 0 || position >=getCount()){
			return;
		}
		TableInfo info = getItem(position);
		info.right = txt;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TableInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Every row reports itself as disabled, so no row can be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.table_cell_two_item, null);
			holder = new ViewHolder();
			holder.lefttxt = (TextView) convertView.findViewById(R.id.cell_left_text);
			holder.righttxt = (TextView) convertView.findViewById(R.id.cell_right_text);
			holder.left = convertView.findViewById(R.id.layout_left);
			holder.right = convertView.findViewById(R.id.layout_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the final row gets the bottom-edge backgrounds. With three rows, position 2 uses
		// table_cell_wbl and table_cell_wb, while positions 0 and 1 use the wtl and wt drawables.
		// Both branches set a background because a recycled view may still carry the other one.
		if(position == getCount() - 1)
		{
			holder.left.setBackgroundResource(R.drawable.table_cell_wbl);
			holder.right.setBackgroundResource(R.drawable.table_cell_wb);
		}else{
			holder.left.setBackgroundResource(R.drawable.table_cell_wtl);
			holder.right.setBackgroundResource(R.drawable.table_cell_wt);
		}
		
		TableInfo info = getItem(position);
		
		holder.lefttxt.setText(info.lefts);
		holder.righttxt.setText(info.right);
		
		return convertView;
	}
	
	/**
	 * This is an inner, non-static class, so creating one needs an adapter instance. Both strings
	 * start empty rather than null.
	 */
	public class TableInfo
	{
		public String lefts = "";
		public String right = "";
	}
	
	
	
	private class ViewHolder
	{
		TextView lefttxt;
		TextView righttxt;
		View left;
		View right;
	}
}
