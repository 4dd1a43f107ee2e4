/*
 * Shows the user's vehicles as a mix of three row kinds chosen by each item's modelType: tip rows,
 * title rows and car rows. Tip and title rows show tipString. Car rows show plate name, status,
 * colour and a picture, plus a detail button that hands the VehicleInfo to a registered listener.
 * No view types are declared, so getView recognises a reusable row by its id and inflates a new
 * one otherwise.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.model.VehicleInfo;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class MyVehicleAdapter extends BaseAdapter {

	private ArrayList<VehicleInfo> data;
	private LayoutInflater mInflater;
	private VehicleItemButtonListener detailClickListener;
	/**
	 * Built per adapter in the constructor: cardefault shows while loading and for an empty URI,
	 * with memory and disk caching.
	 */
	DisplayImageOptions options;

	public MyVehicleAdapter(Context context) {
		data = new ArrayList<VehicleInfo>();
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cardefault)
				.showImageForEmptyUri(R.drawable.cardefault)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	/**
	 * Live list; callers fill it and must call notifyDataSetChanged themselves.
	 */
	public ArrayList<VehicleInfo> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VehicleInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Tip and title rows are not clickable, car rows are, and any other modelType falls back
		// to BaseAdapter.
		VehicleInfo info = getItem(position);
		if (info.modelType == VehicleInfo.ModelTip
				|| info.modelType == VehicleInfo.ModelTitle)
			return false;
		else if (info.modelType == VehicleInfo.ModelCar) {
			return true;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final VehicleInfo info = getItem(position);
		if (info.modelType == VehicleInfo.ModelTip) {
			// The list may hand back a row of another kind, so the recycled view is kept only if
			// its id is rl_vehilcetip and otherwise a tip layout is inflated; the title and car
			// branches do the same with their own ids.
			if (convertView == null
					|| (convertView != null && convertView.getId() != R.id.rl_vehilcetip)) {
				convertView = mInflater.inflate(R.layout.myvehicleitemtip, null);
			}
			TextView txt = (TextView) convertView
					.findViewById(R.id.txt_vehicletip);
			txt.setText(info.tipString);

		} else if (info.modelType == VehicleInfo.ModelTitle) {
			if (convertView == null
					|| (convertView != null && convertView.getId() != R.id.rl_vehilcetitle)) {
				convertView = mInflater.inflate(R.layout.myvehicletitle, null);
			}
			TextView txt = (TextView) convertView
					.findViewById(R.id.txt_vehicletitle);
			txt.setText(info.tipString);
		} else if (info.modelType == VehicleInfo.ModelCar) {

			ViewHolder holder;
			// A car row is inflated here whenever the recycled view is not a car row, and its
			// holder is created with it; only views that passed this id check carry a ViewHolder
			// tag.
			if (convertView == null
					|| (convertView != null && convertView.getId() != R.id.rl_vehilceitme)) {

				convertView = mInflater.inflate(R.layout.myvehicleitem, null);

				holder = new ViewHolder();
				holder.txt_lpno = (TextView) convertView
						.findViewById(R.id.txt_lpno);
				holder.txt_state = (TextView) convertView
						.findViewById(R.id.txt_status);
				holder.txt_color = (TextView) convertView
						.findViewById(R.id.txt_color);
				holder.txt_series = (TextView) convertView
						.findViewById(R.id.txt_series);
				holder.imageicon = (ImageView) convertView
						.findViewById(R.id.image_icon);

				holder.btn_detail = (Button) convertView
						.findViewById(R.id.btn_vehicle_detail);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_lpno.setText(info.showname);
			holder.txt_state.setText(info.curUser);
			// 设置车辆认证状态
			holder.txt_state.setText(info.state);
			// 车辆颜色
			holder.txt_color.setText(info.color);
			// Reattached on each bind so a recycled button reports this row's info; with no
			// listener set, taps do nothing.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detailClickListener != null) {
						detailClickListener.onClick(info);
					}
				}
			});

			ImageLoader.getInstance().displayImage(info.picture,
					holder.imageicon, options);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_lpno;
		public TextView txt_state;
		public TextView txt_color;
		public TextView txt_series;
		public ImageView imageicon;
		public Button btn_detail;
	}

	/**
	 * 车辆按钮点击事件接口
	 */
	public interface VehicleItemButtonListener {

		public void onClick(VehicleInfo info);

	}

	public void setVehicleItemButtonListener(
			VehicleItemButtonListener listener) {
		// Can be set after rows are bound, because it is read at click time.
		detailClickListener = listener;
	}

}
