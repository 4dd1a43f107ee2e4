/*
 * Binds a list of brand news entries to list rows, one row per entry showing title, publish time,
 * store name and a thumbnail. Rows are recycled through a ViewHolder kept in the view's tag, so
 * the findViewById lookups run only when a row is first inflated. Thumbnails load through the
 * shared Universal Image Loader instance with one static set of display options.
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
import com.nordanor.app.bean.InformationBean;
import com.zhengtong.app.R;

import java.util.ArrayList;

/**
 * List adapter of brand news.
 */
public class BrandsNewsListItemAdapter extends BaseAdapter {

    /**
     * The adapter never calls notifyDataSetChanged, so code that edits this list through getData
     * must call it afterwards.
     */
    ArrayList<InformationBean.BrandsNews> mFeeds = new ArrayList<InformationBean.BrandsNews>();
    private LayoutInflater inflater;
    private Context mContext;

    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by all instances: the stub drawable shows while loading and for an empty URI, images
     * are cached in memory and on disk, and a corner radius of 0 leaves them unrounded.
     */
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.defultcareicon)
            .showImageForEmptyUri(R.drawable.defultcareicon)
            .cacheInMemory().cacheOnDisc()
            .displayer(new RoundedBitmapDisplayer(0))
            .build();

    public BrandsNewsListItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public ArrayList<InformationBean.BrandsNews> getData() {
        return mFeeds;
    }

    @Override
    public int getCount() {
        return mFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        InformationBean.BrandsNews feed = mFeeds.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.brandsnews_listitem, null);
            holder.iv_Thumbnail = (ImageView) convertView
                    .findViewById(R.id.brandsnews_listitem_carpic);
            holder.tv_Title = (TextView) convertView
                    .findViewById(R.id.brandsnews_listitem_title);
            holder.tv_Date = (TextView) convertView
                    .findViewById(R.id.brandsnews_listitem_date);
            holder.tv_Releaser = (TextView) convertView
                    .findViewById(R.id.brandsnews_listitem_releaser);
            // The holder rides on the view's tag so a recycled convertView can be rebound without
            // new lookups.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_Title.setText(feed.title);
        holder.tv_Date.setText(feed.publishTime);
        holder.tv_Releaser.setText(feed.storeName);
        // Called on every bind so a recycled row's ImageView is pointed at this entry's URL
        // instead of keeping the previous image.
        imageLoader.displayImage(feed.imgUrl, holder.iv_Thumbnail, options);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_Thumbnail;
        TextView tv_Title;
        TextView tv_Date;
        TextView tv_Releaser;
    }

}
