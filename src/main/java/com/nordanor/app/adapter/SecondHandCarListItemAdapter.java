/*
 * Binds a list of second-hand car entries to list rows. Each row shows a thumbnail, the vehicle
 * style, the color, the price and the publish date. The adapter reads straight from the list
 * passed to its constructor, so getCount, getItem and getView always reflect that list's current
 * contents, and clear empties it in place. getView reuses row views through a ViewHolder kept as
 * the view tag. It loads each picture asynchronously through one ImageLoader and one set of
 * display options, both shared by every instance.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.bean.SecondHandCarBean;
import com.nordanor.app.utils.Utils;
import com.zhengtong.app.R;

import java.util.List;

public class SecondHandCarListItemAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	
	/**
	 * This is the same list object the caller passed in, not a copy, so changes made on either
	 * side are seen by both.
	 */
	List<SecondHandCarBean.SecondHandCar> secondHandCar;
	
	public SecondHandCarListItemAdapter(Context context,List<SecondHandCarBean.SecondHandCar> secondhandcar) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.secondHandCar = secondhandcar;
	}
	

	

	@Override
	public int getCount() {
		return secondHandCar.size();
	}
	
	public void clear(){
		// This also empties the caller's list, and the list view only redraws after
		// notifyDataSetChanged is called.
		secondHandCar.clear();
	}

	@Override
	public Object getItem(int position) {
		return secondHandCar.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        final SecondHandCarBean.SecondHandCar car = secondHandCar.get(position);
        //复用
        if (convertView == null) {
            //初始化holderView
            holder = new ViewHolder();
            //取出组件view
            convertView = inflater.inflate(R.layout.secondhandcar_listitem, null);

            holder.iv_Thumbnail = (ImageView) convertView.findViewById(R.id.secondhandcar_listitem_carpic);
            holder.tv_VehicleType = (TextView) convertView.findViewById(R.id.secondhandcar_listitem_vehicletype);
            holder.tv_VehicleColor = (TextView) convertView.findViewById(R.id.secondhandcar_listitem_vehiclecolor);
            holder.tv_CurrentPrice = (TextView) convertView.findViewById(R.id.secondhandcar_listitem_currentprice);
            holder.tv_ReleaseDate = (TextView) convertView.findViewById(R.id.secondhandcar_listitem_releaseDate);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置值
        holder.tv_VehicleType.setText(car.vehicleStyle);
        holder.tv_VehicleColor.setText(car.color);
        // An empty price shows the no-quote text. Otherwise the string is parsed as an int and
        // divided by 10000f, so "125000" becomes 12.5 and is shown followed by the ten-thousand
        // unit. A price that is not a whole number throws NumberFormatException here.
        holder.tv_CurrentPrice.setText(Utils.isStringEmpty(car.price) ? "暂无报价" :"售价: " + Integer.parseInt(car.price) / (10000f) + " 万");
        holder.tv_ReleaseDate.setText(car.publishDate);



        // An empty picture URL shows the default car drawable, and the same drawable stands in
        // while a picture is loading.
        imageLoader.displayImage(car.picUrl,holder.iv_Thumbnail,options);
		return convertView;
	}


    class ViewHolder {
        ImageView iv_Thumbnail;
        TextView tv_VehicleType;
        TextView tv_VehicleColor;
        TextView tv_CurrentPrice;
        TextView tv_ReleaseDate;
    }


    /**
     * These are static, so every adapter instance shares one loader and one set of options.
     * RoundedBitmapDisplayer with radius 0 draws the bitmap without rounded corners, and memory
     * plus disk caching keep rows that scroll back into view from downloading again.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_car)
            .showImageForEmptyUri(R.drawable.default_car)
            .cacheInMemory()
            .cacheOnDisc()
            .displayer(new RoundedBitmapDisplayer(0))
            .build();

}
