/*
 * Shows the repair history for the app's current VIN, user and store, one page at a time. Each
 * request goes through doSearchRepairHistory, which calls cancelNetThread, shows progress in the
 * footer and posts the query with pageNo. A successful reply reaches showSearchList, which appends
 * rows and sets the footer text. Scroll paging needs both dispatchScroll, which is set once page 0
 * arrives, and getNext, which is cleared when a page request starts and set on every uiSuccess.
 * The footer's refresh button requests the current pageNo again.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairHistoryActivity extends BaseActivity implements View.OnClickListener {

	private ListView repairhList;
	
	private MyFootView footView;
	
	private Button reTry;
	
	private int pages;
	private int pageNo;
	private RepairhAdapter repairhAdapter;
	/**
	 * Only uiSuccess sets this back to true; after uiError, scrolling loads nothing more, while
	 * the refresh button does not check it.
	 */
	private boolean getNext=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairhistory);
		setNavTitle(getString(R.string.repairhistory));
		showNavLeftButton();
		footView = new MyFootView(this);
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(this);
		repairhAdapter=new RepairhAdapter();
		repairhList = (ListView) findViewById(R.id.repairh_list);
		repairhList.addFooterView(footView);
		repairhList.setAdapter(repairhAdapter);
		repairhList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with pages=4 and pageNo=1, reaching the last row makes pageNo 2 and
				// requests that page.
				if(dispatchScroll&&totalItemCount==firstVisibleItem+visibleItemCount){
					if(pageNo<pages-1&&getNext){
						getNext = false;
						pageNo++;
						doSearchRepairHistory();
					}
				}
			}
		});
		doSearchRepairHistory();
	}
	
	@Override
	public void onClick(View v) {
		if(v==reTry){
			doSearchRepairHistory();
		}
	}
	private void doSearchRepairHistory(){
		cancelNetThread();
		footView.showGetingProgress();
		// The query always uses the field pageNo, which the scroll listener has already moved
		// forward.
		String param=PackagePostData.searchRepairHistory(MyApplication.getVin(), 
				MyApplication.getUSER_ID(), MyApplication.getStoreId(), pageNo);
		mNetWorkThread=new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",EventId.repairHistory,mJsonHandler);
		mNetWorkThread.postAuth(param);
	}
	// paging on scroll only starts once the first page has arrived
	private boolean dispatchScroll;
	private void showSearchList(JsonResult jr){
		try {
			// The server's page values replace the local ones, so the next scroll step counts on
			// from the page it actually returned.
			pageNo=jr.pageNo;
			pages=jr.pages;
			if(pageNo==0){
				dispatchScroll=true;
			}
			JSONArray group = jr.detail.getJSONArray("historyList");
			int count = group.length();
			// This is the row count before appending; selecting it puts the first new row at the
			// top, e.g. 20 old rows plus 10 new gives selection 20.
			int lastPageCount = repairhAdapter.getCount();
			ArrayList<RepairhAdapterInfo> adapterData = repairhAdapter.getData();
			for (int i = 0; i < count; i++) {
				RepairhAdapterInfo info = new RepairhAdapterInfo();
				JSONObject item = group.getJSONObject(i);
				info.repairTime = item.getString("repairTime");
				// Prefixes and the currency suffix come from resources and are joined into
				// display-ready strings here.
				info.operator = getString(R.string.treatpeople)+ item.getString("operator");
				info.price = item.getString("price")+getString(R.string.buycar_yuan);
				info.desc = getString(R.string.description)+ item.getString("desc");
				adapterData.add(info);
			}
			repairhAdapter.notifyDataSetChanged();
			repairhList.setSelection(lastPageCount);
			// The first branch shows while more pages remain; on the last page, an empty page gets
			// the no-data text and a non-empty one gets the end text.
			if (pageNo < pages - 1) {
				footView.showGetOverText("\u4e0a\u62c9\u663e\u793a\u66f4\u591a\uff01");
			} else if(count==0){
				footView.showGetOverText("\u65e0\u7ef4\u4fdd\u5386\u53f2\u6570\u636e");
			} else {
				footView.showGetOverText("\u65e0\u66f4\u591a\u5386\u53f2\u6570\u636e\uff01");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.errjsondata), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void uiSuccess(JsonResult jr) {
		// Reset for every reply, including non-zero results, so scroll paging can carry on.
		getNext = true;
		if(jr.result==0){
			showSearchList(jr);
		}else if(jr.result==11){
			footView.showGetOverText(jr.resultNote);
		}else{
			footView.showRefreshButton(jr.resultNote);
		}
	}
	@Override
	public void uiError(int eventId, String error) {
		// Errors always leave the refresh button showing, and super.uiError is not called here.
		footView.showRefreshButton(error);
	}
	
	class RepairhAdapter extends BaseAdapter {
		LayoutInflater inflater=LayoutInflater.from(RepairHistoryActivity.this);
		ArrayList<RepairhAdapterInfo> data = new ArrayList<RepairhAdapterInfo>();
		
		public RepairhAdapter() {
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public RepairhAdapterInfo getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * The activity appends to this list directly, so it has to call notifyDataSetChanged
		 * afterwards.
		 */
		public ArrayList<RepairhAdapterInfo> getData() {
			return data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RepairhAdapterInfo itemInfo = data.get(position);
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.repairhistory_item, null);
				viewHolder=new ViewHolder();
				viewHolder.repairhTime=(TextView) convertView.findViewById(R.id.repairh_time);
				viewHolder.repairhTreatpeople=(TextView) convertView.findViewById(R.id.repairh_treatpeople);
				viewHolder.repairhPrice=(TextView) convertView.findViewById(R.id.repairh_price);
				viewHolder.repairhDescription=(TextView) convertView.findViewById(R.id.repairh_description);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.repairhTime.setText(itemInfo.repairTime);
			viewHolder.repairhTreatpeople.setText(itemInfo.operator);
			viewHolder.repairhPrice.setText(itemInfo.price);
			viewHolder.repairhDescription.setText(itemInfo.desc);
			return convertView;
		}
		class ViewHolder{
			TextView repairhTime;
			TextView repairhTreatpeople;
			TextView repairhPrice;
			TextView repairhDescription;
		}
	}
	/**
	 * One history row, with its strings already prefixed and suffixed for display.
	 */
	class RepairhAdapterInfo{
		String repairTime;
		String operator;
		String price;
		String desc;
	}
}
