/*
 * Fills the shared OpenListDialog list with the cities of the operator corp held in MyApplication.
 * On a successful response it clears data, adds each city along with its province id, removes the
 * footer and refreshes the adapter. On failure it shows the error text in the footer.
 */
package com.nordanor.app.ui.dialog;

import android.content.Context;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListDialog extends OpenListDialog {

	public CityListDialog(Context context, String title) {
		super(context, title);
	}

	@Override
	public void getListInfo() {
		// The corp id from MyApplication is the only input to the request.
		String params = PackagePostData.getCityList(MyApplication.getOperatorCorpId());
		NetWorkThread mNet = new NetWorkThread(EventId.corpCityList, new JsonResponseHandler() {
			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				if (js.result == 0) {
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("cityList");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject city = resultList.getJSONObject(i);
							ListInfo info = new ListInfo();
							info.id = city.getString("cityId");
							info.name = city.getString("cityName");
							// Only this subclass fills provinceId, which is why ListInfo marks it
							// as meaningful just for cities.
							info.provinceId = city.getString("provinceId");

							data.add(info);
						}
						// Skipped if any entry fails to parse; the rows added before the failure
						// stay in data.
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
}
