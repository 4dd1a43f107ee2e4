/*
 * Shows a cancellable dialog that lists the products of one brand and returns the tapped product's
 * id and name to a listener. Construction only builds the list views. doSearch stores the brand id
 * and posts an authenticated product request. A successful response replaces the shared data list,
 * drops the loading footer and refreshes the adapter. A failed request writes the error text into
 * the footer instead.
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

/**
 * 所有车型信息
 * 
 */
public class AllProductlistDialog extends Dialog {

	ListView mListview;
	TextView mTitle;
	ProductAdapter mAdapter;
	MyFootView mFootView;

	Context context;
	/**
	 * Written only by doSearch; the request body is built from it.
	 */
	String brandId;
	private OnItemOnclickListener itemListener;

	public AllProductlistDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		// No fetch happens here, so callers must call doSearch before the list shows anything.
		initDialog();
	}

	public void setOnItemOnclickListener(OnItemOnclickListener listener) {
		itemListener = listener;
	}

	/**
	 * Repeated calls each post a request; every success clears data first, so only the latest
	 * response's rows remain.
	 */
	public void doSearch(String brandId) {
		this.brandId = brandId;
		getProductlist();
	}

	private void initDialog() {
		setContentView(R.layout.dialog_list);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText("请选择车型");

		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(context);
		// With isSelectable false, the footer never triggers the item listener, and positions map
		// straight to data because there is no header.
		mListview.addFooterView(mFootView, null, false);

		mAdapter = new ProductAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductInfo info = mAdapter.getItem(position);
				// Without a listener, a tap neither reports nor closes the dialog.
				if (itemListener != null) {
					itemListener.onItemClick(info.id, info.name);
					dismiss();
				}
			}
		});
	}

	private ArrayList<ProductInfo> data = new ArrayList<ProductInfo>();

	private void getProductlist() {
		String params = PackagePostData.getProductInfo(brandId);
		NetWorkThread mNet = new NetWorkThread(EventId.vehicleProductInfo, new JsonResponseHandler() {

			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// A nonzero result code changes nothing, so the footer stays as it was.
				if (js.result == 0) {
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("productList");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject product = resultList.getJSONObject(i);
							ProductInfo info = new ProductInfo();
							info.id = product.getString("id");
							info.name = product.getString("name");

							data.add(info);
						}
						// Removed after the first success and not added back, so a later search
						// that fails has no visible place for its error text.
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

	private class ProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ProductAdapter() {
			this.inflater = LayoutInflater.from(context);
		}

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
			TextView name;
			// Holder pattern: the TextView is stored in the tag, so reused rows avoid another
			// lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			ProductInfo info = getItem(position);
			name.setText(info.name);

			return convertView;
		}

	}

	private class ProductInfo {
		public String id;
		public String name;
	}

	public interface OnItemOnclickListener {
		public void onItemClick(String id, String name);
	}
}
