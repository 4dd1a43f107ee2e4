/*
 * Shows rows of two text cells, left and right, from a list of SecondInfo entries, laid out as a
 * table that cannot be tapped. Callers fill the list through getData and can change a row's right
 * text through setItemRightText. The last row takes a different pair of background drawables from
 * the others.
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

public class MallShopDetailAdapter extends BaseAdapter {

    public class SecondInfo {
        public int headId;
        public String titles;// 标题
        public String lefts;
        public String right;

        /**
         * Empty strings rather than null, so a row without texts shows blank cells.
         */
        public SecondInfo() {
            lefts = "";
            right = "";
        }

    }

    private ArrayList<SecondInfo> data = null;
    private LayoutInflater inflater;

    public MallShopDetailAdapter(Context context) {
        data = new ArrayList<SecondInfo>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Live list; the adapter never notifies, so callers must call notifyDataSetChanged after
     * editing it.
     */
    public ArrayList<SecondInfo> getData() {
        return data;
    }

    /**
     * Out-of-range positions such as -1 or getCount() are ignored, and the change only shows after
     * the list redraws.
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
        // Every row is disabled, so rows take no taps or selection.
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

        // Set on every bind because a recycled view may have been the last row; with 4 rows only
        // position 3 gets the wbl/wb pair, and positions 0 to 2 get wtl/wt.
        if (position == getCount() - 1) {
            holder.left.setBackgroundResource(R.drawable.table_cell_wbl);
            holder.right.setBackgroundResource(R.drawable.table_cell_wb);
        } else {
            holder.left.setBackgroundResource(R.drawable.table_cell_wtl);
            holder.right.setBackgroundResource(R.drawable.table_cell_wt);
        }

        SecondInfo info = getItem(position);

        holder.lefttxt.setText(info.lefts);
        holder.righttxt.setText(info.right);
        return convertView;
    }

    private class ViewHolder {
        TextView lefttxt;
        TextView righttxt;
        View left;
        View right;
    }

}
