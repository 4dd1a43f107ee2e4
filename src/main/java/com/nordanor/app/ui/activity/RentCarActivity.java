/*
 * Lists rental vehicles for one store, page by page, with every network reply arriving in
 * uiSuccess and handled by its event id. The store starts as the app's current store, and the
 * right nav button opens a StoreListDialog whose choice resets paging and reloads from page 0.
 * Scrolling to the end asks for the next page only while pageNo < pages-1 and getNext is set.
 * getNext is cleared before that request and set again in uiFinish, so scrolling keeps at most one
 * page request in flight. Tapping a row first requests the store's phones, and the detail screen
 * opens only when that reply arrives, using the row index saved in position.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.StoreListDialog;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentCarActivity extends BaseActivity {

	TextView mStoreName;
	ListView mListview;
	String mStoreId;
	StoreListDialog mDialog;
	
	RentCarAdapter mAdapter;
	MyFootView mFootView;
	/**
	 * pages is the page count from the last list reply; pageNo is the zero-based page last
	 * requested or received, and the server's value replaces it on each reply.
	 */
	int pages;
	int pageNo;
	String servicePhone;
	/**
	 * Guards scroll paging: it is false from the moment a next-page request starts until uiFinish
	 * runs.
	 */
	boolean getNext=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentpager);
		setNavTitle("\u6c7d\u8f66\u79df\u8d41");
		showNavLeftButton();
		setNavRightButtonText("\u5207\u63624S\u5e97");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused, so its item listener is attached only at
				// creation.
				if(mDialog==null){
					mDialog=new StoreListDialog(RentCarActivity.this, "");
					mDialog.setItemClickListener(new StoreListDialog.onItemOnclickListener() {
						
						@Override
						public void onItemClick(StoreListDialog.StoreListInfo store) {
							// Setting pageNo to 0 makes getRentVehicleList clear the old store's
							// rows before loading the new store.
							pageNo=0;
							getNext=true;
							mStoreId=store.storeId;
							mStoreName.setText(store.storeName);
							getRentVehicleList(pageNo);
						}
					});
				}
				mDialog.show();
			}
		});
		mStoreId=MyApplication.getStoreId();
		mStoreName=(TextView) findViewById(R.id.txt_storename);
		mStoreName.setText(MyApplication.getStoreName());
		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(this);
		mFootView.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries the page held in pageNo instead of starting again at page 0.
				getRentVehicleList(pageNo);
			}
		});
		// The footer is added as not selectable, so taps on it never reach the item click
		// listener.
		mListview.addFooterView(mFootView, null, false);
		mAdapter=new RentCarAdapter(this);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            	// Saved because the detail page opens later in uiSuccess; a second tap before the
            	// reply replaces it.
            	position = pos;
            	// fetch the store's rent phone first; the detail page opens when it arrives
            	String params = PackagePostData.ztGetPhones(MyApplication.getUSER_ID(),mStoreId);
        		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.ztGetPhones, mJsonHandler);
        		mNetWorkThread.postAuth(params);
            }
        });
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // True once the last row, footer included, is visible; e.g. 10 items plus footer
				 // gives total 11, and first 5 with 6 visible also makes 11.
				 if(totalItemCount==firstVisibleItem+visibleItemCount) { 
					 // With pages=3, pageNo 0 loads page 1 and pageNo 1 loads page 2; at pageNo 2
					 // the test 2 < 2 fails and paging stops.
					 if (pageNo < pages-1&&getNext) {
						 getNext=false;
						 pageNo++;
						 getRentVehicleList(pageNo);
					 } 
				 } 
			}
		});
		getRentVehicleList(0);
	}
	
	/**
	 * The parameter shadows the field; only page 0 clears the list, and every other page is
	 * appended.
	 */
	private void getRentVehicleList(int pageNo){
		if(pageNo==0){
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
		}
		mFootView.showGetingProgress();
		NetWorkThread mNet=new NetWorkThread(EventId.getRentVehicleList, mJsonHandler);
		String params=PackagePostData.getRentVehicleList(mStoreId, pageNo);
		mNet.postAuth(params);
	}
	
	private int position;
	@Override
	public void uiSuccess(JsonResult jr) {
		switch (jr.eventId) {
		case EventId.getRentVehicleList:
			if(jr.result==0){
				try {
					JSONArray resultList=jr.detail.getJSONArray("resultList");
					servicePhone=jr.detail.getString("rentVecManager");
					pageNo=jr.pageNo;
					pages=jr.pages;
					int length=resultList.length();
					// The footer text depends only on the current page's length, so an empty later
					// page shows nono_data even if earlier pages had rows.
					if(length>0){
						mFootView.showGetOverText(getString(R.string.getalldata));
					}else{
						mFootView.showGetOverText(getString(R.string.nono_data));
					}
					// Each item must carry all six keys; a missing key throws, which keeps the
					// rows already added but skips notifyDataSetChanged below.
					for (int i = 0; i < length; i++) {
						JSONObject item=resultList.getJSONObject(i);
						RentInfo info=new RentInfo();
						info.vehicleId=item.getString("vehicleId");
						info.picUrl=item.getString("picUrl");
						info.vehicleStyle=item.getString("vehicleStyle");
						info.price=item.getString("price");
						info.color=item.getString("color");
						info.displacement=item.getString("displacement");
						mAdapter.getData().add(info);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				mFootView.showGetOverText(jr.resultNote);
			}
			break;
		case EventId.ztGetPhones:
			try {
				JSONObject detail=jr.detail;
				if(detail.has("rentPhone")){
					String phone = detail.getString("rentPhone");
					// An empty phone only shows a toast; the detail page still opens and receives
					// the empty string.
					if(phone.equals("")){
						Toast.makeText(this, "\u5f88\u62b1\u6b49\uff0c\u60a8\u6240\u5728\u7684\u670d\u52a1\u673a\u6784\u6682\u672a\u914d\u7f6e\u6b64\u670d\u52a1\u7535\u8bdd", Toast.LENGTH_SHORT).show();
					}
				}
				RentInfo info=mAdapter.getItem(position);
				Intent intent=new Intent(this,RentCarDetailActivity.class);
				intent.putExtra("title", info.vehicleStyle);
				intent.putExtra("vehicleId", info.vehicleId);
				// If rentPhone is absent, getString throws here and the catch stops the detail
				// page from opening.
				intent.putExtra("servicePhone", detail.getString("rentPhone"));
				intent.putExtra("mStoreId", mStoreId);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		// Runs when any request ends, so a failed page load also allows scrolling to try again.
		getNext=true;
		super.uiFinish(eventId);
	}
	
	/**
	 * One vehicle row, with every field kept as the string the server sent.
	 */
	private class RentInfo{
		String vehicleId;
		String picUrl;
		String vehicleStyle;
		String price;
		String color;
		String displacement;
	}
	
	private class ViewHolder{
		ImageView imageview;
		TextView txtname;
		TextView txtprice;
		TextView txtcolor;
		TextView txtoutput;
	}
	
	private class RentCarAdapter extends BaseAdapter{

		private LayoutInflater inflater; 
		DisplayImageOptions options;
		{
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_car)
					.showImageForEmptyUri(R.drawable.default_car)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
		};
		/**
		 * The activity edits this list directly through getData, so every change must be followed
		 * by notifyDataSetChanged.
		 */
		private ArrayList<RentInfo> data=new ArrayList<RentInfo>();
		private RentCarAdapter(Context context){ 
			inflater = LayoutInflater.from(context);
		}

		private ArrayList<RentInfo> getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public RentInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rentitem, null);
				holder=new ViewHolder();
				holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
				holder.txtname=(TextView) convertView.findViewById(R.id.txt_seriesname);
				holder.txtprice=(TextView) convertView.findViewById(R.id.txt_price);
				holder.txtcolor=(TextView) convertView.findViewById(R.id.txt_color);
				holder.txtoutput=(TextView) convertView.findViewById(R.id.txt_output);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			RentInfo info=getItem(position);
			ImageLoader.getInstance().displayImage(info.picUrl, holder.imageview, options);
			holder.txtname.setText(info.vehicleStyle);
			// The price is wrapped in a fixed prefix and suffix around the server's value.
			holder.txtprice.setText("\u79df\u91d1\uff1a"+info.price+"\u5143/\u5929");
			holder.txtcolor.setText(info.color);
			holder.txtoutput.setText(info.displacement);
			return convertView;
		}
	}
}
