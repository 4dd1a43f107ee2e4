/*
 * A model pick dialog that lists the products of one brand, loaded from the server as soon as it
 * is built. The constructor stores brandId and sets up the title, a non-selectable loading footer,
 * the adapter and a tap handler, then calls getProductlist. Its handler replaces data with one row
 * per server entry and drops the footer, or shows an error text in the footer. A tap hands the
 * ProductInfo to the listener, if one is set, and dismisses the dialog.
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

public class ZTProductListDialog extends Dialog {
	TextView mTitle;
	ListView mListview;
	MyFootView mFootView;
	ProductAdapter mAdapter;
	private ArrayList<ProductInfo> data = new ArrayList<ProductInfo>();
	
	private onItemOnclickListener itemListener;
	Context context;
	String brandId;
	
	public interface onItemOnclickListener{
		public void onItemClick(ProductInfo info);
	}

	public ZTProductListDialog(Context context,String brandId) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		// brandId must be set before getProductlist runs, because the request is built from it.
		this.brandId = brandId;
		setContentView(R.layout.dialog_list);
		setCanceledOnTouchOutside(true);  
		
		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText("请选择车型");
        
        mListview = (ListView) findViewById(R.id.listview);
        mFootView = new MyFootView(context);
        // The footer is not selectable, and with no header views the tapped position indexes data
        // directly.
        mListview.addFooterView(mFootView,null,false);
        mAdapter = new ProductAdapter();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ProductInfo info = mAdapter.getItem(position);
            	if(itemListener != null){
            		itemListener.onItemClick(info);
            	}
            	dismiss();
            } 
        }); 
        
        getProductlist();
	}
	
	/**
	 * Checked only when a row is tapped, so it may be set after the constructor has already
	 * started loading.
	 */
	public void setItemClickListener(onItemOnclickListener listener){
		itemListener = listener;
	}
	
	private void getProductlist(){
		String params = PackagePostData.ztVehicleProductInfo(brandId,"");
        NetWorkThread mNet = new NetWorkThread(EventId.vehicleProductInfoV2, new JsonResponseHandler(){
			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// Any other result code leaves the rows and the footer as they are.
				if(js.result == 0){
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("productList");
	
						for(int i=0;i<resultList.length();i++){
							JSONObject product = resultList.getJSONObject(i);
	
							ProductInfo info = new ProductInfo();
							// Maps id to productId and name to productName; a missing key throws
							// and jumps to the catch.
							info.productId = product.getString("id");
							info.productName = product.getString("name");
							data.add(info);
						}
						// A JSONException skips this step: the rows read so far are shown, and the
						// footer shows the error.
						mListview.removeFooterView(mFootView);
						mAdapter.notifyDataSetChanged();
		
					} catch (JSONException e) {
						e.printStackTrace();
						mAdapter.notifyDataSetChanged();
						// Calls this handler's own onError, so parse failures and network errors
						// look the same in the footer.
						onError(js.eventId, context.getString(R.string.other_exception));
					}
				}
			}

			@Override
			public void onError(int eventId, String error) {
				super.onError(eventId, error);
				// The footer is still attached here, since it is removed only after a fully parsed
				// response.
				mFootView.showGetOverText(error);
			}
        });
        mNet.postAuth(params);

	}
	
	public class ProductInfo{
		public String productId;
		public String productName;
	}
	
	private class ProductAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(context);
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public ProductInfo getItem(int position) {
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
			ProductInfo info = getItem(position);
			// Rows show productName only; productId travels in the ProductInfo handed to the
			// listener.
			name.setText(info.productName);
			
			return convertView;
		}
		
		
	}


}
