/*
 * Lists the trouble codes currently reported for the vehicle, page by page, together with the
 * service agency details returned in the same reply. onCreate sets up the agency text views, a
 * list whose footer shows status text or a refresh button, and a scroll listener that requests the
 * next page when the bottom is reached; it then loads the first page. uiSuccess routes each reply
 * by result code. Result 0 appends the page and updates the agency, 11 shows the server note and
 * the agency only, and anything else offers a retry through the footer button. The right nav
 * button opens the history screen.
 */
package com.nordanor.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.VehicleTroubleAdapter;
import com.nordanor.app.model.VehicleTroubleInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTroubleActivity extends BaseActivity implements View.OnClickListener{

	
	Button refreshButton,navRightButton;
	MyFootView footView;
	TextView agencyname,agencytel,agencyaddress;
	ListView listview;
	VehicleTroubleAdapter adapter;
	
	/**
	 * pageNo is the zero-based page last requested or received, and pages is the total page count
	 * from the server. Both start at 0, so the scroll check cannot pass before the first reply.
	 */
	int pages,pageNo;
	/**
	 * Prevents a second page request while one is in flight. The scroll listener clears it when it
	 * requests a page, and showTroubleList sets it again.
	 */
	boolean getNext=true;
	
	String authStoreId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicletrouble);
		setNavTitle(getString(R.string.title_trouble));
		
		
		navRightButton=getNavRightButton();
		navRightButton.setVisibility(View.VISIBLE);
		navRightButton.setText(R.string.btn_histrouble);
		navRightButton.setOnClickListener(this);
		
		agencyname=(TextView) findViewById(R.id.agencyname);
		agencytel=(TextView) findViewById(R.id.agencytel);
		agencyaddress=(TextView) findViewById(R.id.agencyaddress);
		
		footView=new MyFootView(this);
		footView.showGetOverText("无内容！");
		refreshButton=footView.getRefreshButton();
		refreshButton.setOnClickListener(this);		
		
		listview=(ListView) findViewById(R.id.listview);		
		// Added before setAdapter and marked not selectable, so the status row is never handled as
		// a list item.
		listview.addFooterView(footView, null, false);
		adapter=new VehicleTroubleAdapter(this);
		listview.setAdapter(adapter);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row, counting the footer, is on screen. Example: with pages
				// 3, the reply for page 0 lets scrolling load page 1 and then page 2; at pageNo 2
				// the check 2 < 2 fails and loading stops.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
				    if(pageNo<pages-1&&getNext){
	                    getNext=false;    	                
	                    pageNo++;
	                    getVehicleTroubleCode(pageNo);
				    }
				}
			}
		});
		
		getVehicleTroubleCode(pageNo);
	}
	
	
	
	
	
	private void getVehicleTroubleCode(int pageNo) {
		// This overlay is cancelable. Cancelling it stops the network thread and closes the whole
		// screen, not just the request.
		mProgressHUD = ProgressHUD.show(this, true, new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelNetThread();
				finish();
			}
		});
		
		// The same request serves the first load, scroll paging and retry; only pageNo changes.
		String param=PackagePostData.vehicleTroubleCode(MyApplication.getObjId(), pageNo);
		
		mNetWorkThread =new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.vehicleTroubleCode, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}
	
	
	
	
	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if(mProgressHUD!=null){
			mProgressHUD.dismiss();
		}
		// Result 11 is handled as a reply that carries agency data but no list, so the footer
		// shows the server note instead of loading more.
		if(jr.result==0){
			showTroubleList(jr);
		}else if(jr.result==11){
		    footView.showGetOverText(jr.resultNote);
	            showServiceAgency(jr);
		}else{
		    footView.showRefreshButton(jr.resultNote);
		}
	}
	
	/**
	 * Each agency field falls back to a fixed placeholder when the server sends an empty string.
	 * All four keys are read inside one try, so a missing key stops the fields after it from being
	 * set.
	 */
	private void showServiceAgency(JsonResult rj) {
		try {
			String authStoreName=rj.detail.getString("authStoreName");
			if("".equals(authStoreName)){
				authStoreName="无";
			}
			agencyname.setText(authStoreName);
			
			String authStorePhone=rj.detail.getString("authStorePhone");
			if("".equals(authStorePhone)){
				authStorePhone="无";
			}
			agencytel.setText(authStorePhone);
			
			String authStoreAddress=rj.detail.getString("authStoreAddress");
			if("".equals(authStoreAddress)){
				authStoreAddress="无";
			}
			agencyaddress.setText(authStoreAddress);
			
			authStoreId=rj.detail.getString("authStoreId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showTroubleList(JsonResult rj) {
		// The page numbers from the reply overwrite the local ones, so paging follows the server
		// rather than the count of requests made.
		pageNo=rj.pageNo;
		pages=rj.pages;
		getNext=true;
		if(pageNo<pages-1){
			footView.showGetOverText("正在获取更多");
		}else{
			footView.showGetOverText(getString(R.string.getalldata));
		}
		
		try {
			// Agency details are refreshed with every page. Its own try/catch means a missing
			// agency key does not stop the list from being parsed.
			showServiceAgency(rj);	
			
			JSONArray troubleCodeList=rj.detail.getJSONArray("troubleCodeList");
			int size=troubleCodeList.length();
			for(int i=0;i<size;i++){
				JSONObject object=troubleCodeList.getJSONObject(i);
				String tcCode=object.getString("tcCode");
				String tcMsg=object.getString("tcMsg");
				String tcReportTime=object.getString("tcReportTime");
				String tcComment=object.getString("tcComment");
				VehicleTroubleInfo info=new VehicleTroubleInfo(tcCode, tcMsg, tcReportTime, tcComment, null);
				// Pages are appended to the existing data. The fifth constructor argument is null
				// here, while the history screen fills it with tcDisappearTime.
				adapter.getData().add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		if(v.equals(navRightButton)){
			Intent intent=new Intent(this, VehicleTroubleHisActivity.class);
			startActivity(intent);
		}else if(v.equals(refreshButton)){
			// Retries pageNo, which after a scroll has already been advanced to the page whose
			// request failed.
			getVehicleTroubleCode(pageNo);
		}
	}
}
