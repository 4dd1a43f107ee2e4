/*
 * Lists stores grouped under sticky city headers for the cityId given at construction, and passes
 * the tapped store to the listener before closing. Nothing loads in the constructor; show() starts
 * an authenticated post while the list is empty. A reply with result 0 is parsed city by city into
 * the data list. Any other result, a malformed reply or a network error shows a toast and closes
 * the dialog.
 */
package com.nordanor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListDialog extends Dialog {

	private onItemOnclickListener itemListener;
	/**
	 * Filled only by getStorelist; while it is empty, each show() requests it again.
	 */
	private ArrayList<StoreListInfo> data = new ArrayList<StoreListInfo>();
	Context context;
	/**
	 * Sent as the request parameter through PackagePostData.ztCityStore.
	 */
	String cityId;
	TextView mTitle;
	StickyListHeadersListView mListview;
	StoreAdapter mAdapter;
	ProgressBar mProbar;

	public interface onItemOnclickListener {
		void onItemClick(StoreListInfo info);
	}

	public StoreListDialog(Context context, String cityId) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		this.cityId = cityId;
		setContentView(R.layout.dialog_citystorelist);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText("请选择4S店");

		mListview = (StickyListHeadersListView) findViewById(R.id.stickylistview);
		mProbar = (ProgressBar) findViewById(R.id.dialog_progressbar);
		mAdapter = new StoreAdapter();
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {

				StoreListInfo info = mAdapter.getItem(position);
				if (itemListener != null) {
					itemListener.onItemClick(info);
				}
				// Closes after every tap, whether or not a listener is set.
				dismiss();
			}
		});
	}

	public void setItemClickListener(onItemOnclickListener itemListener) {
		this.itemListener = itemListener;
	}

	private class StoreAdapter extends BaseAdapter implements
	StickyListHeadersAdapter {
		private LayoutInflater inflater;

		public StoreAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public StoreListInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_citylistitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			StoreListInfo info = getItem(position);
			name.setText(info.storeName);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
			ViewGroup parent) {
			TextView txt_title;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_stickylistheader, null);
				txt_title = (TextView) convertView.findViewById(R.id.headtext);
				convertView.setTag(txt_title);
			} else {
				txt_title = (TextView) convertView.getTag();
			}

			StoreListInfo info = getItem(position);
			txt_title.setText(info.cityName);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Header ids come from parsing cityId, so stores of city "12" share header 12. A
			// non-numeric id falls back to 0, which puts all such cities under one header id.
			StoreListInfo info = getItem(position);
			try {
				return Integer.parseInt(info.cityId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * Non-static inner class, so code outside the dialog needs a dialog instance to create one, as
	 * in dialog.new StoreListInfo().
	 */
	public class StoreListInfo {
		public String cityId;
		public String cityName;
		public String storeId;
		public String storeName;
		public String salePhone;
		public String servicePhone;
		public String rescuePhone;
	}

	@Override
	public void show() {
		// A request is made on every show() until a reply has filled data, including after an
		// earlier failure.
		if (data.size() <= 0) {
			getStorelist();
		}
		super.show();
	}

	private void getStorelist() {
		mProbar.setVisibility(View.VISIBLE);

		String params = PackagePostData.ztCityStore(cityId);
		NetWorkThread mNet = new NetWorkThread(EventId.ztCityStore,
			new JsonResponseHandler() {

			@Override
			public void onSuccess(JsonResult js) {

				super.onSuccess(js);
				mProbar.setVisibility(View.INVISIBLE);
				// Only result 0 is parsed; any other value shows resultNote and closes the dialog.
				if (js.result == 0) {
					// Cleared before parsing so a repeated load does not append to earlier rows.
					data.clear();
					try {

						JSONArray cityList = js.detail
							.getJSONArray("cityList");
						int length = cityList.length();
						for (int i = 0; i < length; i++) {
							JSONObject city = cityList
								.getJSONObject(i);
							String cityId = city
								.getString("cityId");
							String cityName = city
								.getString("cityName");
							JSONArray storeList = city
								.getJSONArray("storeList");
							for (int j = 0; j < storeList
								.length(); j++) {
								JSONObject store = storeList
									.getJSONObject(j);
								StoreListInfo info = new StoreListInfo();
								info.cityId = cityId;
								info.cityName = cityName;
								info.storeId = store
									.getString("storeId");
								info.storeName = store
									.getString("storeName");
								info.salePhone = store
									.getString("salePhone");
								info.servicePhone = store
									.getString("servicePhone");
								// All five store fields are required; a missing one throws and
								// the reply is taken as an error.
								info.rescuePhone = store
									.getString("rescuePhone");
								data.add(info);
							}
						}

						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// Drops the rows added before the failure, then reuses this handler's
						// onError to hide the bar, show a toast and close.
						data.clear();
						onError(js.eventId, context.getString(R.string.other_exception));
					}
				} else {
					Toast.makeText(context,
						js.resultNote, Toast.LENGTH_SHORT)
					.show();
					dismiss();
				}
			}

			@Override
			public void onError(int eventId, String error) {
				super.onError(eventId, error);
				mProbar.setVisibility(View.INVISIBLE);
				Toast.makeText(context, error, Toast.LENGTH_SHORT)
				.show();
				dismiss();
			}
		});
		// Sent as an authenticated post; the reply arrives in the handler above.
		mNet.postAuth(params);
	}
}
