/*
 * Shows a vehicle's past trouble codes, one row per entry with its code, report time, disappear
 * time and message. It follows the same pattern as the current-fault adapter but uses its own row
 * layout with a second time field. Callers fill the list through getData or empty it with clear,
 * then call notifyDataSetChanged before the list redraws.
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
 * <b>@Title:</b>VehicleTroubleHisAdapter.java
 * <b>@Description:</b>历史故障代码列表适配器类 
 */
public class VehicleTroubleHisAdapter extends BaseAdapter{
	/** 数据源 */
	private ArrayList<VehicleTroubleInfo> data = new ArrayList<VehicleTroubleInfo>();
	LayoutInflater inflater;
	
	public VehicleTroubleHisAdapter(Context context){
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
			convertView = inflater.inflate(R.layout.vehicletroublehisitem, null);
			Viewhold hold = new Viewhold();
			hold.tx_code = (TextView) convertView.findViewById(R.id.troublecode);
			// troubletime1 holds the report time and troubletime2 holds the disappear time.
			hold.tx_reporttime = (TextView) convertView.findViewById(R.id.troubletime1);
			hold.tx_DisappearTime = (TextView) convertView.findViewById(R.id.troubletime2);
			hold.tx_msg = (TextView) convertView.findViewById(R.id.troublemsg);
			convertView.setTag(hold);
		}
		// The tag is read back on both paths, so newly inflated rows and recycled rows are filled
		// by the same lines below.
		Viewhold hold = (Viewhold) convertView.getTag();
		// Reads the list directly, so a position past the end throws IndexOutOfBoundsException.
		VehicleTroubleInfo vt = data.get(position);
		hold.tx_code.setText(vt.tcCode);
		hold.tx_reporttime.setText(vt.tcReportTime);
		hold.tx_DisappearTime.setText(vt.tcDisappearTime);
		hold.tx_msg.setText(vt.tcMsg);
		
		return convertView;
	}
	
	/**列表控件*/
	public class Viewhold{
		TextView tx_code;
		TextView tx_reporttime;
		TextView tx_DisappearTime;
		TextView tx_msg;
	}
}
