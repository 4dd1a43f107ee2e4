/*
 * Lists the store's exchangeable gifts page by page and lets a user reserve one. onCreate wires up
 * the list, a footer showing loading, end or retry state, and a scroll listener that asks for the
 * next page. showGiftExchange appends each page to the list shared with the adapter. A tap on a
 * row asks for confirmation and then, like the adapter's own button, goes through
 * buttonClickListener, which posts the exchange for verified members. A successful exchange shows
 * a toast and sends an SMS request. getNext, currentPage and pages together allow only one page
 * request at a time.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.GiftExchangeListItemAdapter;
import com.nordanor.app.bean.GiftExchangeBean;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftExchangeActivity extends BaseActivity {

	ListView giftExchangeListView;
	/**
	 * Backing list handed to the adapter. Each page is appended to it and the shown code never
	 * removes entries, so it grows across pages.
	 */
	ArrayList<GiftExchangeBean.GiftExchange> giftExchange = new ArrayList<GiftExchangeBean.GiftExchange>();
	private GiftExchangeListItemAdapter giftExchangeListItemAdapter;
	MyFootView footview;
	/**
	 * Zero-based page index sent with the request. The scroll listener increments it first, and
	 * the reply then overwrites it with the server's pageNo.
	 */
	private int currentPage = 0;
	private final int rows = 10;
	/**
	 * Blocks a new page request until the previous reply has been handled. It is cleared when a
	 * request starts or fails and set again in showGiftExchange.
	 */
	private boolean getNext = true;
	private int pages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftexchange_list);
		setNavTitle(getResources().getString(R.string.title_giftexchange));
		Button btnLeft = getNavLeftButton();
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		giftExchangeListView = (ListView) findViewById(R.id.giftexchange_list);
		if (giftExchangeListItemAdapter == null) {
			giftExchangeListItemAdapter = new GiftExchangeListItemAdapter(this,
					giftExchange);
		}
		giftExchangeListItemAdapter
				.setButtonClickListener(buttonClickListener);
		footview = new MyFootView(this);
		footview.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGiftExchange();
			}
		});
		// Added as non-selectable, so the footer does not act as a clickable row.
		giftExchangeListView.addFooterView(footview, null, false);
		giftExchangeListView.setAdapter(giftExchangeListItemAdapter);
		giftExchangeListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// True once the last item, footer included, is on screen. Example: 10 rows
						// plus the footer give totalItemCount 11, which is reached when
						// firstVisibleItem is 3 and visibleItemCount is 8.
						if (totalItemCount == firstVisibleItem
								+ visibleItemCount) {
							// With pages at 3, requests go out for pages 1 and 2 only. While pages
							// is still 0 because no reply has arrived, nothing more loads.
							if (getNext && currentPage < pages - 1) {
								// 执行获取下页数据
								getNext = false;
								currentPage++;
								getGiftExchange();
							}
						}
					}
				});
		giftExchangeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						final IAlertDialog dialog = new IAlertDialog(
								GiftExchangeActivity.this);
						dialog.setContent(
								getResources().getString(
										R.string.warn_giftexchange))
								.setOkListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (null != buttonClickListener) {
											// Passes the tapped row's gift id. The dialog stays
											// open if the listener is null.
											buttonClickListener
													.onClick(giftExchange
															.get(position).giftId);
											dialog.dismiss();
										}
									}
								}).show();
					}
				});
		getGiftExchange();
	}

	private void getGiftExchange() {
		String storeId = MyApplication.getStoreId();
		String params = PackagePostData.getGiftList(storeId, "", rows,
				currentPage);
		// event id 38: gift list
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.giftExchange, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}

	@Override
	public void uiSuccess(JsonResult jsonresult) {
		switch (jsonresult.eventId) {
		case EventId.giftExchange:
			// A non-zero result only shows the server's note in the footer. getNext stays false,
			// so scrolling asks for no more pages.
			if (jsonresult.result == 0) {
				showGiftExchange(jsonresult);
			} else {
				footview.showGetOverText(jsonresult.resultNote);
			}
			break;
		case EventId.exchangeGift:
			// The toast shows for every result, but the SMS request is sent only after a
			// successful exchange.
			showExchangeGift(jsonresult);
			if (jsonresult.result == 0) {
				ztSendSMS();
			}
			break;
		default:
			break;
		}
	}

	public void showGiftExchange(JsonResult rj) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {

			pages = rj.pages;
			currentPage = rj.pageNo;

			JSONArray giftArray = rj.detail.getJSONArray("resultList");
			int length = giftArray.length();

			for (int i = 0; i < length; i++) {
				String str = giftArray.getString(i);
				GiftExchangeBean.GiftExchange feed = gson.fromJson(str, GiftExchangeBean.GiftExchange.class);
				// Only gifts whose needScore is non-empty and parses above 0 are kept, so a page
				// can add fewer than rows items.
				if (feed.needScore != null && !feed.needScore.equals("")) {
					if (Float.parseFloat(feed.needScore) > 0) {
						giftExchange.add(feed);
					}
				}
			}
			// Reopens paging now that this page is handled.
			getNext = true;
			// 加载数据后更新页面
			if (currentPage < pages - 1) {
				footview.showGetingProgress();
			} else {
				footview.showGetOverText(getString(R.string.getalldata));
			}
			// Checked last, so an empty page replaces whichever footer state was just set with the
			// no-gifts text.
			if (giftArray.length() == 0) {
				footview.showGetOverText("没有礼品兑换");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error, so rows parsed before the failure still appear.
		giftExchangeListItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 兑换礼品回调
	 */
	public void showExchangeGift(JsonResult rj) {
		try {
			if (rj.result == 0) {
				Toast.makeText(this, "预约兑换成功，客服稍后会电话与您确认！", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(this, rj.resultNote, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		switch (eventId) {
		case EventId.giftExchange:
			// paging waits for the retry button, which asks for the failed page again
			getNext = false;
			footview.showRefreshButton(error);
			break;
		default:
			break;
		}
	}

	GiftExchangeListItemAdapter.ButtonClickListener buttonClickListener = new GiftExchangeListItemAdapter.ButtonClickListener() {

		@Override
		public void onClick(String giftId) {
			// An isMember value of "0" blocks the exchange with a toast. Any other value,
			// including null, lets the request go out.
			if ("0".equals(MyApplication.getIsMember()))// 非正式用户
			{
				Toast.makeText(GiftExchangeActivity.this, "您还没有进行身份验证，不支持礼品兑换功能！",
						Toast.LENGTH_SHORT).show();
			} else {
				getExchangeGift(giftId);
			}

		}

	};

	public void getExchangeGift(String giftId) {
		String storeId = MyApplication.getStoreId();
		String awardId = giftId;
		String userId = MyApplication.getUSER_ID();
		// Asks for one unit of the gift per request.
		String count = "1";
		String params = PackagePostData.exchangeGift(storeId, awardId, userId,
				count);
		// event id 47: exchange gift
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.exchangeGift, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}

	private void ztSendSMS() {
		// event id 86: send SMS
		NetWorkThread smsNet = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",EventId.ztSendSMS, mJsonHandler);
		String sysUserId = MyApplication.getUSER_ID();
		String phones = MyApplication.getExchangeGiftPhone();
		String content = "6";
		String obiType = "";
		String tagIds = "";
		String defineUserIds = "";
		String params = PackagePostData.ztSendSMS(sysUserId, phones, content,
				obiType, tagIds, defineUserIds);
		smsNet.postAuth(params);

	}
}
