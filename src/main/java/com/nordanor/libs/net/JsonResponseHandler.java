/*
 * Parses a successful response body as JSON, copies the known top-level keys into a JsonResult and
 * passes it to onSuccess(JsonResult), which subclasses override. Keys that are absent leave
 * JsonResult's defaults in place.
 */
package com.nordanor.libs.net;

import android.util.Log;

import com.nordanor.app.MyApplication;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends ResponseHandler {

	@Override
	public void onSuccess(int eventId, String result) {
		JsonResult json = new JsonResult();

		try {
			JSONObject root = new JSONObject(result);

			Log.d(Tag, result);

			json.eventId = eventId;

			json.jsonroot = result;

			if (root.has("result")) {
				json.result = root.getInt("result");
			}

			if (root.has("resultNote")) {
				json.resultNote = root.getString("resultNote");
			}

			if (root.has("totalRecordNum")) {
				json.totalRecordNum = Integer.parseInt(root.getString("totalRecordNum"));
			}
            
			if (root.has("pageNo")) {
				json.pageNo = root.getInt("pageNo");
			}
			
			if (root.has("pages")) {
			   json.pages = root.getInt("pages");
			}
			
			if (root.has("detail")) {
				json.detail = root.getJSONObject("detail");
			}

			onSuccess(json);
		} catch (JSONException e) {
			// Malformed JSON, or a key holding the wrong type, is turned into an error callback
			// with the generic localized text instead of a success.
			onError(eventId, MyApplication.appContext.getString(R.string.other_exception));
			e.printStackTrace();
		} 
	}
	
	public void onSuccess(JsonResult js) {
		
	}
}
