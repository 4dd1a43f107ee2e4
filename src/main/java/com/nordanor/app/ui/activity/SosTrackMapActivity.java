/*
 * While the screen is in the foreground, polls the server every 15 seconds for the rescue job
 * named by the relationId extra and draws the rescue vehicle and the vehicle being rescued on a
 * map. onResume starts a timer task, onPause cancels it and onDestroy stops the timer thread. The
 * uiSuccess and uiError overrides rebuild the markers, the rescue vehicle's popup and the status
 * note, then fit the map around both vehicles.
 */
package com.nordanor.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.Mark;
import com.nordanor.libs.map.MarkLayer;
import com.nordanor.libs.map.MyMapView;
import com.nordanor.libs.map.PathPoint;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SosTrackMapActivity extends BaseMapActivity {

	/**
	 * Poll period in milliseconds; the first poll runs immediately.
	 */
	public static final int Task_Period_Time = 15000;
	private TextView trackinfo;
	private String relationId;
	private MarkLayer markLayer;
	private Bitmap helpCar;
	private Bitmap accidentCar;
	private LinearLayout poupSos;
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private Timer mTimer = new Timer(true);
	private TimerTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// these views in place.
		setContentView(R.layout.sostrackmap);
		super.onCreate(savedInstanceState);
		setNavTitle(getString(R.string.rescuecarinfo));
		relationId = getIntent().getStringExtra("relationId");
		mMapView = (MyMapView) findViewById(R.id.mymapview);
		if (mMapView != null) {
			markLayer = new MarkLayer(this);
			// 不画轨迹
			markLayer.setShowPath(0, false);
			mMapView.getOverlays().add(markLayer);
		}
		helpCar = BitmapFactory.decodeResource(getResources(), R.drawable.cxz_sos_help_map_car);
		accidentCar = BitmapFactory.decodeResource(getResources(), R.drawable.cxz_sos_accident_map_car);

		trackinfo = (TextView) findViewById(R.id.trackinfo);
		poupSos = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.poup_sosvehicle, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startSosTask();
	}

	private void startSosTask() {
		// A cancelled TimerTask cannot be scheduled again, so the old one is cancelled and a new
		// one is built on every resume.
		if (mTimer != null && mTask != null) {
			mTask.cancel();
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's background thread, not the UI thread.
				getSosCarTrack();
			}
		};
		mTimer.schedule(mTask, 0, Task_Period_Time);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTimer != null && mTask != null) {
			mTask.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	private void getSosCarTrack() {
		cancelNetThread();
		String params = PackagePostData.getRelationBizDetail(relationId);
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gwapi/gwapi", EventId.getRelationBizDetail, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		try {
			// Markers are cleared first because every poll redraws both vehicles from scratch.
			markLayer.clearPoi();
			JSONObject rescueVehicle = jr.detail.getJSONObject("rescueVehicle");
			String note = rescueVehicle.getString("note");
			trackinfo.setText(note);

			ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
			if (rescueVehicle.has("latitude") && rescueVehicle.has("longitude")) {
				// Degrees are scaled to integer microdegrees for GeoPoint, so 39.915 becomes
				// 39915000.
				Double resuceLati = rescueVehicle.getDouble("latitude") * 1E6;
				Double resuceLngi = rescueVehicle.getDouble("longitude") * 1E6;
				int resuceDirection = rescueVehicle.getInt("direction");
				// A zero coordinate counts as no position, and then the rescue vehicle's path
				// point, marker and popup are skipped.
				if (resuceLati.intValue() != 0 && resuceLngi.intValue() != 0) {
					PathPoint pathPoint = new PathPoint(resuceLati.intValue(), resuceLngi.intValue());
					markLayer.addPath(pathPoint, true);
					GeoPoint rescuePoint = new GeoPoint(resuceLati.intValue(), resuceLngi.intValue());
					points.add(rescuePoint);
					Mark sosResuceMark = new Mark(helpCar, rescuePoint, 2, false);
					sosResuceMark.setAnchor(0.5f);
					sosResuceMark.setDiretion(resuceDirection);
					markLayer.addPoi("sosresucecar", sosResuceMark);

					// A view that already has a parent cannot be added again, so the popup from
					// the last poll is detached first.
					mMapView.removeView(poupSos);
					MapView.LayoutParams mapLayoutParams = new MapView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, rescuePoint,
							Utils.dip2px(this, 16f), Utils.dip2px(this, -38f), MapView.LayoutParams.BOTTOM_CENTER);
					mMapView.addView(poupSos, mapLayoutParams);
					TextView sos_lnpo = (TextView) poupSos.findViewById(R.id.sos_lnpo);
					sos_lnpo.setText(rescueVehicle.getString("lpno"));

					TextView sos_drivername = (TextView) poupSos.findViewById(R.id.sos_drivername);
					sos_drivername.setText(rescueVehicle.getString("staffName"));
					TextView sos_drivertel = (TextView) poupSos.findViewById(R.id.sos_drivertel);
					sos_drivertel.setText(rescueVehicle.getString("mobile"));
				}
			}
			// The rescued vehicle has no has() check; a missing field throws JSONException, which
			// the catch below logs.
			JSONObject rescuedVehicle = jr.detail.getJSONObject("rescuedVehicle");
			Double userLati = rescuedVehicle.getDouble("latitude") * 1E6;
			Double userLngi = rescuedVehicle.getDouble("longitude") * 1E6;
			GeoPoint userPoint = new GeoPoint(userLati.intValue(), userLngi.intValue());
			points.add(userPoint);
			Mark userMark = new Mark(accidentCar, userPoint, 2, false);
			userMark.setAnchor(0.5f);
			markLayer.addPoi("sosusercar", userMark);
			showAllPointOnMap(points);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		// Markers from the last successful poll stay on the map; only the note changes.
		trackinfo.setText(R.string.sospusherror);
	}

	public void showAllPointOnMap(ArrayList<GeoPoint> points) {
		// The box starts inverted so the first point sets every edge.
		int nwLat = -90 * 1000000;
		int nwLon = 180 * 1000000;
		int seLat = 90 * 1000000;
		int seLon = -180 * 1000000;
		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLon = Math.min(nwLon, point.getLongitudeE6());
			seLat = Math.min(seLat, point.getLatitudeE6());
			seLon = Math.max(seLon, point.getLongitudeE6());
		}
		// For points (30.0, 120.0) and (31.0, 121.0) the center is (30.5, 120.5) and each span is
		// 1000000 plus a sixth, 1166666 microdegrees, leaving a margin round both markers.
		GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLon + seLon) / 2);
		int spanLatGap = Math.abs(nwLat - seLat) + Math.abs(nwLat - seLat) / 6;
		int spanLonGap = Math.abs(seLon - nwLon) + Math.abs(seLon - nwLon) / 6;
		mapController.setCenter(center);
		mapController.zoomToSpan(spanLatGap, spanLonGap);
	}

}
