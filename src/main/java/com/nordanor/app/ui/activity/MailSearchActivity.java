/*
 * Shows paged search results for goods that match a keyword and an optional category passed in the
 * Intent. onCreate requests the first page, and onScroll asks for the next page once the last row
 * becomes visible and more pages remain, using getNext so only one request is in flight. uiSuccess
 * copies the paging counters from the response, appends the parsed goods to mallList (the adapter
 * holds the same list) and updates the footer and the result count. Tapping a result opens the
 * detail screen for that goods id.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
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

public class MailSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * True while another page may be requested; onScroll clears it, and uiSuccess and uiFinish set
	 * it again.
	 */
	private boolean getNext = true;
	/**总页数*/
    private int pages;
    /**当前页*/
    private int pageNo;
    /**总数据量*/
    private int totalRecordNum;
    
    private TextView titleText;
    private TextView dataText;
    private ListView mListview;
    private MyFootView mFootView;
    private MallShopAdapter mAdapter;

    String searchText;
    
    private class MallInfo{
    	public String goodsId;
    	public String goodsName;
    	public String price;
    	public String picUrl;
    }
    
    /**
     * Accumulates goods across all loaded pages and is never cleared, so each page is appended
     * below the previous ones.
     */
    private ArrayList<MallInfo> mallList = new ArrayList<MallInfo>();
    List<MallShopActivity.GoogStyle> styleList = new ArrayList<MallShopActivity.GoogStyle>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mallshopsearch);
        showNavLeftButton();

		mListview = (ListView) findViewById(R.id.listview);
        mFootView = new MyFootView(this);
        // The footer is added as not selectable, so taps on it never reach onItemClick.
        mListview.addFooterView(mFootView, null, false);
        mAdapter = new MallShopAdapter(this);
        // The adapter keeps this same list reference, so items appended in uiSuccess appear after
        // notifyDataSetChanged.
        mAdapter.setData(mallList);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(this);
        titleText = (TextView) findViewById(R.id.title);
        dataText = (TextView) findViewById(R.id.data);
        
        searchText = getIntent().getStringExtra("searchText");
        titleText.setText(searchText);
        // Shows a count of 0 until the first response arrives.
        dataText.setText("共"+totalRecordNum+"条结果");
        
        // pageNo starts at 0; getStringExtra returns null when no categoryId was passed, and that
        // null is forwarded as is.
        getGoodsList(pageNo,searchText,getIntent().getStringExtra("categoryId"),PackagePostData.SEARCH);
	}
	
    /**
     * Shows the footer progress and posts a request without an explicit URL; the response arrives
     * in uiSuccess under EventId.getGoodsList.
     */
    private void getGoodsList(int pageno,String keyword,String categoryId,int type){
        mFootView.showGetingProgress();
        mNetWorkThread = new NetWorkThread(EventId.getGoodsList, mJsonHandler);
        String params = PackagePostData.getGoodsList(pageno, MyApplication.getStoreId(), 
        		MyApplication.getBrandId(), keyword,categoryId,type);
        mNetWorkThread.postAuth(params);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the tapped position matches the adapter item directly.
        MallInfo mallInfo = (MallInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, MallShopDetailActivity.class);
        intent.putExtra("requested_page_key", mallInfo.goodsId);
        intent.putExtra("TITLE_page_key", mallInfo.goodsName);
        startActivity(intent);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer row, so this fires once the footer scrolls into view.
		// With pages = 3 it loads pageNo 1 and then 2, and stops at 2 because 2 < 3 - 1 is false.
		if (totalItemCount == (firstVisibleItem + visibleItemCount) && pageNo < pages - 1) {
            if (getNext) {
                getNext = false;
                pageNo++;
                getGoodsList(pageNo,searchText,getIntent().getStringExtra("categoryId"),PackagePostData.SEARCH);
            }
        }
	}
    
    private class MallShopAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<MallInfo> data = new ArrayList<MallInfo>();
        /**
         * Shows the default goods image while loading or when the URL is empty, and caches loaded
         * images in memory and on disk.
         */
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_goods)
		.showImageForEmptyUri(R.drawable.default_goods)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
    
        private MallShopAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
    
        public void setData(ArrayList<MallInfo> data) {
            this.data = data;
        }
    
        @Override
        public int getCount() {
            // A null data list counts as empty rather than throwing.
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
        	ViewHolder holder;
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
            ImageLoader.getInstance().displayImage(info.picUrl, holder.imageview,
                    options);
            holder.txtname.setText(info.goodsName);
            holder.txtprice.setText(info.price);
            return convertView;
        }
        
        private class ViewHolder {
            ImageView imageview;
            TextView txtname;
            TextView txtprice;
        }
        
    }
    
	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		switch (jr.eventId) {
			case EventId.getGoodsList:
				if(jr.result == 0){
			        try {
			        	 // The server's page number replaces the local one, which onScroll had
			        	 // already advanced before the request.
			        	 pageNo = jr.pageNo;
			             pages = jr.pages;
			             totalRecordNum = jr.totalRecordNum;
			             getNext = true;
			     
			             JSONArray resultList = jr.detail.getJSONArray("resultList");
			             int length = resultList.length();
			             // A page with rows shows the all-data text in the footer, and an empty
			             // page shows the no-goods text.
			             if(length>0){
			                 mFootView.showGetOverText(getString(R.string.getalldata));
			             }else{
			            	 mFootView.showGetOverText("暂无商品");
			             }
			             JSONObject goods;
			             MallInfo info;
			             // A missing key throws JSONException, which skips the rest of the page
			             // and the count and adapter updates, while the items already appended
			             // stay in mallList.
			             for (int i = 0; i < length; i++) {
			                 goods = resultList.getJSONObject(i);
			                 info = new MallInfo();
			                 info.picUrl = goods.getString("picUrl");
			                 info.goodsId = goods.getString("goodsId");
			                 info.goodsName = goods.getString("goodsName");
			                 // An empty price becomes "--" between the fixed prefix and suffix, so
			                 // "" is shown as "售价:--元".
			                 info.price = "售价:"+(TextUtils.isEmpty(goods.getString("price"))?"--":goods.getString("price"))+"元";
			                 mallList.add(info);
			             }
			             dataText.setText("共"+totalRecordNum+"条结果");
			             mAdapter.notifyDataSetChanged();
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
				}else{
					// A non-zero result shows the server's note in the footer and appends nothing.
					mFootView.showGetOverText(jr.resultNote);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void uiError(int eventId, String error) {
		mFootView.showGetOverText(error);
		super.uiError(eventId, error);
	}
	
	@Override 
    public void uiFinish(int eventId) {
        // Resetting here lets paging continue after a failed request as well as after a successful
        // one.
        getNext = true;
        super.uiFinish(eventId);
    }
	
}
