/*
 * Feeds a sticky-header list with the detail rows of one vehicle style, drawing each row in one of
 * three layouts picked by its headID. A headID of 0 shows a large car image above a grid of color
 * swatches, 1 shows a table of exterior sizes, and any other value shows a single key and value.
 * Rows sharing a headID fall under one header that shows their headtitle. Callers fill the list
 * returned by getData. The nested ColorAdapter backs each swatch grid, and clicking a swatch loads
 * that color's picture into the row's image with the shared options.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.libs.CheatSheet;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class VehilceStyleDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	
	private LayoutInflater inflater;
	
	/**
	 * getData returns this list itself rather than a copy, so rows callers add to it become the
	 * adapter's content, and every position indexes straight into it.
	 */
	private ArrayList<StyleDetailInfo> data = new ArrayList<StyleDetailInfo>();
	public ArrayList<StyleDetailInfo> getData()
	{
		return data;
	}
	/**
	 * Shared by every image load: the car-default drawable shows while loading and for an empty
	 * URL, and results are cached in memory and on disc.
	 */
	DisplayImageOptions options;
	
	
	public VehilceStyleDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cardefault) 
				.showImageForEmptyUri(R.drawable.cardefault)
				.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public StyleDetailInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row reports itself disabled, so the list treats no row as clickable or selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StyleDetailInfo info = getItem(position);
		
		
		if(info.headID==0)
		{
			// The list may hand back a view inflated for another headID, so a recycled view is
			// reused only if its id is the one checked for this layout; otherwise a fresh layout
			// is inflated without a parent.
			if(convertView==null||(convertView!=null&&convertView.getId()!=R.id.vehilcestyledetailitem1))
			{
				convertView = inflater.inflate(R.layout.vehiclestyledetailitem1,null);
			}
			
			final ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
			GridView gridview = (GridView) convertView.findViewById(R.id.colorgridview);
			// A new ColorAdapter is built on every bind, so the grid shows the current row's
			// colors even when the view is recycled.
			final ColorAdapter coloradapter = new ColorAdapter(info.carcolors);
			gridview.setAdapter(coloradapter);
			// five color cells per grid row
			int rowcount = info.carcolors.size()%5==0?info.carcolors.size()/5:info.carcolors.size()/5+1;
			// Height is rows times one cell width plus spacing; for example 7 colors give 2 rows,
			// so the grid is 2 × (cell_w + cell_space) tall, sized from the row count rather than
			// from its content.
			int h = (int)(rowcount*
					(MyApplication.appContext.getResources().getDimension(R.dimen.car_color_cell_w)+
							MyApplication.appContext.getResources().getDimension(R.dimen.car_color_cell_space)));
			gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			
			// Clicking a swatch swaps the row's large image to that color's picture; the listener
			// holds this bind's imageview and coloradapter, so it acts on the row it was attached
			// to.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						Colorinfo cinfo = coloradapter.getItem(position);
						ImageLoader.getInstance().displayImage(cinfo.Url, imageview, options);
				}
			});
			
			// A long press passes the color's name to CheatSheet; returning true consumes the
			// event, so no item click follows it.
			gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
						Colorinfo cinfo = coloradapter.getItem(position);
					CheatSheet.showCheatSheet(view, cinfo.Name);
					return true;
				}
			});
			
			
			// The first color's picture shows by default, so carcolors must hold at least one
			// entry for a headID 0 row, or get(0) throws.
			Colorinfo cinfo = info.carcolors.get(0);
			ImageLoader.getInstance().displayImage(cinfo.Url, imageview, options);
			
		}else if(info.headID==1)
		{
			if(convertView==null||(convertView!=null&&convertView.getId()!=R.id.vehilcestyledetailitem2))
			{
				convertView = inflater.inflate(R.layout.vehiclestyledetailitem2,null);
			}
	
			// Each size is set straight from carSizesinfo, so a headID 1 row needs a non-null
			// carSizesinfo; this layout keeps no holder, so its views are looked up on every bind.
			TextView OutSet_Length_txt = (TextView) convertView.findViewById(R.id.OutSet_Length_txt);
			OutSet_Length_txt.setText(info.carSizesinfo.OutSet_Length);
			TextView OutSet_Width_txt = (TextView) convertView.findViewById(R.id.OutSet_Width_txt);
			OutSet_Width_txt.setText(info.carSizesinfo.OutSet_Width);
			TextView OutSet_Height_txt = (TextView) convertView.findViewById(R.id.OutSet_Height_txt);
			OutSet_Height_txt.setText(info.carSizesinfo.OutSet_Height);
			TextView OutSet_FrontTread_txt = (TextView) convertView.findViewById(R.id.OutSet_FrontTread_txt);
			OutSet_FrontTread_txt.setText(info.carSizesinfo.OutSet_FrontTread);
			TextView OutSet_BackTread_txt = (TextView) convertView.findViewById(R.id.OutSet_BackTread_txt);
			OutSet_BackTread_txt.setText(info.carSizesinfo.OutSet_BackTread);
			TextView OutSet_WheelBase_txt = (TextView) convertView.findViewById(R.id.OutSet_WheelBase_txt);
			OutSet_WheelBase_txt.setText(info.carSizesinfo.OutSet_WheelBase);
			TextView OutSet_NearCorner_txt = (TextView) convertView.findViewById(R.id.OutSet_NearCorner_txt);
			OutSet_NearCorner_txt.setText(info.carSizesinfo.OutSet_NearCorner);
			TextView OutSet_AwayCorner_txt = (TextView) convertView.findViewById(R.id.OutSet_AwayCorner_txt);
			OutSet_AwayCorner_txt.setText(info.carSizesinfo.OutSet_AwayCorner);
			TextView OutSet_MinGapFromEarth_txt = (TextView) convertView.findViewById(R.id.OutSet_MinGapFromEarth_txt);
			OutSet_MinGapFromEarth_txt.setText(info.carSizesinfo.OutSet_MinGapFromEarth);
		}else
		{
			// The holder is created only with a fresh layout and read back from the tag otherwise;
			// any view carrying this layout's id was inflated here and had its tag set.
			ViewHolder3 holder;
			if (convertView == null || (convertView != null && convertView.getId() != R.id.vehilcestyledetailitem3)) {
				convertView = inflater.inflate(R.layout.vehiclestyledetailitem3, null);
				holder = new ViewHolder3();
				holder.keyTxt = (TextView) convertView.findViewById(R.id.cell_key_text);
				holder.valueTxt = (TextView) convertView.findViewById(R.id.cell_value_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
		
			holder.keyTxt.setText(info.keytxt);
			holder.valueTxt.setText(info.valuetxt);
		}

		return convertView;
	}

	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView headertxt;
		// Header views carry only a title, so any recycled one is reused and its TextView comes
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vehiclestylelistheader, null);
			headertxt = (TextView) convertView.findViewById(R.id.headtext);
			convertView.setTag(headertxt);
		} else {
			headertxt = (TextView) convertView.getTag();
		}

		StyleDetailInfo info = getItem(position);

		headertxt.setText(info.headtitle);

		return convertView;
	}

	/**
	 * Returning headID makes it the group key, so rows with equal headID sit under one sticky
	 * header.
	 */
	@Override
	public long getHeaderId(int position) {
		StyleDetailInfo info = getItem(position);
		return info.headID;
	}

	/**
	 * One list row; getView reads only the fields that match its headID. As an inner class it is
	 * created through an adapter instance, as in adapter.new StyleDetailInfo().
	 */
	public class StyleDetailInfo
	{
		public int headID;
		public String headtitle;
		
		public ArrayList<Colorinfo> carcolors;//车身颜色，headid=0时有值
		public CarSizeInfo carSizesinfo;//外观尺寸，headid=1时有值
		public String keytxt;//headid=其它时有值
		public String valuetxt;//headid=其它时有值
	}
	
	
	/**
	 * Exterior sizes held as display strings, each shown unchanged in the headID 1 layout.
	 */
	public class CarSizeInfo
	{
	    public String OutSet_Length;
	    public String OutSet_Width;
	    public String OutSet_Height;
	    public String OutSet_FrontTread;
	    public String OutSet_BackTread;
	    public String OutSet_WheelBase;
	    public String OutSet_NearCorner;
	    public String OutSet_AwayCorner;
	    public String OutSet_MinGapFromEarth;
	}
	
	private class ViewHolder3 {
		TextView keyTxt;
		TextView valueTxt;
	}
	
	/**
	 * Backs one swatch grid. It keeps the list it was given, so getItem in the click listeners
	 * returns the same Colorinfo objects as the outer row.
	 */
	private class ColorAdapter extends BaseAdapter
	{

		private ArrayList<Colorinfo> data = new ArrayList<Colorinfo>();
		
		public ColorAdapter(ArrayList<Colorinfo> data)
		{
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Colorinfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.vehiclestyledetailitem1grid,null);
				imageview = (ImageView) convertView.findViewById(R.id.coloritem);
				
				convertView.setTag(imageview);
			}else
			{
				imageview = (ImageView) convertView.getTag();
			}
			Colorinfo cinfo = getItem(position);
			// Color.parseColor throws IllegalArgumentException for text it cannot read, so RGB
			// must be in a form it accepts, such as #RRGGBB.
			imageview.setBackgroundColor(Color.parseColor(cinfo.RGB));
			return convertView;
		}
		
	}
	
	public class Colorinfo
	{
		public String ID;//颜色ID, ID
		public String Name;//颜色名, Name
		public String RGB;//RGB, RGB
		public String Url;//车图片URL, Url
	}
	
}
