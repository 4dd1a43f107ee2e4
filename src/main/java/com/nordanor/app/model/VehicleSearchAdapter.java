/*
 * Binds the vehicle list kept by VehiclesManager to rows that show the name, state, colour and
 * photo. The adapter holds the manager's own list object rather than a copy, so clear() also
 * empties the manager's list, and entries added through the manager appear here. getView reuses
 * recycled rows through ViewHolder. The detail button hands objId, showname and hasExtStatus to
 * the listener registered with setVehicleListItemClickListener.
 */
package com.nordanor.app.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class VehicleSearchAdapter extends BaseAdapter {
	private ArrayList<VehicleInfo> data;
	private LayoutInflater mInflater;
	DisplayImageOptions options;

	public interface VehicleListItemClickListener {
		public void onClick(String objId, String showname, int hasExtStatus);
	}

	private VehicleListItemClickListener detailClickListener;

	public void setVehicleListItemClickListener(
			VehicleListItemClickListener listener) {
		this.detailClickListener = listener;
	}

	class ViewHolder {
		TextView tv_lpno;
		TextView status;
		TextView tv_status;
		TextView color;
		Button btnDetail;

		ImageView iv;
	}

	public VehicleSearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		data = VehiclesManager.getInstance().getMycarList();
		// Shows the cardefault image while a photo loads and when picture is empty, and caches
		// loaded images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cardefault)
				.showImageForEmptyUri(R.drawable.cardefault).cacheInMemory()
				.cacheOnDisc().build();
	}

	public ArrayList<VehicleInfo> getData() {
		return data;
	}

	public void clear() {
		data.clear();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final VehicleInfo row = getItem(position);
		ViewHolder vh;
		// Only a fresh row looks up its child views; recycled rows take them from the tag set
		// below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vehicle_searchdetail,
					null);
			vh = new ViewHolder();

			vh.tv_lpno = (TextView) convertView.findViewById(R.id.lpno);
			vh.status = (TextView) convertView.findViewById(R.id.status);
			vh.tv_status = (TextView) convertView
					.findViewById(R.id.status_context);
			vh.color = (TextView) convertView.findViewById(R.id.color);
			vh.btnDetail = (Button) convertView.findViewById(R.id.detail);
			vh.iv = (ImageView) convertView.findViewById(R.id.photo);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_lpno.setText(row.showname);
		// state must be non-null. The unbound state hides the status label and uses one text
		// colour, while any other state shows the label and uses another.
		if ("未绑定车机".equals(row.state.trim())) {
			vh.status.setVisibility(View.GONE);
			vh.tv_status.setText(row.state);
			vh.tv_status.setTextColor(Color.parseColor("#ecde03"));
		} else {
			vh.status.setVisibility(View.VISIBLE);
			vh.tv_status.setText(row.state);
			vh.tv_status.setTextColor(Color.parseColor("#145b7d"));
		}
		vh.color.setText(row.color);
		// A new listener is set on each bind, so a recycled row reports the row it now shows
		// rather than the one it was created for.
		vh.btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailClickListener != null)
					detailClickListener.onClick(row.objId, row.showname,
							row.hasExtStatus);
			}
		});
		// Only owners (isOwner 1) can press the detail button. The enabled state is set both ways
		// because rows are reused.
		if (row.isOwner == 1) {
			vh.btnDetail.setEnabled(true);
		} else {
			vh.btnDetail.setEnabled(false);
		}
		ImageLoader.getInstance().displayImage(row.picture, vh.iv, options);
		return convertView;
	}
}
