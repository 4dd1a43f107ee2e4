/*
 * Shows exchangeable gifts with name, required score, stock and picture, and gives each row a
 * button that asks for confirmation before reporting the gift. The list comes from the caller and
 * is held by reference, so adapter and caller share it. A tap opens an IAlertDialog with the
 * exchange warning, and its OK button passes the gift's giftId to the registered
 * ButtonClickListener. Rows are recycled with a ViewHolder kept in the view tag.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.bean.GiftExchangeBean;
import com.nordanor.libs.view.IAlertDialog;
import com.zhengtong.app.R;

import java.util.List;

/**
 * Adapter of the gift exchange list.
 */
public class GiftExchangeListItemAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; getCount and getView read it directly.
     */
    List<GiftExchangeBean.GiftExchange> giftExchange;
    private LayoutInflater inflater;
    private Context mContext;

    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Same loader settings for every instance: default_gift shows while loading and for an empty
     * URI, with memory and disk caching.
     */
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_gift)
            .showImageForEmptyUri(R.drawable.default_gift)
            .cacheInMemory()
            .cacheOnDisc()
            .displayer(new RoundedBitmapDisplayer(0))
            .build();

    public GiftExchangeListItemAdapter(Context context,
                                       List<GiftExchangeBean.GiftExchange> giftExchange) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.giftExchange = giftExchange;
    }

    /**
     * Empties the shared list, which the caller also sees, and does not notify the list view; call
     * notifyDataSetChanged afterwards.
     */
    public void clear() {
        giftExchange.clear();
    }

    @Override
    public int getCount() {
        return giftExchange.size();
    }

    @Override
    public Object getItem(int position) {
        return giftExchange.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so the click listeners created below can capture this row's gift.
        final GiftExchangeBean.GiftExchange gift = giftExchange.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.giftexchange_listitem, null);
            holder.iv_ImgUrl = (ImageView) convertView
                    .findViewById(R.id.gistexchange_listitem_carpic);
            holder.tv_GiftName = (TextView) convertView
                    .findViewById(R.id.gistexchange_listitem_giftname);
            holder.tv_Credits = (TextView) convertView
                    .findViewById(R.id.gistexchange_listitem_credits);
            holder.tv_Stock = (TextView) convertView
                    .findViewById(R.id.gistexchange_listitem_stock);
            holder.button = (Button) convertView
                    .findViewById(R.id.gistexchange_listitem_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_GiftName.setText(gift.giftName);
        holder.tv_Credits.setText(gift.needScore);
        holder.tv_Stock.setText(gift.giftNum);
        // A fresh listener is set on each bind, replacing the one a recycled row carried, so the
        // button always refers to the gift now shown.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is built for every tap; it is final so the OK listener can dismiss
                // it.
                final IAlertDialog dialog = new IAlertDialog(mContext);
                dialog.setContent(mContext.getResources().getString(
                        R.string.warn_giftexchange)).setOkListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mButtonClickListener != null) {
                                    mButtonClickListener.onClick(gift.giftId);
                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
        });
        imageLoader.displayImage(gift.picUrl, holder.iv_ImgUrl, options);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_ImgUrl;
        TextView tv_GiftName;
        TextView tv_Credits;
        TextView tv_Stock;
        Button button;
    }

    /**
     * Null until setButtonClickListener is called; it is read only when OK is pressed, so it can
     * be set or replaced after rows are bound.
     */
    private ButtonClickListener mButtonClickListener;

    /**
     * Receives the giftId of the gift whose exchange was confirmed.
     */
    public interface ButtonClickListener {

        public void onClick(String giftid);

    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        mButtonClickListener = buttonClickListener;

    }
}
