/*
 * Shows a pick list of engine displacements for one vehicle model, loaded from the server. A
 * caller sets the model id and credentials with setModelId, then getListInfo posts an
 * authenticated request. The response handler refills the inherited data list, with a fixed custom
 * row first, and refreshes the adapter. Errors show as text in the footer view.
 */
package com.nordanor.app.ui.dialog;

import android.content.Context;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleEmissionsListDialog extends OpenListDialog{

	public String modelId;
	public String userName;
	public String passWord;
	
	public VehicleEmissionsListDialog(Context context, String title) {
		super(context, title);
	}
	
	/**
	 * Must run before getListInfo, because the request body is built from modelId and the two
	 * credentials are passed to postAuth; until then those fields are null.
	 */
	public void setModelId(String modelId,String userName,String passWord){
		this.modelId = modelId;
		this.userName = userName;
		this.passWord = passWord;
	}

	@Override
	public void getListInfo() {
		String params = PackagePostData.vehicleDisplacementList(modelId);
        NetWorkThread mNet = new NetWorkThread(EventId.vehicleDisplacementList, new JsonResponseHandler(){

			@Override
			public void onSuccess(JsonResult js) {
				super.onSuccess(js);
				// Any other result code leaves the current rows and the footer as they are.
				if(js.result == 0){
					data.clear();
					try {
						JSONArray resultList = js.detail.getJSONArray("vehicleDisplacement");
						
						// 添加自定义选项
						ListInfo customInfo = new ListInfo();
						customInfo.id = "custom";
						customInfo.name = "自定义";
						data.add(customInfo);
			
						for(int i=0;i<resultList.length();i++){
							JSONObject displacement = resultList.getJSONObject(i);
							ListInfo info = new ListInfo();
							// Each server entry maps displacementId to the row id and volume to
							// the shown name; a missing key throws and jumps to the catch.
							info.id = displacement.getString("displacementId");
							info.name = displacement.getString("volume");
							data.add(info);
						}
						// If a JSONException is thrown, the list shows only the rows added before
						// the failing entry, and the footer shows the error.
						mListview.removeFooterView(mFootView);
						mAdapter.notifyDataSetChanged();
		
					} catch (JSONException e) {
						e.printStackTrace();
						mAdapter.notifyDataSetChanged();
						onError(js.eventId, context.getString(R.string.other_exception));
					}
				}
			}

			@Override
			public void onError(int eventId, String error) {
				super.onError(eventId, error);
				mFootView.showGetOverText(error);
			}
        });
        mNet.postAuth(params,userName,passWord);
	}

}
