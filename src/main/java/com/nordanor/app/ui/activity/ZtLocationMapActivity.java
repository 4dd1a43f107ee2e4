/*
 * Shows one store location on a Baidu map. onCreate makes sure the application-wide BMapManager
 * exists and is started, then centres the map on the store coordinates held by MyApplication. It
 * draws a marker overlay at that point and pins a popup with the store name there. onPause and
 * onResume stop and restart that shared manager and the location overlay, so the manager runs only
 * while this screen is in front. The route list adapter is kept in a static field for other
 * classes to fetch.
 */
package com.nordanor.app.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.RouteListAdapter;
import com.nordanor.app.utils.Utils;
import com.zhengtong.app.R;

public class ZtLocationMapActivity extends BaseMapActivity {

	MapView mMapView = null;
	MapController mMapController;
	RouteOverlay routeOverlay;
	int count; 
	int index = 0;
	int routeCount;
	String currentCity;
	/**
	 * Static, so getRouteListAdapter returns null until an instance of this activity has run
	 * onCreate, and each new instance replaces the previous adapter.
	 */
	static RouteListAdapter routeListAdapter;
	static View mPopView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ztlocationmap);
		setNavTitle("4S店位置");
		routeListAdapter = new RouteListAdapter(ZtLocationMapActivity.this);
		MyApplication app = (MyApplication) this.getApplication();
		// The manager lives on the application object and is created and initialized with the map
		// key only once; later screens reuse it and only call start.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(this.getString(R.string.mapkey),
					new MyApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// The started manager is handed to the base class before the MapView is looked up and its
		// controller used.
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(16);
		mMapView.setDrawOverlayWhenZooming(true);
		mLocationOverlay = new MyLocationOverlay(ZtLocationMapActivity.this,
				mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		double lat = 0;
		double lng = 0;
		// An empty stored value leaves the coordinate at 0; a non-numeric one makes parseDouble
		// throw NumberFormatException.
		if (!Utils.isStringEmpty(MyApplication.getStorelat())) {
			lat = Double.parseDouble(MyApplication.getStorelat());
		}
		if (!Utils.isStringEmpty(MyApplication.getStorelng())) {
			lng = Double.parseDouble(MyApplication.getStorelng());
		}
		
			Drawable marker = getResources().getDrawable(R.drawable.poi);
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			// GeoPoint takes integer micro-degrees, so a latitude of 31.2304 becomes 31230400; the
			// cast truncates any further digits.
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			mMapController.animateTo(point);
			mMapController.setCenter(point);	
			mMapView.getOverlays().clear(); 
			mMapView.getOverlays().add(new OverItemT(marker, this, point, ""));
			initPopview(point);

	}

	@Override
	protected void onPause() {
		MyApplication app = (MyApplication) this.getApplication();
		mLocationOverlay.disableMyLocation();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyApplication app = (MyApplication) this.getApplication();
		mLocationOverlay.enableMyLocation();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static RouteListAdapter getRouteListAdapter() {
		return routeListAdapter;
	}
	
	private void initPopview(GeoPoint geoPoint){
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		TextView popText = (TextView) mPopView.findViewById(R.id.map_Text);
		popText.setText(MyApplication.getStoreName());
		// BOTTOM_CENTER places the popup's bottom-centre on the store point, so the label sits
		// above the marker.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				geoPoint, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
	}
}
