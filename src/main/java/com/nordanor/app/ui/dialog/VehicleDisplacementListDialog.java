/*
 * Fills the list of the OpenListDialog base with the displacement options of one product.
 * getListInfo posts the productId. On a result of 0, it turns each vehicleDisplacement entry into
 * a ListInfo with displacementId as id and volume as name. It then removes the footer and
 * refreshes the adapter.
 */
package com.nordanor.app.ui.dialog;

import android.content.Context;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDisplacementListDialog extends OpenListDialog {

	private String productId;
	public VehicleDisplacementListDialog(Context context, String productId) {
		super(context);
		this.productId = productId;
	}

	@Override
	public String getParentId() {
		// No parent id is supplied for this list.
		return null;
	}

	@Override
	public void getListInfo() {
		String params = PackagePostData.vehicleDisplacementList(productId);
		NetWorkThread mNet = new NetWorkThread(
			EventId.vehicleDisplacementList,
			new JsonResponseHandler() {

				@Override
				public void onSuccess(JsonResult js) {

					super.onSuccess(js);
					// A non-zero result leaves the list and the footer unchanged.
					if (js.result == 0) {
						data.clear();
						try {

							JSONArray resultList = js.detail.getJSONArray("vehicleDisplacement");
							for (int i = 0; i < resultList.length(); i++) {
								JSONObject displacement = resultList.getJSONObject(i);
								ListInfo info = new ListInfo();
								info.id = displacement.getString("displacementId");
								info.name = displacement.getString("volume");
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
					// Errors are shown in the footer instead of a toast, and the dialog stays
					// open.
					mFootView.showGetOverText(error);
				}
			});
		mNet.postAuth(params);
	}
}
