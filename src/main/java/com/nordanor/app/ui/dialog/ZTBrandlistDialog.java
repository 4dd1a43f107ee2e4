/*
 * A brand pick dialog that loads its rows from the server as soon as it is built. initDialog sets
 * up the title, a non-selectable footer that shows load state, the adapter and a tap handler, then
 * calls getBrandlist. The response handler refills data, optionally starting with an all-brands
 * row, removes the footer and refreshes the list. A tap passes the BrandInfo to the listener, if
 * one is set, and dismisses the dialog.
 */
package com.nordanor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTBrandlistDialog extends Dialog {
	/**
	 * Only the value 1 makes the loaded list start with a row named "全部" and an empty brandId;
	 * other values add nothing.
	 */
	int flag = 0;
	TextView mTitle;
	ListView mListview;
	MyFootView mFootView;
	BrandAdapter mAdapter;
	private ArrayList<BrandInfo> data = new ArrayList<BrandInfo>();
	
	private onItemOnclickListener itemListener;
	Context context;
	
	public interface onItemOnclickListener{
		public void onItemClick(BrandInfo info);
	}

	public ZTBrandlistDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		initDialog();
	}
	public ZTBrandlistDialog(Context context, int flag) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		initDialog();
		// Assigned after initDialog has already sent the request; it is read only later, inside
		// the response handler, not while the request is built.
		this.flag = flag;
	}
	
	private void initDialog(){
		setContentView(R.layout.dialog_list);
		setCanceledOnTouchOutside(true);  
		
		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText("请选择品牌");
        
        mListview = (ListView) findViewById(R.id.listview);
        mFootView = new MyFootView(context);
        // Passing false for isSelectable keeps the footer from being tapped, and with no header
        // views a list position equals the index into data.
        mListview.addFooterView(mFootView,null,false);
        mAdapter = new BrandAdapter();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	BrandInfo info = mAdapter.getItem(position);
            	if(itemListener != null){
            		itemListener.onItemClick(info);
            	}
            	dismiss();
            } 
        }); 
        
        getBrandlist();
	}
	
	/**
	 * The listener can be set after construction because it is checked only when a row is tapped.
	 */
	public void setItemClickListener(onItemOnclickListener listener){
		itemListener = listener;
	}
	
	private void getBrandlist(){
		String params = PackagePostData.ztVehicleBrandInfo("");
        NetWorkThread mNet = new NetWorkThread(EventId.ztVehicleBrandInfo, new JsonResponseHandler(){
			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// A nonzero result leaves the rows and the footer as they are.
				if(js.result == 0){
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("brandList");
	
						if (flag == 1) {
							BrandInfo allInfo = new BrandInfo();
							allInfo.brandId = "";
							allInfo.brandName = "全部";
							data.add(allInfo);
						}
						
						for(int i=0;i<resultList.length();i++){
							JSONObject brand = resultList.getJSONObject(i);
	
							BrandInfo info = new BrandInfo();
							// Each server entry maps id to brandId and name to brandName. A
							// missing key throws a JSONException, which here is only printed, so
							// the footer stays and the adapter is not refreshed.
							info.brandId = brand.getString("id");
							info.brandName = brand.getString("name");
							data.add(info);
						}
						mListview.removeFooterView(mFootView);
						mAdapter.notifyDataSetChanged();
		
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int eventId, String error) {
				super.onError(eventId, error);
				mFootView.showGetOverText(error);
			}
        });
        mNet.postAuth(params);

	}
	
	public class BrandInfo{
		public String brandId;
		public String brandName;
	}
	
	private class BrandAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(context);
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public BrandInfo getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			}else{
				name = (TextView) convertView.getTag();
			}
			BrandInfo info = getItem(position);
			name.setText(info.brandName);
			
			return convertView;
		}
		
		
	}


}
