/*
 * Base activity for map screens: each instance registers with ActivityStack while alive, and the
 * map view, location overlay and controller are set up when the layout has a map view. Location
 * and compass updates follow onResume and onPause. The map manager is created once and kept on the
 * application object, so all instances share it. A shared JSON handler forwards network callbacks
 * to overridable ui hooks.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MyLocationOverlay;
import com.umeng.analytics.MobclickAgent;
import com.nordanor.app.ActivityStack;
import com.nordanor.app.MyApplication;
import com.nordanor.libs.map.MyMapView;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

public class BaseMapActivity extends MapActivity {

	public MyMapView mMapView;
	public ProgressHUD mProgressHUD;
	protected String TAG = getClass().getSimpleName();
	public MapController mapController;
	public NetWorkThread mNetWorkThread;
	public LocationListener mLocationListener = null;
	public MyLocationOverlay mLocationOverlay = null;
	public BMapManager mBmapManager = null;

	/**
	 * Dismisses the progress HUD along with cancelling the request; if no request has been
	 * started, nothing happens.
	 */
	public void cancelNetThread() {
		if (mNetWorkThread != null) {

			if (mProgressHUD != null)
				mProgressHUD.dismiss();
			mNetWorkThread.cancelWork();
			System.out.println("last thread cancel.....");
		}
	}

	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getActivityManager().addActivity(BaseMapActivity.this);
		
		MyApplication app = (MyApplication) getApplication();
		// Created and initialised with the map key only on first use, then stored on the
		// application so later activities reuse it and only start it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan
					.init(getString(R.string.mapkey), new MyApplication.MyGeneralListener());
		}
		mBmapManager = app.mBMapMan;
		mBmapManager.start();

		// Map setup runs only if a view with id mymapview is found at this point; otherwise the
		// map fields stay null and onResume and onPause skip the map work.
		mMapView = (MyMapView) findViewById(R.id.mymapview);
		if (mMapView != null) {

			super.initMapActivity(mBmapManager);
			mMapView.setBuiltInZoomControls(false);
			mMapView.setDrawOverlayWhenZooming(true);
			mLocationOverlay = new MyLocationOverlay(this, mMapView);
			mMapView.getOverlays().add(0, mLocationOverlay);
			mapController = mMapView.getController();

			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						// Degrees become integer microdegrees, e.g. latitude 31.2304 gives
						// 31230400; the cast drops any remaining fraction.
						GeoPoint pt = new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6));
						mMapView.getController().animateTo(pt);
					}
				}
			};
		}
		
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			MyApplication app = (MyApplication) getApplication();
			// mLocationOverlay is non-null here because it is set in onCreate whenever mMapView
			// is.
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
			app.mBMapMan.start();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			MyApplication app = (MyApplication) getApplication();
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
			// Stops the application-wide map manager, the same instance each map activity starts
			// again in onResume.
			app.mBMapMan.stop();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void setLocationListener(LocationListener locationListener) {
		this.mLocationListener = locationListener;
	}

	/**
	 * Empty hooks for subclasses; mJsonHandler calls them on network start, success and finish.
	 */
	public void uiStart(int eventId) {

	}

	public void uiSuccess(JsonResult js) {

	}

	/**
	 * Default error handling closes the HUD if present and shows the error as a long toast;
	 * overrides lose this unless they call super.
	 */
	public void uiError(int eventId, String error) {
		if (mProgressHUD != null)
			mProgressHUD.dismiss();
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	public void uiFinish(int eventId) {

	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.getActivityManager().removeActivity(BaseMapActivity.this);
		super.onDestroy();
	}

	private View mNavLayout;

	/**
	 * The title is set only if navlayout exists, but the left button is always shown, so
	 * nav_btnleft must be in the layout; returns this for chaining.
	 */
	public BaseMapActivity setNavTitle(String title) {
		mNavLayout = findViewById(R.id.navlayout);
		if (mNavLayout != null) {
			TextView tx_title = (TextView) findViewById(R.id.navtitle);
			tx_title.setText(title);
		}
		showNavLeftButton();
		return this;
	}

	public void showNavLeftButton() {
		Button btn = getNavLeftButton();
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	public BaseMapActivity showNavLeftButton(int stringId) {
		Button btn = getNavLeftButton();
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}

		});
		return this;
	}

	public Button getNavRightButton() {
		return (Button) findViewById(R.id.nav_btnright);
	}

	public Button getNavLeftButton() {
		return (Button) findViewById(R.id.nav_btnleft);
	}

	public void hideKeyboard() {
		// hide keyboard
		try {
			// With no focused view getCurrentFocus returns null, and the resulting
			// NullPointerException is caught, so the call does nothing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					0);
		} catch (NullPointerException e) {

		}
	}

	// 网络访问 回调接口
	public JsonResponseHandler mJsonHandler = new JsonResponseHandler() {
		// Each callback passes its arguments unchanged to the matching ui hook.
		@Override
		public void OnStart(int eventId) {
			uiStart(eventId);
		}

		@Override
		public void onSuccess(JsonResult jsonresult) {
			uiSuccess(jsonresult);
		}

		@Override
		public void onError(int eventId, String error) {
			uiError(eventId, error);
		}

		@Override
		public void onFinish(int eventId) {
			uiFinish(eventId);
		}
	};
}
