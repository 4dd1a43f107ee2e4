/*
 * Shows a cancellable dialog listing provinces and returns the tapped province's id and name to a
 * listener. The constructor builds the views and then at once posts an authenticated province-list
 * request to an explicitly given gateway address. On success, the handler refills the shared data
 * list, removes the loading footer and notifies the adapter. On failure, the footer shows the
 * error text.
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
 * 所有省份信息
 * 
 */
public class AllProvincelistDialog extends Dialog {

	ListView mListview;
	ProvinceAdapter mAdapter;
	MyFootView mFootView;

	Context context;
	private OnItemOnclickListener itemListener;

	public AllProvincelistDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		initDialog();
		// Called after initDialog, so the views and adapter the handler updates already exist.
		getProvincelist();
	}

	public void setOnItemOnclickListener(OnItemOnclickListener listener) {
		itemListener = listener;
	}

	private void initDialog() {
		setContentView(R.layout.dialog_list);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.dialogtitle)).setText("请选择省份");

		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(context);
		// Not selectable, so a tap on the footer fires no item click; positions then index data
		// directly.
		mListview.addFooterView(mFootView, null, false);

		mAdapter = new ProvinceAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProvinceInfo info = mAdapter.getItem(position);
				// The dialog is dismissed only when a listener exists, so a tap with none does
				// nothing.
				if (itemListener != null) {
					itemListener.onItemClick(info.provinceId, info.provinceName);
					dismiss();
				}
			}
		});
	}

	/**
	 * Initialized before the constructor body runs, so it is ready when getProvincelist is called
	 * from the constructor.
	 */
	private ArrayList<ProvinceInfo> data = new ArrayList<ProvinceInfo>();

	private void getProvincelist() {
		String params = PackagePostData.getProvinceList();
		NetWorkThread mNet = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.getProvList, new JsonResponseHandler() {

			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// Result codes other than 0 leave data and the footer unchanged.
				if (js.result == 0) {
					data.clear();
					try {
						// The province list and each entry's provinceId and provinceName are
						// required; a missing key throws JSONException and stops the loop.
						JSONArray resultList = js.detail.getJSONArray("provinceList");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject province = resultList.getJSONObject(i);
							ProvinceInfo info = new ProvinceInfo();
							info.provinceId = province.getString("provinceId");
							info.provinceName = province.getString("provinceName");

							data.add(info);
						}
						// Only reached when every entry parsed; a partial parse keeps the rows
						// added so far but leaves the footer and skips the refresh.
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
				// The footer stays attached on failure, so this text replaces the loading row.
				mFootView.showGetOverText(error);
			}
		});
		mNet.postAuth(params);
	}

	private class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ProvinceAdapter() {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ProvinceInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			// Holder pattern: the row's TextView lives in its tag, so recycled rows skip the
			// lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			ProvinceInfo info = getItem(position);
			name.setText(info.provinceName);

			return convertView;
		}

	}

	private class ProvinceInfo {
		public String provinceId;
		public String provinceName;
	}

	public interface OnItemOnclickListener {
		public void onItemClick(String provinceId, String provinceName);
	}
}
