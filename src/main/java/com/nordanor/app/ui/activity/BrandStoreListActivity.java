/*
 * Lists the stores for the brand id passed in the launching intent. Tapping one opens
 * OrderCarDriveActivity with that store plus the product name and id received. The list is
 * requested once in onCreate through a NetWorkThread using the inherited mJsonHandler. uiSuccess
 * fills the adapter and sets the footer text from the reply.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordanor.app.adapter.StoreListAdapter;
import com.nordanor.app.model.StoreInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandStoreListActivity extends BaseActivity {
	private ListView mListview;
	private MyFootView mFootView;
	private StoreListAdapter mAdapter;
	String brandId,productName,productId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storelist);
		setNavTitle("选择4S店");
		brandId=getIntent().getStringExtra("brandId");
		productName=getIntent().getStringExtra("productName");
		productId=getIntent().getStringExtra("productId");
		mListview=(ListView) findViewById(R.id.listview);
		mFootView=new MyFootView(this );
		mAdapter=new StoreListAdapter(this);
		// The footer is added as not selectable, and with no header views the click position
		// equals the adapter index used in the click handler.
		mListview.addFooterView(mFootView, null, false);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
            	Intent intent=new Intent(BrandStoreListActivity.this,OrderCarDriveActivity.class);
            	StoreInfo info=mAdapter.getItem(position);
            	intent.putExtra("info", info);
            	intent.putExtra("productName", productName);
            	intent.putExtra("productId", productId);
            	startActivity(intent); 
			}
		});
		getList();
		mAdapter.notifyDataSetChanged();
	}
	
	private void getList(){
	String params = PackagePostData.getBrandStoreList(brandId);
	// The request carries EventId.getBrandStoreList and the brand id packed by PackagePostData,
	// and reports back through the inherited mJsonHandler.
	mNetWorkThread = new NetWorkThread("https://app-gateway.example:33080/gwapi/gwapi", EventId.getBrandStoreList, mJsonHandler);
	mNetWorkThread.postAuth(params);
	}
	
	@Override
	public void uiSuccess(JsonResult jr) {
		// A result of 0 counts as success; any other code leaves the list as it is and shows the
		// reply's resultNote in the footer.
		if (jr.result==0) {
			try {
			    // The list is cleared before refilling, so a repeated response replaces entries
			    // rather than appending. A missing field throws and leaves a partial list, shown
			    // with the parse-error footer.
			    mAdapter.getData().clear();
				JSONArray resultlist=jr.detail.getJSONArray("resultList");
				for (int i=0;i<resultlist.length();i++) {
				JSONObject store=resultlist.getJSONObject(i);
				StoreInfo info=new StoreInfo();
				info.storeId=store.getString("storeId");
				info.storeName=store.getString("storeName");
				info.salePhone=store.getString("salePhone");
				mAdapter.getData().add(info);
				}
				// The footer depends only on the count: three stores give the all-data message,
				// zero stores give the fixed no-store message.
				if (resultlist.length()>0) {
					mFootView.showGetOverText(getString(R.string.getalldata));
				}else {
					mFootView.showGetOverText("没有4S店提供此车型");
				}
				mAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
				mFootView.showGetOverText(getString(R.string.errjsondata));
				mAdapter.notifyDataSetChanged();
			}
		}else {
			mFootView.showGetOverText(jr.resultNote);
		}
	}
}
