/*
 * Shows a paged list of second-hand cars filtered by year, brand and price, and opens a detail
 * screen when a car is tapped. Each filter choice resets the paging state and asks the gateway
 * again from page 0. Scrolling to the bottom asks for the next page, and getNext lets only one
 * page request run at a time. The network replies arrive in uiSuccess or uiError, which move
 * currentPage, pages and getNext together so that paging and the footer's retry button stay in
 * step.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.SecondHandCarListItemAdapter;
import com.nordanor.app.bean.SecondHandCarBean;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.dialog.ZTBrandlistDialog;
import com.nordanor.app.ui.uview.GetTextViewListener;
import com.nordanor.app.ui.uview.SearchDialog;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SecondHandCarActivity extends BaseActivity {
	/**
	 * Backing list given to the adapter; showSecondHandCar appends parsed cars here and then
	 * notifies the adapter.
	 */
	ArrayList<SecondHandCarBean.SecondHandCar> secondHandCar = new ArrayList<SecondHandCarBean.SecondHandCar>();
	ListView secondHandCarListView;
	private SecondHandCarListItemAdapter secondHandCarListItemAdapter;
	MyFootView footview;
	Button btn_yearSearch,btn_brandsSearch,btn_priceSearch;
	/**
	 * Stay null until the user picks a filter, so the first request sends no chosen year, brand or
	 * price.
	 */
	String yearName,brandsName,priceName;//二手车搜索条件的名字，拼接到请求参数中
	String lastYear="",lastBrands="",lastPrice="";//记录上一次筛选项,若名字没变化，则不重新刷新数据。
	private int currentPage=0;// 当前页
	private final int rows=10;// 每页显示的记录数
	/**
	 * Gate for scroll paging: it is set false when a page request starts and true again when a
	 * reply is handled, so repeated onScroll calls at the bottom start only one request.
	 */
	private boolean getNext=true;
	/**
	 * Total page count from the last good reply; while it is 0, onScroll never pages because
	 * currentPage < -1 is false.
	 */
	private int pages=0;
	SearchDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondhandcar_list);
		setNavTitle(getResources().getString(R.string.title_secondhandcar));
		Button btnback = getNavLeftButton();
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_yearSearch=(Button)findViewById(R.id.year_search);
		btn_brandsSearch=(Button)findViewById(R.id.brands_search);
		btn_priceSearch=(Button)findViewById(R.id.price_search);
		btn_yearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg=new SearchDialog(SecondHandCarActivity.this, 0,
						new GetTextViewListener() {
					public void setTextView(String text,String name) {
						btn_yearSearch.setText(text);
						dlg.dismiss();
						// The comparison uses the shown text, so picking the same entry again only
						// updates the button and keeps the loaded list.
						if(!lastYear.equals(text)){
							lastYear=text;
							yearName=name;
							clear();
							getSecondHandCar();
							secondHandCarListView.setSelection(0);
						}
					}
				});
				dlg.show();
			}
		});
		btn_brandsSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The brand dialog is built once and reused, so its listener is attached only on
				// the first click.
				if(builderBrand == null) {
					builderBrand = new ZTBrandlistDialog(SecondHandCarActivity.this, 1);
					builderBrand.setItemClickListener(new ZTBrandlistDialog.onItemOnclickListener() {
						@Override
						public void onItemClick(ZTBrandlistDialog.BrandInfo info) {
							btn_brandsSearch.setText(info.brandName);
							if(!lastBrands.equals(info.brandName)){
								lastBrands=info.brandName;
								// The brand whose name is "全部" is sent as an empty brand, while
								// lastBrands still keeps the shown name for the next comparison.
								brandsName = "全部".equals(info.brandName) ? "" : info.brandName;
								clear();
								getSecondHandCar();
								secondHandCarListView.setSelection(0);
							}
						}
					});

				}
				builderBrand.show();
			}
		});

		btn_priceSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg=new SearchDialog(SecondHandCarActivity.this, 1,
						new GetTextViewListener() {
					public void setTextView(String text,String name) {
						btn_priceSearch.setText(text);
						dlg.dismiss();
						if(!lastPrice.equals(text)){
							lastPrice=text;
							priceName=name;
							clear();
							getSecondHandCar();
						}
					}
				});
				dlg.show();
			}
		});
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText("买二手车");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = MyApplication.getBuySecondhandPhone();
				ActivityHelper.startDial(SecondHandCarActivity.this, phone);
			}
		});
		secondHandCarListView = (ListView) findViewById(R.id.secondhandcar_list);
		footview=new MyFootView(this);
		footview.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the failed page: uiError stepped back from it unless it was the first
				if(!secondHandCar.isEmpty())
					currentPage++;
				getSecondHandCar();
			}
		});
		// With null data and not selectable, the footer row gives a null item to the click
		// listener below.
		secondHandCarListView.addFooterView(footview, null, false);
		secondHandCarListItemAdapter = new SecondHandCarListItemAdapter(this, secondHandCar);
		secondHandCarListView.setAdapter(secondHandCarListItemAdapter);

		secondHandCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getItem goes through the list view's own adapter, which counts the footer, so a
				// tap on the footer gives null, and the null check skips it.
				final SecondHandCarBean.SecondHandCar car = (SecondHandCarBean.SecondHandCar) ((Adapter) adapterView
						.getAdapter()).getItem(position);
				if (car != null) {
					Intent i=new Intent(SecondHandCarActivity.this, SecondHandCarDetailActivity.class);
					i.putExtra("vehicleId", car.vehicleId);
					i.putExtra("name", car.vehicleStyle);
					startActivity(i);
				}
			}
		});
		secondHandCarListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动到底部且还有下一页时加载下一页
				if((totalItemCount==(firstVisibleItem + visibleItemCount))&&currentPage<pages-1&&getNext){
					getNext=false;
					currentPage++;
					getSecondHandCar();
				}

			}
		});

		getSecondHandCar();
	}


	private ZTBrandlistDialog builderBrand;

	/**
	 * Resets paging so that the next getSecondHandCar asks for page 0 and empties the adapter
	 * first.
	 */
	public void clear(){
		currentPage=0;// 当前页
		pages=0;
		getNext=true;
	}
	private void getSecondHandCar(){
		// a reply still on its way belongs to the filters or page asked before
		cancelNetThread();
		// Page 0 means a fresh query, so the old rows are removed before the new reply is
		// appended.
		if(currentPage==0){
			secondHandCarListItemAdapter.clear();
			secondHandCarListItemAdapter.notifyDataSetChanged();
		}
		footview.showGetingProgress();
		// Sends rows (10) as the page size and currentPage as the page to fetch.
		String request = PackagePostData.getSecondhandVehicleList(yearName, brandsName, priceName, rows, currentPage);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.secondHandCar, mJsonHandler);
		mNetWorkThread.postAuth(request);
	}

	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		switch (jsonresult.eventId) {
		case EventId.secondHandCar:
			// A result of 0 means success; any other result shows the server note, steps back from
			// the page that was asked for, and opens scroll paging again.
			if(jsonresult.result==0){
				showSecondHandCar(jsonresult);
			}else{
				footview.showGetOverText(jsonresult.resultNote);
				if(currentPage>0)
					currentPage--;
				getNext=true;
			}
			break;
		default:
			break;
		}
	}

	public void showSecondHandCar(JsonResult rj) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			// The server's page number and page count replace the local ones, so the next scroll
			// asks for pageNo + 1.
			pages=rj.pages;
			currentPage=rj.pageNo;
			getNext=true;
			JSONArray vehicleArray = rj.detail.getJSONArray("resultList");
			int count = vehicleArray.length();
			if (count > 0) {
				footview.showGetOverText(getString(R.string.getalldata));
			} else {
				footview.showGetOverText("正在获取数据");
			}
			// If one element fails to parse, the loop stops, but the cars added before it stay and
			// the adapter is still notified below.
			for (int i = 0; i < count; i++) {
				String carJson = vehicleArray.getString(i);
				SecondHandCarBean.SecondHandCar car = gson.fromJson(carJson, SecondHandCarBean.SecondHandCar.class);
				secondHandCar.add(car);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		secondHandCarListItemAdapter.notifyDataSetChanged();
	}
	@Override
	public void uiError(int eventId, String error) {

		switch (eventId) {
		case EventId.secondHandCar:
			// Stepping back keeps currentPage on the last page that loaded; the retry button then
			// adds one again.
			if(currentPage>0){
				currentPage--;
			}
			// paging waits for the retry button, which asks for the failed page again
			getNext=false;
			footview.showRefreshButton(error);
			break;
		default:
			break;
		}
		super.uiError(eventId, error);
	}

	/**
	 * These return the three filter buttons to callers outside the activity.
	 */
	public Button getYear(){
		return btn_yearSearch;
	}
	public  Button getBrands(){
		return btn_brandsSearch;
	}
	public Button getPrice(){
		return btn_priceSearch;
	}

}
