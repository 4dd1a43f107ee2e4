/*
 * Shows a cancellable dialog that lists brands and returns the tapped brand's id and name to a
 * listener. The constructor builds the list views and then at once posts an authenticated
 * brand-list request. A successful response rebuilds the shared data list, removes the loading
 * footer and refreshes the adapter. A failed request leaves the footer in place showing the error
 * text. When flag is 1, a leading entry with an empty id is placed before the server's brands.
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
 * 所有品牌信息
 * 
 */
public class AllBrandlistDialog extends Dialog {

	ListView mListview;
	TextView mTitle;
	BrandAdapter mAdapter;
	/**
	 * Footer under the rows while the list loads; it shows the error text if the request fails and
	 * is removed after the first successful parse.
	 */
	MyFootView mFootView;

	Context context;
	/**
	 * Only the value 1 changes behaviour: getBrandlist then puts an extra entry with an empty id
	 * ahead of the brands from the response.
	 */
	int flag = 0;
	private OnItemOnclickListener itemListener;

	public AllBrandlistDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		initDialog();
		// Runs after initDialog, so the list, adapter and footer that the response handler touches
		// already exist.
		getBrandlist();
	}

	public AllBrandlistDialog(Context context, int flag) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		this.flag = flag;
		initDialog();
		getBrandlist();
	}

	public void setOnItemOnclickListener(OnItemOnclickListener listener) {
		itemListener = listener;
	}

	private void initDialog() {
		setContentView(R.layout.dialog_list);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText("请选择品牌");

		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(context);
		// Added with isSelectable false, so a tap on the footer raises no item click; with no
		// header view, click positions index data directly.
		mListview.addFooterView(mFootView, null, false);

		mAdapter = new BrandAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BrandInfo info = mAdapter.getItem(position);
				// The dialog closes only when a listener is set; without one, a tap does nothing.
				if (itemListener != null) {
					itemListener.onItemClick(info.brandId, info.brandName);
					dismiss();
				}
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so this list exists before initDialog
	 * and getBrandlist use it.
	 */
	private ArrayList<BrandInfo> data = new ArrayList<BrandInfo>();

	private void getBrandlist() {
		String params = PackagePostData.getBrandInfo();
		NetWorkThread mNet = new NetWorkThread(EventId.getBrandList, new JsonResponseHandler() {

			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// Any other result code leaves the list and footer as they were.
				if (js.result == 0) {
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("brandList");
						// Example: with flag 1 and three brands returned, data holds four rows,
						// and a tap at position 0 reports the empty id.
						if (flag == 1) {
							BrandInfo allInfo = new BrandInfo();
							allInfo.brandId = "";
							allInfo.brandName = "全部";

							data.add(allInfo);
						}
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject brand = resultList.getJSONObject(i);
							BrandInfo info = new BrandInfo();
							info.brandId = brand.getString("id");
							info.brandName = brand.getString("name");

							data.add(info);
						}
						// A JSONException part way through keeps the rows already added but skips
						// both of these steps, so the footer stays and the adapter is not
						// notified.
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

	private class BrandAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public BrandAdapter() {
			this.inflater = LayoutInflater.from(context);
		}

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
			TextView name;
			// Holder pattern: the tag keeps the row's TextView, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			BrandInfo info = getItem(position);
			name.setText(info.brandName);

			return convertView;
		}

	}

	private class BrandInfo {
		public String brandId;
		public String brandName;
	}

	public interface OnItemOnclickListener {
		public void onItemClick(String brandId, String brandName);
	}
}
