/*
 * Shows one goods item: a swipeable image pager with a dot indicator, the item name, and a six-row
 * basic-info table. onCreate reads the goods id and title from the launching Intent, fills the
 * table's labels through initTable, and requests the detail. uiSuccess parses the reply with Gson,
 * fills the pager with one to three image URLs, and writes the values into the rows in tablebases
 * order. The nav button dials the shopping phone number from MyApplication, or shows a toast when
 * none is set.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.MallShopDetailAdapter;
import com.nordanor.app.bean.MallShopDetailBean;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.pagetitle.CirclePageIndicator;
import com.zhengtong.app.R;

import java.util.ArrayList;

/**
 * 商品详情界面
 * 
 */
public class MallShopDetailActivity extends BaseActivity {
    /**
     * Intent extra keys; MallShopActivity sets them to the goods id and name.
     */
    public static final String REQUESTED_PAGE_KEY = "requested_page_key";
    public static final String TITLE_PAGE_KEY = "TITLE_page_key";

    private ViewPager mViewPager;
    CirclePageIndicator mIndicator;
    private MallShopImagePager mallShopImagePager;

    private ListView mListview;
    private MallShopDetailAdapter mAdapter;

    private TextView tv_goodsName;
    public String goodsId = "";

    /**
     * Left-column labels. Their order must match the setItemRightText calls in uiSuccess, which
     * write by row index.
     */
    String[] tablebases = { "商品编码:", "商品名称:", "销售价格", "兑换所需积分:", "库存数量:", "商品描述:" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mallshopdetail);
        showNavLeftButton();
        getNavRightButton().setVisibility(View.VISIBLE);
        getNavRightButton().setText("电话购买");
        getNavRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read at tap time, so each tap uses the current value.
                if (Utils.isStringEmpty(MyApplication.getShoppingPhone())) {
                    // 提示没有配置信息
                    Toast.makeText(MallShopDetailActivity.this, "暂无号码", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityHelper.startDial(MallShopDetailActivity.this, MyApplication.getShoppingPhone());
                }
            }
        });
        Intent intent = getIntent();
        // Null if the extra is missing, and passed as-is to the detail request.
        goodsId = intent.getStringExtra(REQUESTED_PAGE_KEY);
        setNavTitle(intent.getStringExtra(TITLE_PAGE_KEY));

        mViewPager = (ViewPager) findViewById(R.id.secondcarpager);
        mallShopImagePager = new MallShopImagePager(this);
        mViewPager.setAdapter(mallShopImagePager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator follows the pager and draws one dot per page.
        mIndicator.setViewPager(mViewPager);

        tv_goodsName = (TextView) findViewById(R.id.goodsName);

        mListview = (ListView) findViewById(R.id.listview);
        mAdapter = new MallShopDetailAdapter(this);
        mListview.setAdapter(mAdapter);

        getGoodsDetail();

        // Builds rows with labels only; their values are filled in when the detail arrives.
        initTable();
    }

    private void getGoodsDetail() {
        mNetWorkThread = new NetWorkThread(EventId.mallShopDetail, mJsonHandler);
        String params = PackagePostData.getGoodsDetail(goodsId);
        mNetWorkThread.postAuth(params);
    }

    private void initTable() {
        for (int i = 0; i < tablebases.length; i++) {
            // SecondInfo is an inner class of MallShopDetailAdapter, so it needs the adapter
            // instance; all six rows share headId 1 and the "基本信息" title.
            MallShopDetailAdapter.SecondInfo info = mAdapter.new SecondInfo();
            info.headId = 1;
            info.titles = "基本信息";
            info.lefts = tablebases[i];
            mAdapter.getData().add(info);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        super.uiSuccess(jr);

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // Only result 0 updates the screen; other results get only what super.uiSuccess does.
        if (jr.result == 0) {
            String str = jr.detail.toString();
            // Gson maps the detail object's fields by name onto MallShopDetail.
            MallShopDetailBean.MallShopDetail mallShopDetailBean = gson.fromJson(str,
                    MallShopDetailBean.MallShopDetail.class);

            tv_goodsName.setText(mallShopDetailBean.goodsName);

            // The first page is always added. A missing main picture becomes an empty-string
            // placeholder, hides the indicator and replaces the name with "暂无图片". Pictures 2 and 3
            // are added only when present, giving one to three pages.
            if (!Utils.isStringEmpty(mallShopDetailBean.picUrl)) {
                mallShopImagePager.getData().add(mallShopDetailBean.picUrl);
            } else {
                mallShopImagePager.getData().add("");
                mIndicator.setVisibility(View.GONE);
                tv_goodsName.setText("暂无图片");
            }
            if (!Utils.isStringEmpty(mallShopDetailBean.picUrl2)) {
                mallShopImagePager.getData().add(mallShopDetailBean.picUrl2);
            }
            if (!Utils.isStringEmpty(mallShopDetailBean.picUrl3)) {
                mallShopImagePager.getData().add(mallShopDetailBean.picUrl3);
            }

            // Writes rows 0 to 5 in tablebases order.
            int position = 0;
            mAdapter.setItemRightText(position++, mallShopDetailBean.goodsId);
            mAdapter.setItemRightText(position++, mallShopDetailBean.goodsName);
            mAdapter.setItemRightText(position++, mallShopDetailBean.price);
            mAdapter.setItemRightText(position++, mallShopDetailBean.needScore);
            mAdapter.setItemRightText(position++, mallShopDetailBean.goodsNum);
            mAdapter.setItemRightText(position++, mallShopDetailBean.goodsDesc);

            mAdapter.notifyDataSetChanged();
            // getItemPosition returns POSITION_NONE, so this rebuilds every page instead of
            // keeping old views.
            mallShopImagePager.notifyDataSetChanged();
        }
    }

    @Override
    public void uiError(int eventId, String error) {
        super.uiError(eventId, error);
    }

    @Override
    public void uiFinish(int eventId) {
        super.uiFinish(eventId);
    }

    // 商品图片 图集
    public class MallShopImagePager extends PagerAdapter {
        /**
         * Image URLs in page order; an empty string marks the no-picture placeholder.
         */
        ArrayList<String> data = new ArrayList<String>();
        private LayoutInflater inflater;

        public MallShopImagePager(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public ArrayList<String> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated view, so comparing the two is enough.
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            String pic = data.get(position);
            View view = inflater.inflate(R.layout.mallshopdetailpager, null);
            ImageView imageview = (ImageView) view.findViewById(R.id.pagerimage);
            TextView title = (TextView) view.findViewById(R.id.pagertitle);
            // The placeholder gets a gray background instead of an image load. Other URLs load
            // with the shared options: default_big_car as the stub and a rounded displayer with
            // radius 0.
            if (pic.equals("")) {
                imageview.setBackgroundColor(Color.GRAY);
            } else {
                ImageLoader.getInstance().displayImage(pic, imageview, options);
            }
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        public class ViewHolder {
            ImageView imageview;
            TextView title;
        }

    }

    // Default options for ImageLoader
    static protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_big_car).showImageForEmptyUri(R.drawable.default_big_car)
            .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
}
