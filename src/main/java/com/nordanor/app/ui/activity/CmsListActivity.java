/*
 * Shows a paged list of news items for one menu group, store and brand, and opens a detail screen
 * when an item is tapped. A subclass supplies the menu group id, and the caller then runs
 * getMarketingActivity. Its reply arrives in uiSuccess, and showBrandsNewsInfo appends it to the
 * adapter. Scrolling to the bottom asks for the next page, and the footer's retry button repeats
 * the last request, both reusing the store and brand saved by the previous call. The scroll
 * listener, the reply handlers and clear() share getNext and currentPage, which keep the scroll
 * listener from asking for a page while one is pending.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.BrandsNewsListItemAdapter;
import com.nordanor.app.bean.InformationBean;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CmsListActivity extends BaseActivity{
	private static final String TAG ="CmsListActivity";
	private TextView tv_title;
	/**
	 * Zero-based page index sent with each request; the page number in each successful reply
	 * overwrites it.
	 */
	private int currentPage = 0;
	private final int rows = 10;
	/** 是否允许加载数据 **/
	private boolean getNext = true;
	MyFootView footview;
	/**
	 * Page count from the last successful reply. It is 0 until then, so the check currentPage <
	 * pages - 1 (0 < -1) fails and scrolling asks for nothing before the first page arrives.
	 */
	private int pages = 0;
	String menuId;
	private String storeId, brandId;
	/**
	 * Shared by every instance and subclass: a placeholder drawable while loading or for an empty
	 * address, memory and disk caching, and a corner radius of 0.
	 */
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_news)
			.showImageForEmptyUri(R.drawable.default_news).cacheInMemory()
			.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
	protected static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketingactivity);
		
		menuId = getMenuGroupId();
		Button navLeftButton = getNavLeftButton();
		navLeftButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		brandsNewsListView = (ListView) findViewById(R.id.brandsnews_listview);
		brandsNewsListItemAdapter = new BrandsNewsListItemAdapter(this);

		footview = new MyFootView(this);
		footview.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMarketingActivity(storeId, brandId);
			}
		});
		// The footer is added as not selectable, so it gets no item clicks, and it is added before
		// setAdapter, which older platform versions require.
		brandsNewsListView.addFooterView(footview, null, false);
		brandsNewsListView.setAdapter(brandsNewsListItemAdapter);
		brandsNewsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View arg1, int position, long arg3) {
						// Reads from the list's own adapter, which wraps the one set above because
						// of the footer; with no header views, the position maps straight onto the
						// data.
						InformationBean.BrandsNews item = (InformationBean.BrandsNews) ((Adapter) adapterView
								.getAdapter()).getItem(position);
						Intent intent = new Intent(
								CmsListActivity.this, MarketingDetailsActivity.class);
						intent.putExtra("newsId", item.newsId);
						intent.putExtra("menuId", menuId);
						startActivity(intent);
					}
				});
		brandsNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True once the last row, footer included, is on screen. Example: with pages 3 and
				// currentPage 1, page 2 is requested; at currentPage 2 the check 2 < 2 fails and
				// paging stops. getNext is dropped first because onScroll fires many times while
				// the bottom stays visible.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					if (getNext && currentPage < pages - 1) {
						getNext = false;
						currentPage++;
						getMarketingActivity(storeId, brandId);
					}
				}
			}
		});
	}

	ListView brandsNewsListView;
	private BrandsNewsListItemAdapter brandsNewsListItemAdapter;

	public abstract String getMenuGroupId();
	/**
	 * Resets paging so the next getMarketingActivity starts at page 0 and empties the list before
	 * loading.
	 */
	public void clear() {
		currentPage = 0;
		getNext = true;
	}
	public void getMarketingActivity(String storeId, String brandId) {
		// Saved so the retry button and scroll paging send the same store and brand.
		this.storeId = storeId;
		this.brandId = brandId;
		// a reply still on its way belongs to the store, brand or page asked before
		cancelNetThread();
		// Only a first page replaces the list; showBrandsNewsInfo appends later pages to it.
		if (currentPage == 0) {
			brandsNewsListItemAdapter.getData().clear();
		}
		String params = PackagePostData.cmsList4zt(menuId, brandId, storeId,currentPage);
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gatewayapi/gatewayapi",
				EventId.brandsNewsList, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		switch (jsonresult.eventId) {
		case EventId.brandsNewsList:
			// A non-zero result shows the server's note in the footer and lets scrolling try
			// again.
			if (jsonresult.result==0) {
				showBrandsNewsInfo(jsonresult);
			}else{
				footview.showGetOverText(jsonresult.resultNote);
				getNext = true;
			}
			break;
		}
	}
	public void showBrandsNewsInfo(JsonResult rj) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		InformationBean.BrandsNews feed;
		JSONArray newsList = null;
		try {
			// The server's page count and page number replace the local counters, and paging is
			// allowed again.
			pages = rj.pages;
			currentPage = rj.pageNo;
			getNext = true;

			newsList = rj.detail.getJSONArray("historyList");
			int count = newsList.length();
			for (int i = 0; i < count; i++) {
				// Each entry is read as a JSON string and mapped by Gson onto a BrandsNews; items
				// added before a JSONException stay in the list.
				String str = newsList.getString(i);
				feed = gson.fromJson(str, InformationBean.BrandsNews.class);
				brandsNewsListItemAdapter.getData().add(feed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null array (a missing historyList or a parse failure) or an empty page shows the
		// no-information text; a page with any items shows the all-data text.
		if (newsList != null && newsList.length() > 0) {
			footview.showGetOverText(getString(R.string.getalldata));
		} else {
			footview.showGetOverText("没有信息");
		}
		brandsNewsListItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		switch (eventId) {
		case EventId.brandsNewsList:
			// paging waits for the retry button, which asks for the failed page again
			getNext = false;
			footview.showRefreshButton(error);
			break;
		}
	}
}
