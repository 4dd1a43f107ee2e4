/*
 * Shows a vehicle's current trouble codes, one row per entry with its code, report time and
 * message. Callers fill the list through getData or empty it with clear, then call
 * notifyDataSetChanged. getView inflates a row and stores a Viewhold in its tag only when no
 * recycled view is offered.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.app.model.VehicleTroubleInfo;
import com.zhengtong.app.R;

import java.util.ArrayList;

/**
 * <b>@Title:</b>VehicleTroubleAdapter.java
 * <b>@Description:</b>实时故障代码列表适配器类 
 */
public class VehicleTroubleAdapter extends BaseAdapter{

	/** 数据源 */
	private ArrayList<VehicleTroubleInfo> data = new ArrayList<VehicleTroubleInfo>();
	LayoutInflater inflater;
	
	public VehicleTroubleAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	/**
	 * 获取列表数据源
	 * @return
	 */
	public ArrayList<VehicleTroubleInfo> getData(){
		return data ;
	}
	/**
	 * 清除数据
	 */
	public void clear(){
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.vehicletroubleitem, null);
			Viewhold hold = new Viewhold();
			hold.tx_code = (TextView) convertView.findViewById(R.id.troublecode);
			hold.tx_reporttime = (TextView) convertView.findViewById(R.id.troubletime);
			hold.tx_msg = (TextView) convertView.findViewById(R.id.troublemsg);
			convertView.setTag(hold);
		}
		// The holder is read back from the tag on both paths, so fresh rows and recycled rows are
		// filled by the same lines below.
		Viewhold hold = (Viewhold) convertView.getTag();
		// Reads the list directly, so a position past the end throws IndexOutOfBoundsException.
		VehicleTroubleInfo vt = data.get(position);
		hold.tx_code.setText(vt.tcCode);
		hold.tx_reporttime.setText(vt.tcReportTime);
		hold.tx_msg.setText(vt.tcMsg);
		
		return convertView;
	}
	
	/**列表控件*/
	public class Viewhold{
		TextView tx_code;
		TextView tx_reporttime;
		TextView tx_msg;
	}

}
