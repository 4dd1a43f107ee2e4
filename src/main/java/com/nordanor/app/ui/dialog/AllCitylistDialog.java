/*
 * Shows a cancellable dialog that lists the cities of one province and returns the tapped city's
 * id and name to a listener. The constructor only builds the views. Nothing is fetched until
 * doSearch stores a province id and posts an authenticated city-list request. A successful
 * response replaces the shared data list, removes the loading footer and refreshes the adapter. A
 * failure writes the error text into the footer.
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
 * 所有城市信息
 * 
 */
public class AllCitylistDialog extends Dialog {

	ListView mListview;
	CityAdapter mAdapter;
	MyFootView mFootView;

	Context context;
	/**
	 * Set only through doSearch and read when the request body is built.
	 */
	String provinceId;
	private OnItemOnclickListener itemListener;

	public AllCitylistDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		// No request is sent here, so the list stays empty with the footer showing until doSearch
		// runs.
		initDialog();
	}

	public void setOnItemOnclickListener(OnItemOnclickListener listener) {
		itemListener = listener;
	}

	/**
	 * Each call starts a new request, and every success clears data before refilling it, so the
	 * last response to arrive decides the rows shown.
	 */
	public void doSearch(String provinceId) {
		this.provinceId = provinceId;
		getCityList();
	}

	private void initDialog() {
		setContentView(R.layout.dialog_list);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.dialogtitle)).setText("请选择城市");

		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(context);
		// Not selectable, so a tap on the footer gives no item click, and with no header, click
		// positions match data indexes.
		mListview.addFooterView(mFootView, null, false);

		mAdapter = new CityAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityInfo info = mAdapter.getItem(position);
				// The dialog closes only when a listener is set.
				if (itemListener != null) {
					itemListener.onItemClick(info.id, info.name);
					dismiss();
				}
			}
		});
	}

	private ArrayList<CityInfo> data = new ArrayList<CityInfo>();

	private void getCityList() {
		String params = PackagePostData.cityList(provinceId);
		// Unlike the brand and product requests, this one passes an explicit gateway address
		// before the event id.
		NetWorkThread mNet = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.getCityList, new JsonResponseHandler() {

			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				if (js.result == 0) {
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("cityList");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject city = resultList.getJSONObject(i);
							CityInfo info = new CityInfo();
							info.id = city.getString("cityId");
							info.name = city.getString("cityName");

							data.add(info);
						}
						// The footer is removed on the first success and never added back, so
						// later doSearch calls show no loading row or error text.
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

	private class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CityAdapter() {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CityInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			// Holder pattern: the tag keeps the TextView, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			CityInfo info = getItem(position);
			name.setText(info.name);

			return convertView;
		}

	}

	private class CityInfo {
		public String id;
		public String name;
	}

	public interface OnItemOnclickListener {
		public void onItemClick(String id, String name);
	}
}
