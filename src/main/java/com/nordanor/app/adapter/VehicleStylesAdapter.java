/*
 * Lists car models grouped under sticky year headers, each row showing the model name and its
 * recommended price. Callers fill getData with cars of the same year placed together, then call
 * notifyDataSetChanged. getHeaderId parses the year text into the header id, while getHeaderView
 * shows the raw year string as the header title.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordanor.app.model.vehicletype.Car;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class VehicleStylesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	ArrayList<Car> data= new ArrayList<Car>();
	private LayoutInflater inflater;
	
	public VehicleStylesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public ArrayList<Car> getData(){
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Car getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.vehiclestylelistitem, null);
			holder = new ViewHolder();
			holder.txtname = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtprice = (TextView) convertView.findViewById(R.id.txt_price);
			holder.txtsellprice = (TextView) convertView.findViewById(R.id.txt_sellprice);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Car car = getItem(position);
		if(car!=null){
			holder.txtname.setText(car.name);
			// A null, empty or "无" price shows the no-quote text. Any other value is shown with
			// the ten-thousand unit appended, so "12.98" shows as 12.98万.
			holder.txtprice.setText(TextUtils.isEmpty(car.reCommondPrice) || "无".equals(car.reCommondPrice)?"暂无报价":car.reCommondPrice+"万");
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView headertxt ;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.vehiclestylelistheader, null);
			headertxt = (TextView) convertView.findViewById(R.id.headtext);
			convertView.setTag(headertxt);
		}else{
			headertxt = (TextView) convertView.getTag();
		}
		
		Car car = getItem(position);
		headertxt.setText(car.year);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Car car = getItem(position);
		try {
			// A numeric year string becomes the same number as its header id, so rows with equal
			// year text share one header.
			return Long.parseLong(car.year);
		} catch (NumberFormatException e) {
			// A non-numeric or null year prints a stack trace and falls back to id 0, so every
			// such car shares one header.
			e.printStackTrace();
		}
		return 0;
	}

	class ViewHolder
	{
		TextView txtname;
		TextView txtprice;
		TextView txtsellprice;
	}
}
