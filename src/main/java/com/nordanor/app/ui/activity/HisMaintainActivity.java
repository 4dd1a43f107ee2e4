/*
 * Shows the current vehicle's maintenance history as a paged list. Each call to getMaintainHistory
 * shows a HUD and the footer spinner and posts a request for currentPage. uiSuccess turns each
 * vmHisList entry into a row, takes the paging values from the reply and reopens paging through
 * getNext. uiError rolls the page back and shows a retry button. Retry empties the adapter and
 * starts again from the first page.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.MaintainAdapter;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisMaintainActivity extends BaseActivity implements View.OnClickListener{
	private ListView mMaintainHistory;
	private MaintainAdapter mHisAdapter;	
	private ProgressHUD mProgressHUD;
	protected MyFootView footViewHis;
	protected Button reTryHis;
	private int currentPage = 0;
	private int pages = 0;
	private final int rows = 10;
	private boolean getNext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.maintain_his);
		setNavTitle(getString(R.string.btn_hisinformation));   
		showNavLeftButton(R.string.goback);	
		getIntent();			
		
		mMaintainHistory = (ListView)findViewById(R.id.lv_history);
		footViewHis = new MyFootView(this);
		// Placeholder footer text shown until the first reply replaces it.
		footViewHis.showGetOverText("无内容！");		
		reTryHis = footViewHis.getRefreshButton();
		mMaintainHistory.addFooterView(footViewHis);
		reTryHis.setOnClickListener(this);
		mHisAdapter = new MaintainAdapter(this);
		
		mMaintainHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if(totalItemCount == firstVisibleItem + visibleItemCount){
					// 执行获取下页数据
					if(getNext && currentPage < pages - 1){
						getNext = false;
						currentPage++;
						getMaintainHistory();
					}
				}
			}
		});
		
		mMaintainHistory.setAdapter(mHisAdapter);	
		getMaintainHistory();
	}	

	private void getMaintainHistory() {
		mProgressHUD = ProgressHUD.show(this, false, null);
		String mainId = null;
		String vid = MyApplication.getObjId();
		// mainId is always null here, so only the vehicle id and the paging values select records.
		String param = PackagePostData.getMaintainHistory(mainId, vid, currentPage, rows);
		// event id 19: maintenance history
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.indMaintainHisList, mJsonHandler);
		mNetWorkThread.postAuth(param);
		footViewHis.showGetingProgress();			
	}
	
	private void clearData(){
		if(mHisAdapter !=null)
			mHisAdapter.clear();
		currentPage =0;
		pages = 0;
	}
	
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);	
		switch(jsonresult.eventId){
			case EventId.indMaintainHisList:
				mProgressHUD.dismiss();
				try{
				pages = jsonresult.pages;
				// The server's pageNo and pages replace the local values, so the scroll check
				// works from what the server reports.
				currentPage = jsonresult.pageNo;
				
				JSONArray vmHisList = jsonresult.detail.getJSONArray("vmHisList");
				for(int i = 0; i < vmHisList.length(); i++){	
					JSONObject info = vmHisList.getJSONObject(i);
					// prefer otherVendorName, fall back to vendorName when it is empty
					String vendor =info.getString("otherVendorName").equals("")?info.getString("vendorName"):
								info.getString("otherVendorName");
					// Every row is built with type 1. getString throws on a missing key, which
					// stops the rest of this page from being added.
					MaintainAdapter.MaintainInfo maintainInfo = new MaintainAdapter.MaintainInfo(
							1,
							info.getString("lpno"),
							vendor,
							info.getString("maintainDate"),
							info.getString("maintainMiles"));
					mHisAdapter.addItem(maintainInfo);
				}
				
				// The footer text depends only on whether this page had rows.
				if(vmHisList.length() > 0){
					footViewHis.showGetOverText("已获取全部数据！");
				}else{
					footViewHis.showGetOverText("当前车辆没有历史保养信息!");
				}
				
				mHisAdapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
				// Placed outside the try so paging reopens even when parsing fails.
				getNext = true;
				
				break;
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		mProgressHUD.dismiss();
		switch(eventId){
		case EventId.indMaintainHisList:
			// Undoes the increment made by the scroll listener so that page counts as not loaded,
			// never going below 0.
			if(currentPage > 0){
				currentPage--;
			}
			getNext = true;
			footViewHis.showRefreshButton(error);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(reTryHis)){
			// Retry restarts from page 0 with an empty list instead of requesting only the failed
			// page again.
			clearData();
			getMaintainHistory();
		}
	}
}
