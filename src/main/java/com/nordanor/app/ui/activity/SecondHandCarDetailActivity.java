/*
 * Shows the details of one second-hand car whose vehicleId comes from the list screen's intent.
 * onCreate sends the detail request and fills a sticky-header table with fixed label rows: 5
 * auction rows under header 0 and 16 base rows under header 1. When the reply arrives,
 * showSecondhandVehicleInfo writes the right-hand text into those same 21 rows by position, so the
 * order of the label arrays and the order of the writes must match.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.adapter.SecondCarDetailAdapter;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

public class SecondHandCarDetailActivity extends BaseActivity {
	ImageView imageview;
	/**
	 * The loader and display options are static, so every detail screen shares them; the
	 * placeholder car image shows while the picture loads and when its address is empty, and a
	 * corner radius of 0 keeps the corners square.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_big_car) // 设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.default_big_car) // 设置图片Uri为空或是错误的时候显示的图片
	.cacheInMemory() // 设置下载的图片是否缓存在内存中
	.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
	.displayer(new RoundedBitmapDisplayer(0)) // 圆角
	.build(); // 创建配置过得DisplayImageOption对象
	StickyListHeadersListView mListview;
	SecondCarDetailAdapter mAdapter;
	String vehicleId;
	/**
	 * The positions here fix the row indexes: auction labels take rows 0 to 4, and the tablebases
	 * labels take rows 5 to 20.
	 */
	String[] tableauctions={"上牌时间:","起拍时间:","截止时间:" ,"当前价格:","起拍价格:"};
	String[] tablebases={"竞拍ID:","配  置:","底盘号:","市场价格","出厂日期:" ,"车辆产地:","保险到期:","已用年限:","车辆类型:","发动机号:","行驶里程:","排   量:","变速箱:","驱动方式:","车身颜色:","内饰颜色:"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondcardetail);
		setNavTitle(getString(R.string.detail));
		Button btnback = getNavLeftButton();
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// The same key that the list activity puts in the intent; the name extra fills the title
		// text just below.
		vehicleId = bundle.getString("vehicleId");
		TextView txt_vehicletype = (TextView) findViewById(R.id.txt_vehicletype);
		txt_vehicletype.setText(getIntent().getStringExtra("name"));
		imageview=(ImageView)findViewById(R.id.imageview);
		mListview=(StickyListHeadersListView)findViewById(R.id.listview);
		mAdapter=new SecondCarDetailAdapter(this);
		mListview.setAdapter(mAdapter);
		// The request only starts here; initTable puts the label rows in place in the same
		// onCreate, and the reply's index-based writes need those rows to exist.
		getSecondhandVehicleInfo();
		initTable();
	}
	private void initTable(){
		for(int i=0;i<tableauctions.length;i++){
			// SecondInfo is an inner class of the adapter, so it is created through the adapter
			// instance.
			final SecondCarDetailAdapter.SecondInfo secondinfo = mAdapter.new SecondInfo();
			secondinfo.headId=0;
			secondinfo.titles="竞拍信息";
			secondinfo.lefts=tableauctions[i];
			mAdapter.getData().add(secondinfo);
		}
		for(int i=0;i<tablebases.length;i++){
			final SecondCarDetailAdapter.SecondInfo secondinfo = mAdapter.new SecondInfo();
			secondinfo.headId=1;
			secondinfo.titles="基本信息";
			secondinfo.lefts=tablebases[i];
			mAdapter.getData().add(secondinfo);
		}
		mAdapter.notifyDataSetChanged();
	}
	public void getSecondhandVehicleInfo(){
		// The progress HUD stays up until uiSuccess or uiError dismisses it.
		mProgressHUD=ProgressHUD.show(this,false, null);
		String request = PackagePostData.getSecondhandVehicleInfo(vehicleId);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.secondhandVehicleInfo, mJsonHandler);
		mNetWorkThread.postAuth(request);
	}
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		mProgressHUD.dismiss();
		switch (jsonresult.eventId) {
		case EventId.secondhandVehicleInfo:
			if(jsonresult.result==0){			
				showSecondhandVehicleInfo(jsonresult);
			}else{
				Toast.makeText(this, jsonresult.resultNote, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Turns a price into units of 10,000 with the "万" suffix, e.g. "150000" gives 150000 / 10000.0
	 * = 15.0, shown as "15.0万"; text that is not a number gives "-- 万".
	 */
	private String tranPrice(String price ){
		String finaPrice = "-- 万";
		try{
			float value=Float.parseFloat(price);	
			finaPrice = (value / 10000.0f) + "万";
		}catch(NumberFormatException e){
			finaPrice = "-- 万";
			e.printStackTrace();
		}
		return finaPrice;
	}
	public void showSecondhandVehicleInfo(JsonResult jr){

		try {
			String imgUrl=jr.detail.getString("picUrl");
			imageLoader.displayImage(imgUrl, imageview, options);
			int index = 0;
			// index walks through the rows in initTable order: 0 to 4 are the auction values and 5
			// to 20 the base values, ending with innerColor at 20.
			mAdapter.setItemRightText(index++, jr.detail.getString("licenseDate"));
			mAdapter.setItemRightText(index++, jr.detail.getString("publishDate"));
			mAdapter.setItemRightText(index++, jr.detail.getString("endDate"));
			mAdapter.setItemRightText(index++, tranPrice(jr.detail.getString("price")));
			mAdapter.setItemRightText(index++, tranPrice(jr.detail.getString("startPrice")));
			// Fills the "竞拍ID:" row, which is the first base row.
			mAdapter.setItemRightText(index++, jr.detail.getString("vehicleId"));

			mAdapter.setItemRightText(index++, jr.detail.getString("vehicleConfig"));
			mAdapter.setItemRightText(index++, jr.detail.getString("vin"));
			mAdapter.setItemRightText(index++, tranPrice(jr.detail.getString("marketPrice")));
			
			mAdapter.setItemRightText(index++, jr.detail.getString("producingDate"));
			mAdapter.setItemRightText(index++, jr.detail.getString("producingArea"));
			mAdapter.setItemRightText(index++, jr.detail.getString("insuranceEndDate"));
			mAdapter.setItemRightText(index++, jr.detail.getString("age") + "年");
			mAdapter.setItemRightText(index++, jr.detail.getString("vehicleType"));
			mAdapter.setItemRightText(index++, jr.detail.getString("engineNum"));
			mAdapter.setItemRightText(index++, jr.detail.getString("distanceRun")+"公里");
			mAdapter.setItemRightText(index++, jr.detail.getString("displacement"));
			mAdapter.setItemRightText(index++, jr.detail.getString("transmissionType"));
			
			mAdapter.setItemRightText(index++, jr.detail.getString("driveType"));
			mAdapter.setItemRightText(index++, jr.detail.getString("color"));
			mAdapter.setItemRightText(index++, jr.detail.getString("innerColor"));
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A missing key ends the fills at that row, and the notify call above is then skipped.
			e.printStackTrace();
		}
	}
	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		// Every error dismisses the HUD, whatever its event.
		mProgressHUD.dismiss();
	}

}
