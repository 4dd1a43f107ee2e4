/*
 * Shows a paged list of shop goods, with a category dropdown and a keyword box that hands off to a
 * search screen. onCreate wires the popup category list and the goods list, then requests the
 * first page of all goods and the category list. Both replies come back through uiSuccess, told
 * apart by event id. Scrolling to the bottom requests the next page while getNext is true and the
 * server's page count allows it, using scrollStyle and styleSelect to repeat the same query.
 * Picking a category clears the list and restarts from page 0, and tapping a goods row opens its
 * detail screen.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.ShopStyleAdapter;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城界面
 * 
 */
public class MallShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Paging gate: cleared when a goods request starts and set again when a page arrives or any
     * request finishes, so onScroll cannot start overlapping page loads.
     */
    private boolean getNext = true;

    private EditText editText;
    private Button searchButton;

    private PopupWindow popWindow;
    /**
     * Categories shown in the popup; once loaded, index 0 is the "全部" entry added in uiSuccess, so
     * popup positions map straight onto this list.
     */
    private List<GoogStyle> styleList = new ArrayList<GoogStyle>();
    private ListView popListView;
    private ShopStyleAdapter styleAdapter;
    /**
     * Popup position of the chosen category; onScroll reads it again to ask for later pages of the
     * same category.
     */
    private int styleSelect;
    /**
     * Category id handed to the search screen; null while "全部" or nothing has been chosen.
     */
    private String cateID;

    private ListView mListview;
    private MallShopAdapter mAdapter;
    private MyFootView mFootView;
    /**
     * Goods loaded so far; each page's items are appended, and onItemClick replaces it with a new
     * list when the category changes.
     */
    private ArrayList<MallInfo> mallList = new ArrayList<MallInfo>();

    /**
     * Zero-based page index, overwritten from each reply; pages is the server's page count. With
     * pages=3, pages 0, 1 and 2 can load, and onScroll stops once pageNo reaches 2.
     */
    private int pageNo;
    private int pages;
    /**
     * Holds PackagePostData.ALL or SORT, recording which query the next page should repeat.
     */
    private int scrollStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mallshop);
        showNavLeftButton();
        setNavRightButtonText("分类");
        getNavRightButton().setOnClickListener(this);

        // 分类列表
        View view = LayoutInflater.from(this).inflate(R.layout.dropdown_list, null);
        // A focusable popup with a background and outside touch enabled, so a tap outside it
        // dismisses it.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        popWindow.setOutsideTouchable(true);
        popWindow.update();
        popListView = (ListView) view.findViewById(R.id.listView1);
        styleAdapter = new ShopStyleAdapter(this);
        styleAdapter.setItem(styleList);
        popListView.setAdapter(styleAdapter);
        popListView.setOnItemClickListener(this);

        // 输入框和搜索按钮
        editText = (EditText) findViewById(R.id.editText);
        searchButton = (Button) findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(this);

        // 商品列表
        mListview = (ListView) findViewById(R.id.listview);
        mFootView = new MyFootView(this);
        // The footer is added as not selectable and shows loading progress or an end, empty or
        // error message.
        mListview.addFooterView(mFootView, null, false);
        mAdapter = new MallShopAdapter(this);
        mAdapter.setData(mallList);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(this);

        // Requests the first page of all goods; scrollStyle is only read by onScroll, so setting
        // it after the call is enough.
        getGoodsList(pageNo, null, null, PackagePostData.ALL);
        scrollStyle = PackagePostData.ALL;
        // Categories load on their own NetWorkThread instance, not mNetWorkThread; the category
        // button does nothing until they arrive.
        getGoodStyle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getNavRightButton().getId()) {
            // The popup opens only once categories have loaded, at twice the button's width.
            if (styleList.size() > 0) {
                popWindow.setWidth(v.getWidth() * 2);
                popWindow.showAsDropDown(v);
            }
        } else if (v.getId() == searchButton.getId()) {
            // Only an exactly empty string is refused; text made only of spaces is passed on.
            if (editText.getText().toString().equals("")) {
                Toast.makeText(this, "关键字输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, MailSearchActivity.class);
                intent.putExtra("searchText", editText.getText().toString());
                // Null unless a specific category is selected, so the search follows the current
                // filter.
                intent.putExtra("categoryId", cateID);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, and the parent's id tells them apart.
        if (popListView.getId() == parent.getId()) {
            pageNo = 0;

            // Dropping the old list and clearing the adapter shows an empty list while the new
            // query runs; uiSuccess later gives the new list to the adapter.
            mallList = new ArrayList<MallInfo>();
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();

            styleSelect = position;
            popWindow.dismiss();
            // Position 0 is the "全部" entry and maps to the unfiltered query rather than to its id
            // "0".
            if (position == 0) {
                cateID = null;
                getGoodsList(pageNo, null, null, PackagePostData.ALL);
                scrollStyle = PackagePostData.ALL;
                setNavRightButtonText("全部");
            } else {
                cateID = styleList.get(styleSelect).categoryId;
                getGoodsList(pageNo, null, styleList.get(styleSelect).categoryId, PackagePostData.SORT);
                setNavRightButtonText(styleList.get(styleSelect).categoryName);
                scrollStyle = PackagePostData.SORT;
            }
        } else if (mListview.getId() == parent.getId()) {
            // Reads the row through the parent's adapter; the footer was added as not selectable.
            MallInfo info = (MallInfo) parent.getAdapter().getItem(position);

            Intent intent = new Intent(this, MallShopDetailActivity.class);
            intent.putExtra(MallShopDetailActivity.REQUESTED_PAGE_KEY, info.goodsId);
            intent.putExtra(MallShopDetailActivity.TITLE_PAGE_KEY, info.goodsName);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last row, footer included. This fires over and
        // over while scrolling, so getNext and the page bound keep it to one request per page.
        if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
            // With pages=4 and pageNo=3, 3 < 3 fails and no more pages are requested.
            if (pageNo < pages - 1 && getNext) {
                pageNo++;
                if (scrollStyle == PackagePostData.SORT) {
                    // Reuses styleSelect so later pages keep the category picked in the popup.
                    getGoodsList(pageNo, null, styleList.get(styleSelect).categoryId, PackagePostData.SORT);
                } else {
                    getGoodsList(pageNo, null, null, PackagePostData.ALL);
                }
            }
        }
    }

    private void getGoodStyle() {
        NetWorkThread netWorkThread = new NetWorkThread(EventId.getGoodsStyle, mJsonHandler);
        String params = PackagePostData.getGoodsStyle();
        netWorkThread.postAuth(params);
    }

    /**
     * Calls cancelNetThread before replacing mNetWorkThread and shows the footer's progress. The
     * keyword is always null from this class.
     */
    private void getGoodsList(int pageno, String keyword, String categoryId, int type) {
        cancelNetThread();
        getNext = false;
        mFootView.showGetingProgress();

        // The reply reaches uiSuccess with eventId getGoodsList.
        mNetWorkThread = new NetWorkThread(EventId.getGoodsList, mJsonHandler);
        String params = PackagePostData.getGoodsList(pageno, MyApplication.getStoreId(),
                MyApplication.getBrandId(), keyword, categoryId, type);
        mNetWorkThread.postAuth(params);
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        if (jr.eventId == EventId.getGoodsStyle) {
            if (jr.result == 0) {
                try {
                    JSONArray resultList = jr.detail.getJSONArray("resultList");
                    int length = resultList.length();
                    // The "全部" entry goes in before the server's categories, which gives position
                    // 0 its meaning in onItemClick.
                    styleList.add(new GoogStyle("0", "全部"));
                    for (int i = 0; i < length; i++) {
                        JSONObject style = resultList.getJSONObject(i);
                        GoogStyle info = new GoogStyle();
                        info.categoryId = style.getString("categoryId");
                        info.categoryName = style.getString("categoryName");
                        styleList.add(info);
                    }
                    styleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (jr.eventId == EventId.getGoodsList) {
            if (jr.result == 0) {
                try {
                    // Page index and count come from the reply and set onScroll's bound.
                    pageNo = jr.pageNo;
                    pages = jr.pages;
                    getNext = true;

                    JSONArray resultList = jr.detail.getJSONArray("resultList");
                    int length = resultList.length();

                    // The footer text is set per page: the "all data loaded" string if this page
                    // had items, otherwise "暂无商品".
                    if (length > 0) {
                        mFootView.showGetOverText(getString(R.string.getalldata));
                    } else {
                        mFootView.showGetOverText("暂无商品");
                    }

                    for (int i = 0; i < length; i++) {
                        JSONObject goods = resultList.getJSONObject(i);
                        MallInfo info = new MallInfo();
                        info.picUrl = goods.getString("picUrl");
                        info.goodsId = goods.getString("goodsId");
                        info.goodsName = goods.getString("goodsName");
                        // For example, price "99" becomes "售价:99元", and an empty price becomes
                        // "售价:--元".
                        info.price = "售价:"
                                + (TextUtils.isEmpty(goods.getString("price")) ? "--" : goods.getString("price"))
                                + "元";
                        mallList.add(info);
                    }
                    // Sets the list again because onItemClick may have replaced mallList with a
                    // new instance.
                    mAdapter.setData(mallList);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // For a nonzero result code, the server's note is shown in the footer.
                mFootView.showGetOverText(jr.resultNote);
            }
        }
    }

    @Override
    public void uiError(int eventId, String error) {
        mFootView.showGetOverText(error);
    }

    @Override
    public void uiFinish(int eventId) {
        // Re-enables paging after any request ends, failures included, so scrolling can try again.
        getNext = true;
        super.uiFinish(eventId);
    }

    /**
     * Row adapter over MallInfo items; a null list counts as zero rows.
     */
    private class MallShopAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MallInfo> data = new ArrayList<MallInfo>();

        private MallShopAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<MallInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public MallInfo getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows inflate their views and cache them in the tag, and recycled rows reuse
            // them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mallshopitem, null);
                holder = new ViewHolder();
                holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                holder.txtname = (TextView) convertView.findViewById(R.id.txt_seriesname);
                holder.txtprice = (TextView) convertView.findViewById(R.id.txt_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MallInfo info = getItem(position);
            // The image loads asynchronously, shows default_goods while loading or for an empty
            // URL, and is cached in memory and on disk.
            ImageLoader.getInstance().displayImage(info.picUrl, holder.imageview, options);
            holder.txtname.setText(info.goodsName);
            holder.txtprice.setText(info.price);

            return convertView;
        }

        private class ViewHolder {
            ImageView imageview;
            TextView txtname;
            TextView txtprice;
        }

        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_goods).showImageForEmptyUri(R.drawable.default_goods)
                .cacheInMemory().cacheOnDisc().build();
    }

    private class MallInfo {
        public String picUrl;
        public String goodsId;
        public String goodsName;
        public String price;
    }

    /**
     * Category entry whose id and name come from the category reply.
     */
    public class GoogStyle {
        public GoogStyle() {

        }

        public GoogStyle(String categoryId, String categoryName) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }

        public String categoryId;
        public String categoryName;
    }
}
