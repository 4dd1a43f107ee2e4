/*
 * Lists vehicle maintenance entries in two row layouts: type 1 entries are history records with
 * workshop, mileage and time, and any other type shows current status with current mileage and how
 * far the vehicle is over its maintenance time and mileage. getItemViewType sorts rows into the
 * two recycle pools that getViewTypeCount declares, and getView inflates and holds views
 * separately per branch. Row backgrounds alternate by position. Entries come in through addItem
 * and are removed by clear.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.util.ArrayList;

public class MaintainAdapter extends BaseAdapter {
    /**
     * Entries in display order; the position indexes straight into this list.
     */
    private ArrayList<MaintainInfo> data;
    private LayoutInflater mInflater;

    public MaintainAdapter(Context context) {
        data = new ArrayList<MaintainInfo>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Unlike addItem, this notifies the list so it redraws at once.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; after adding a batch the caller must call it so the list
     * redraws.
     */
    public void addItem(MaintainInfo info) {
        data.add(info);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two pools: 0 for history rows and 1 for everything else, matching the two branches in
        // getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to 0 and any other value, such as 0 or 2, maps to 1; this is the same split
        // the if in getView makes.
        return data.get(position).type == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaintainInfo info = data.get(position);
        // The recycled view is cast to this branch's holder type; getItemViewType keeps the list
        // from handing a row of the other type.
        if (info.type == 1) { // 历史保养记录状态
            HisViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.maintain_history_item, null);
                holder = new HisViewHolder();
                holder.mVehicleNo = (TextView) convertView.findViewById(R.id.tv_vehicle_no);
                holder.mMaintain4s = (TextView) convertView.findViewById(R.id.tv_maintain_4s);
                holder.mMaintainMileage = (TextView) convertView.findViewById(R.id.tv_maintain_mileage);
                holder.mMaintainTime = (TextView) convertView.findViewById(R.id.tv_maintain_time);
                convertView.setTag(holder);
            } else {
                holder = (HisViewHolder) convertView.getTag();
            }

            holder.mMaintain4s.setText(info.maintain4s);
            // The mileage string is shown as given, with a kilometre unit appended.
            holder.mMaintainMileage.setText(info.maintainMileage + "公里");
            holder.mMaintainTime.setText(info.maintainTime);
            holder.mVehicleNo.setText(info.vehicleNo);
        } else {// 当前保养状态
            NowViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.maintain_now_item, null);
                holder = new NowViewHolder();
                holder.mVehicleNo = (TextView) convertView.findViewById(R.id.tv_vehicle_no);
                holder.mCurMile = (TextView) convertView.findViewById(R.id.tv_cur_mileage);
                holder.mMaintainDays = (TextView) convertView.findViewById(R.id.tv_remaind_maintain_days);
                holder.mMaintainMile = (TextView) convertView.findViewById(R.id.tv_remaind_maintain_miles);
                holder.mMaintain4s = (TextView) convertView.findViewById(R.id.tv_maintain_4s);

                convertView.setTag(holder);
            } else {
                holder = (NowViewHolder) convertView.getTag();
            }

            holder.mMaintain4s.setText(info.maintain4s);
            holder.mCurMile.setText(info.currentMileage + "公里");
            // Days and mileage strings are shown as given, with day and kilometre units appended.
            holder.mMaintainDays.setText(info.overDays + "天");
            holder.mMaintainMile.setText(info.overMileage + "公里");
            holder.mVehicleNo.setText(info.vehicleNo);
        }

        // 隔行变色
        if (position % 2 == 0) {
            // The background is set on every bind because recycled rows keep their old colour;
            // even positions such as 0 and 2 are transparent, and odd ones such as 1 and 3 get a
            // translucent tint at alpha 50 of 255.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setBackgroundColor(Color.argb(50, 219, 251, 131));
        }

        return convertView;
    }

    public class HisViewHolder {
        TextView mVehicleNo;
        TextView mMaintain4s;
        TextView mMaintainMileage;
        TextView mMaintainTime;
    }

    public class NowViewHolder {
        TextView mVehicleNo;
        TextView mCurMile;
        TextView mMaintainDays;
        TextView mMaintainMile;
        TextView mMaintain4s;
    }


    /**
     * Plain row record; which fields are filled depends on the constructor used, and the rest stay
     * null.
     */
    public static class MaintainInfo {
        public int type; // 列 事件类型
        public String vehicleNo; // 第1列 车牌
        public String maintain4s; // 第2列 保养的4s店
        public String currentMileage; // 第3列 当前里程
        public String overDays; // 第4列 超出保养时间
        public String overMileage; // 第5列 超出保养里程

        public String maintainTime;// 保养时间
        public String maintainMileage;// 保养里程

        //当前保养状态
        public MaintainInfo(int type,String vehicleNo, String maintain4s, String currentMileage, String overDays,
                            String overMileage) {
            // Current-status entry: maintainTime and maintainMileage stay null.
            this.type = type;
            this.vehicleNo = vehicleNo;
            this.maintain4s = maintain4s;
            this.currentMileage = currentMileage;
            this.overDays = overDays;
            this.overMileage = overMileage;
        }
        //历史保养记录状态
        public MaintainInfo(int type,String vehicleNo, String maintain4s, String maintainTime,String maintainMileage) {
            // History entry: currentMileage, overDays and overMileage stay null.
            this.type = type;
            this.vehicleNo = vehicleNo;
            this.maintain4s = maintain4s;
            this.maintainTime = maintainTime;
            this.maintainMileage = maintainMileage;
        }

        @Override
        public String toString() {
            // Prints only the current-status fields, so a history entry shows null for those three
            // and leaves out its time and mileage.
            return "vehicleNo: " + vehicleNo + " maintain4s: " + maintain4s + " currentMileage: " + currentMileage
                    + " overDays: " + overDays + " overMileage: " + overMileage;
        }

    }
}
