/*
 * Shows one rental vehicle's details using the Intent extras sent by the list screen: title,
 * vehicleId, servicePhone and mStoreId. A table of ten fixed labels is built first, then one info
 * request is posted, and its reply fills each row's right-hand text in the same order as the
 * labels. The right nav button dials a number: the app's rent phone when the vehicle's store is
 * the current store, otherwise the passed servicePhone, or a toast if that is empty.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.TableCellAdapter;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;

public class RentCarDetailActivity extends BaseActivity {
	ListView mListview;
	TableCellAdapter mAdapter;
	ImageView imageview;
	/**
	 * default_big_car is shown while the photo loads or when its URL is empty.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_big_car)
			.showImageForEmptyUri(R.drawable.default_big_car)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	/**
	 * Ten labels; the index of each one is the row that uiSuccess fills, so reordering here means
	 * reordering the setItemRightText calls as well.
	 */
	String[] tablelefts={"\u79df  \u91d1:","\u989c  \u8272:","\u6392  \u91cf:","\u53d8\u901f\u7bb1\u7c7b\u578b:","\u8f66\u8f86\u4ea7\u5730:","\u9884\u6388\u6743\u91d1\u989d:","\u8d85\u65f6\u91d1\u989d:","\u8d85\u516c\u91cc\u91d1\u989d:","\u9a71\u52a8\u65b9\u5f0f:","\u914d \u7f6e:",};
	String servicePhone;
	String mStoreId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentcardetail);
		setNavTitle(getString(R.string.detail));
		showNavLeftButton();
		setNavRightButtonText("\u79df\u8f66");
		servicePhone=getIntent().getStringExtra("servicePhone");
		mStoreId=getIntent().getStringExtra("mStoreId");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison ignores case; a matching store dials MyApplication's rent phone
				// and ignores servicePhone.
				if(mStoreId.equalsIgnoreCase(MyApplication.getStoreId())){
					ActivityHelper.startDial(RentCarDetailActivity.this, MyApplication.getRentPhone());
				}else{
					if(servicePhone.equals("")){
						Toast.makeText(RentCarDetailActivity.this, "\u6682\u65e0\u7535\u8bdd\u53f7\u7801", Toast.LENGTH_SHORT).show();
					}else{
						ActivityHelper.startDial(RentCarDetailActivity.this, servicePhone);
					}
				}
			}
		});
		TextView txt_style=(TextView) findViewById(R.id.txt_vehicletype);
		txt_style.setText(getIntent().getStringExtra("title"));
		imageview=(ImageView) findViewById(R.id.imageview);
		mListview=(ListView) findViewById(R.id.listview);
		mAdapter=new TableCellAdapter(this);
		mListview.setAdapter(mAdapter);
		// The rows must exist before the reply arrives, because uiSuccess only sets right-hand
		// text on rows by index.
		initTable();
		String vehicleId=getIntent().getStringExtra("vehicleId");
		getRentVehicleInfo(vehicleId);
	}
	
	private void initTable(){
		for (int i = 0; i < tablelefts.length; i++) {
			// TableInfo is an inner class of the adapter, so it has to be created through an
			// adapter instance.
			TableCellAdapter.TableInfo info=mAdapter.new TableInfo();
			info.lefts=tablelefts[i];
			mAdapter.getData().add(info);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void getRentVehicleInfo(String vehicleId){
		// The progress HUD is dismissed in uiSuccess.
		mProgressHUD=ProgressHUD.show(this, false, null);
		NetWorkThread mNet=new NetWorkThread(EventId.getRentVehicleInfo, mJsonHandler);
		String params=PackagePostData.getRentVehicleInfo(vehicleId);
		mNet.postAuth(params);
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if(mProgressHUD!=null){
			mProgressHUD.dismiss();
		}
		// On a non-zero result the table keeps only its labels, with no right-hand values.
		if(jr.result==0){
			try {
				ImageLoader.getInstance().displayImage(jr.detail.getString("picUrl"), imageview, options);
				// rows follow the order of tablelefts
				int row=0;
				// Row 0 holds the price; each call moves row forward by one. A missing key throws,
				// leaving later rows blank, but the rows already set still appear because
				// notifyDataSetChanged runs after the catch.
				mAdapter.setItemRightText(row++, jr.detail.getString("rentPrice")+" \u5143/\u5929");
				mAdapter.setItemRightText(row++, jr.detail.getString("color"));
				mAdapter.setItemRightText(row++, jr.detail.getString("displacement"));
				mAdapter.setItemRightText(row++, jr.detail.getString("transmissionType"));
				mAdapter.setItemRightText(row++, jr.detail.getString("producingArea"));
				mAdapter.setItemRightText(row++, jr.detail.getString("preauthPrice")+" \u5143");
				mAdapter.setItemRightText(row++, jr.detail.getString("overTimePrice")+" \u5143/\u5c0f\u65f6");
				mAdapter.setItemRightText(row++, jr.detail.getString("overMileagePrice")+" \u5143/\u516c\u91cc");
				mAdapter.setItemRightText(row++, jr.detail.getString("driveType"));
				mAdapter.setItemRightText(row++, jr.detail.getString("configure"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
