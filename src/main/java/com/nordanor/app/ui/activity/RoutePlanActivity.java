/*
 * Plans a driving route on a Baidu map. The drive button sends the start and end names and cities
 * to MKSearch.drivingSearch. onGetDrivingRouteResult draws the first route of the first plan as a
 * RouteOverlay, fills the static adapter that RouteListActivity shows, and enables the list and
 * Pre/Next buttons. Pre and Next step index through the overlay items, moving the map and a popup
 * bubble to each node. While the screen is resumed, a location listener reverse-geocodes each fix
 * so onGetAddrResult can update city fields the user has not edited.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.RouteListAdapter;
import com.nordanor.app.bean.RouteListRow;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.zhengtong.app.R;

import java.util.Map;

/**
 * 驾车路线规划，在地图上显示路线并逐个查看路线节点
 */
public class RoutePlanActivity extends BaseMapActivity {

	Button mBtnDrive = null;

	MapView mMapView = null;

	MKSearch mSearch = null;

	/**
	 * Node index for the Pre and Next buttons. It starts at 0 and is reset when a new route arrives.
	 */
	int index = 0;

	RouteOverlay routeOverlay;

	LocationListener mLocationListener = null;

	EditText editSt;

	EditText editEn;

	EditText startCity;

	EditText endCity;

	Button btn_Pre;

	Button btn_Next;

	String currentCity;

	/**
	 * Number of items in the current route overlay.
	 */
	int count;

	/**
	 * Index of the last overlay item with a non-empty title; Next stops there.
	 */
	int routeCount;

	static View mPopView = null;

	Button navRightButton;

	/**
	 * Shared with RouteListActivity through getRouteListAdapter; a new adapter replaces it each
	 * time this activity is created.
	 */
	static RouteListAdapter routeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan);
		setNavTitle("导航");
		navRightButton = getNavRightButton();
		navRightButton.setVisibility(View.VISIBLE);
		navRightButton.setText("列表");
		// Stays disabled until a route with at least one item arrives.
		navRightButton.setEnabled(false);
		navRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RoutePlanActivity.this,
						RouteListActivity.class);
				RoutePlanActivity.this.startActivity(i);

			}
		});

		editSt = (EditText) findViewById(R.id.start);
		editEn = (EditText) findViewById(R.id.end);
		startCity = (EditText) findViewById(R.id.startcity);
		endCity = (EditText) findViewById(R.id.endcity);
		btn_Pre = (Button) findViewById(R.id.btn_pre);
		btn_Next = (Button) findViewById(R.id.btn_next);
		routeListAdapter = new RouteListAdapter(this);
		// 地图初始化
		MyApplication app = (MyApplication) this.getApplication();
		// The map manager lives on the application object, so it is created and initialised once
		// and then reused by later screens.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(this.getString(R.string.mapkey),
					new MyApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setDrawOverlayWhenZooming(true);
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);

		// 动态生成一个地图气泡实例
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);

		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		// Both city fields start with the located city, which onGetAddrResult treats as unchanged.
		currentCity = MyApplication.LocationcityName;
		startCity.setText(currentCity);
		endCity.setText(currentCity);

		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(final Location location) {
				if (location != null) {
					// GeoPoint takes microdegrees: a latitude of 31.2345678 becomes 31234567,
					// because the cast drops the fraction.
					GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					// The answer arrives in onGetAddrResult, which sets the city fields the user has not changed.
					mSearch.reverseGeocode(pt);

				}

			}
		};
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// On an error or an empty result, the previous overlay and list stay as they were.
				if (error != 0 || res == null) {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}

				routeOverlay = new RouteOverlay(RoutePlanActivity.this,
						mMapView);
				// 此处仅展示一个方案作为示例

				routeListAdapter.getDataMap();
				// Rows go into the adapter's backing map keyed by overlay index, so an untitled
				// item leaves a gap. Items 0 to 4 with item 2 untitled give keys 0, 1, 3 and 4,
				// and routeCount 4.
				Map<Integer, Object> data = routeListAdapter.getDataMap();
				if (routeListAdapter != null) {
					routeListAdapter.clear();

				}

				// Only route 0 of plan 0 is shown, whatever else the search returned.
				routeOverlay.setData(res.getPlan(0).getRoute(0));

				count = routeOverlay.size();
				// Restarting at 0 makes Pre and Next begin from the first node of the new route.
				index = 0;

				if (count > 0) {

					btn_Pre.setVisibility(View.VISIBLE);
					btn_Next.setVisibility(View.VISIBLE);
					navRightButton.setEnabled(true);

				} else {
					btn_Pre.setVisibility(View.GONE);
					btn_Next.setVisibility(View.GONE);
					navRightButton.setEnabled(false);

				}

				for (int i = 0; i < count; i++) {
					// 装载导航

					String title = routeOverlay.getItem(i).getTitle();
					if (!Utils.isStringEmpty(title)) {

						String snippet = routeOverlay.getItem(i).getSnippet();
						RouteListRow row = new RouteListRow(snippet, title);
						data.put(i, row);
						routeCount = i;

					}

				}
				routeListAdapter.notifyDataSetChanged();

				// Clearing removes every overlay, the location overlay included, before the route
				// is added.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();

				mMapView.getController().animateTo(res.getStart().pt);
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0 || res == null) {
					return;
				}
				// 根据地址生成地址等信息
				MKGeocoderAddressComponent mkg = res.addressComponents;
				// A city field the user has not changed (empty, or still the last located city)
				// follows the new one; a city the user typed stays.
				if (startCity.length() == 0 || startCity.getText().toString().equals(currentCity))
					startCity.setText(mkg.city);
				if (endCity.length() == 0 || endCity.getText().toString().equals(currentCity))
					endCity.setText(mkg.city);
				// Updated only after both checks, so they compare against the previously located
				// city.
				currentCity = mkg.city;

			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {

			}
		});

		mBtnDrive = (Button) findViewById(R.id.drive);
		// 定义浮出泡泡
		final TextView popText = (TextView) findViewById(R.id.map_Text);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click first hides the bubble; the Pre and Next branches show it again.
				mPopView.setVisibility(View.GONE);
				if (v.equals(mBtnDrive)) {
					searchButtonProcess(v);
				} else if (v.equals(btn_Pre)) {
					// Pre moves one node back and stops at 0. From index 3 it shows item 2; at 0
					// the increment and decrement cancel, and item 0 is shown again.
					if (index != -1) {
						if (index == 0) {
							mPopView.setVisibility(View.VISIBLE);
							index++;
						}
						index--;
						btn_Next.setEnabled(true);
						// 将气泡移到当前路线节点所在的位置
						GeoPoint pt = routeOverlay.getItem(index).getPoint();
						mMapView.getController().animateTo(pt);
						MapView.LayoutParams layoutParam = new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, pt,
								MapView.LayoutParams.BOTTOM_CENTER);
						mMapView.updateViewLayout(mPopView, layoutParam);
						mPopView.setVisibility(View.VISIBLE);

						popText.setText(routeOverlay.getItem(index).getTitle());

					} else {
						btn_Pre.setEnabled(true);
					}

				} else if (v.equals(btn_Next)) {
					// Next moves one node forward up to routeCount. With routeCount 4, clicks from
					// index 0 show items 1, 2, 3 and 4; later clicks only show the bubble again
					// where it last was.
					if (index != routeCount + 1) {
						if (index == routeCount) {
							mPopView.setVisibility(View.VISIBLE);
						} else {
							index++;
							btn_Pre.setEnabled(true);
							GeoPoint pt = routeOverlay.getItem(index).getPoint();
							mMapView.getController().animateTo(pt);
							MapView.LayoutParams layoutParam = new MapView.LayoutParams(
									MapView.LayoutParams.WRAP_CONTENT,
									MapView.LayoutParams.WRAP_CONTENT, pt,
									MapView.LayoutParams.BOTTOM_CENTER);
							mMapView.updateViewLayout(mPopView, layoutParam);
							mPopView.setVisibility(View.VISIBLE);

							popText.setText(routeOverlay.getItem(index)
									.getTitle());

						}
					} else {
						btn_Next.setEnabled(true);

					}

				}

			}
		};
		mBtnDrive.setOnClickListener(clickListener);
		btn_Pre.setOnClickListener(clickListener);
		btn_Next.setOnClickListener(clickListener);

	}

	/**
	 * Hides the keyboard and starts a driving search with nodes named only by their text and the
	 * cities typed in; the result arrives in onGetDrivingRouteResult.
	 */
	void searchButtonProcess(View v) {

		ActivityHelper.hideSoftKeyboard(v);

		MKPlanNode stNode = new MKPlanNode();

		stNode.name = editSt.getText().toString();
		MKPlanNode enNode = new MKPlanNode();

		enNode.name = editEn.getText().toString();

		mSearch.drivingSearch(startCity.getText().toString(), stNode,
				endCity.getText().toString(), enNode);

	}

	/**
	 * Stops location updates and the map manager while the screen is hidden; onResume restarts
	 * them in the same order before calling super.
	 */
	@Override
	protected void onPause() {

		MyApplication app = (MyApplication) this.getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		// 关闭定位
		mLocationOverlay.disableMyLocation();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyApplication app = (MyApplication) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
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
}
