/*
 * Feeds a list of car series grouped under sticky headers by parent, each row showing a series
 * image, name and price range. Callers fill getData, keeping series of the same parent next to
 * each other, and then call notifyDataSetChanged. getHeaderId returns the parent id, so
 * consecutive rows with equal ids share one header, and getHeaderView shows that parent's name.
 * Images load through ImageLoader with the options built in the constructor.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.model.vehicletype.Series;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class VehicleSeriesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private ArrayList<Series> data = new ArrayList<Series>();
	private LayoutInflater inflater;
	
	/**
	 * These options are per instance. The cardefault drawable is shown while loading and for an
	 * empty URL, and caching is in memory and on disk.
	 */
	DisplayImageOptions options;
	public VehicleSeriesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.cardefault)
		.showImageForEmptyUri(R.drawable.cardefault)
		.cacheInMemory()
		.cacheOnDisc().build();
	}
	
	public ArrayList<Series> getData()
	{
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Series getItem(int position) {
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
			convertView = inflater.inflate(R.layout.vehicleseriesitem, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.im_series);
			holder.txtname = (TextView) convertView.findViewById(R.id.txt_seriesname);
			holder.txtprice = (TextView) convertView.findViewById(R.id.txt_seriesprice);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Series series = getItem(position);
		if(series!=null){
			// The {0} placeholder is replaced with 1 here, not with 3 as in the brand list. An
			// empty or null URL becomes "", so the default drawable appears.
			String imgUrl = TextUtils.isEmpty(series.imageUrl)?"":series.imageUrl.replace("{0}", "1");
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageview, options);
			holder.txtname.setText(series.name);
			// An empty or null price range shows the no-quote text instead of a blank cell.
			holder.txtprice.setText(TextUtils.isEmpty(series.priceRange)?"暂无报价":series.priceRange);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		TextView txtheader;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.vehicleseriesheaderitem, null);
			txtheader = (TextView) convertView.findViewById(R.id.txt_serieshead);
			convertView.setTag(txtheader);
		}else{
			txtheader = (TextView) convertView.getTag();
		}
		Series series = getItem(position);
		txtheader.setText(series.parentName);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Series series = getItem(position);
		// Rows are grouped by this id, not by parentName, so two parents with the same name still
		// get separate headers.
		return series.getParentid();
	}

	
	
	
	class ViewHolder
	{
		ImageView imageview;
		TextView txtname;
		TextView txtprice;
	}
	
}
