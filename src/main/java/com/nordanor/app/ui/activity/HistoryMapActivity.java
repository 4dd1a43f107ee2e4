/*
 * Shows a recorded track on a map and lets the user share it by SMS. onCreate parses the track
 * JSON passed in the intent and feeds every record into a MarkLayer as a PathPoint. It then zooms
 * the map to the bounding box of the non-zero coordinates. The first and last record times are
 * kept in startTime and endTime, which the share request sends together with objId. The share
 * reply arrives through uiSuccess, which opens an SMS composer, and uiFinish dismisses the
 * progress indicator that getTrackShare started.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.MarkLayer;
import com.nordanor.libs.map.PathPoint;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryMapActivity extends BaseMapActivity {
	/**
	 * Comes from the intent's "objId" extra and is the identifier sent with the share request.
	 */
	String objId;
	/**
	 * startTime and endTime stay null until parsing reaches the first and last records, so an
	 * empty or failed parse sends nulls with the share request.
	 */
	String startTime = null;
	String endTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.historyrecodemap);
		super.onCreate(savedInstanceState);
		 setNavTitle(getIntent().getStringExtra("title"));
		String json = getIntent().getStringExtra("json");
		objId = getIntent().getStringExtra("objId");
		showNavLeftButton(R.string.goback);
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText(R.string.trackshare);
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTrackShare(objId);
			}
		});
		MarkLayer markLayer = new MarkLayer(this);

		mMapView.getOverlays().add(markLayer);
		try {
			JSONObject root = new JSONObject(json);
			// Expected shape: detail.pointdata is an array of arrays, with longitude at index 0,
			// latitude at 1, direction at 3, position method at 4 and the time string at 7.
			JSONArray content_list = root.getJSONObject("detail")
					.getJSONArray("pointdata");

			int count = content_list.length();

			ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(); 
			for (int i = 0; i < count; i++) {
				JSONArray content_array = content_list.getJSONArray(i);
				// Degrees become integer micro-degrees by truncation, e.g. 116.3975 gives
				// 116397500.
				int longitude = (int) (content_array.getDouble(0) * 1E6);
				int latitude = (int) (content_array.getDouble(1) * 1E6);
				int dir = content_array.getInt(3);
				int posMethod = content_array.getInt(4);
				String time = content_array.getString(7);
				if (i == 0) {
					startTime = time;
				}
				if (i == count - 1) {
					endTime = time;
				}
				PathPoint tp = new PathPoint(latitude, longitude, 0, posMethod,
						time);
				tp.dir = dir;
				// Every record goes into the path, including zero coordinates; only the bounds
				// list below filters them.
				markLayer.addPath(tp, false);
				// Records with a zero latitude or longitude are kept out of the bounds, so they do
				// not widen the zoom box.
				if(latitude != 0 && longitude != 0){
					points.add(new GeoPoint(latitude,longitude));
				}
			}
			
			showAllPointOnMap(points);
			
			markLayer.setShowPath(0);
			return;

		} catch (Exception e) {
			return;
		}
	}
	
	
	public void showAllPointOnMap(ArrayList<GeoPoint> points){
		// The bounds start inverted (north at -90, south at 90 degrees, in micro-degrees), so the
		// first point sets all four. With an empty list they stay inverted, which gives centre 0,0
		// and a span of the whole globe plus a sixth.
		int nwLat = -90000000;
		int nwLon = 180000000;
		int seLat = 90000000;
		int seLon = -180000000;
		for(GeoPoint point : points){
			nwLat = Math.max(nwLat,point.getLatitudeE6());
			nwLon = Math.min(nwLon,point.getLongitudeE6());
			seLat = Math.min(seLat,point.getLatitudeE6());
			seLon = Math.max(seLon,point.getLongitudeE6());
			
		}
		GeoPoint center = new GeoPoint((nwLat+seLat)/2,(nwLon+seLon)/2);
		// Each span grows by a sixth as margin, e.g. latitudes 30000000 and 31200000 give 1200000
		// + 200000 = 1400000.
		int spanLatGap = Math.abs(nwLat-seLat)+Math.abs(nwLat-seLat)/6;
		int spanLonGap = Math.abs(seLon-nwLon)+Math.abs(seLon-nwLon)/6;
		mapController.setCenter(center);
		mapController.zoomToSpan(spanLatGap, spanLonGap);
	}
	
	
	public void getTrackShare(String objId){
		// Drops any request still running before starting this one, so only one network thread is
		// live.
		cancelNetThread();
		String vId = Utils.encodeParam(objId);
		mProgressHUD = ProgressHUD.show(this, false, null);
		String params = PackagePostData.shareTrack(vId, startTime, endTime);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway", EventId.shareTrack, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
	@Override
	public void uiSuccess(JsonResult js) {
		super.uiSuccess(js);
		if(js.result == 0){
			// Only result 0 opens the SMS composer; any other result gets only the base class
			// handling.
			showShareTrack(js);
		}
	}
	
	public void showShareTrack(JsonResult js){
		try {
			String shareMsg = js.detail.getString("shareMsg");
			// The empty smsto: address opens the messaging app with no recipient and the server's
			// shareMsg as the body.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			 intent.putExtra("sms_body", shareMsg);
			 startActivity(intent); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiFinish(int eventId) {
		super.uiFinish(eventId);
		if(mProgressHUD != null){
			mProgressHUD.dismiss();
		}
		
	}
}
