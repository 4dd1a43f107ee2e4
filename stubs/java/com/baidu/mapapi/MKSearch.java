/*
 * Stand-in for the Baidu map SDK's search service (the real SDK is not served by any registry).
 * It has no map data of its own beyond a table of city centres: a reverse geocode names the city
 * nearest to the point; a driving search goes from the start node to the end node (a node's point,
 * or a spot in its city picked from its name) in straight legs, one step per leg. The answer
 * reaches the listener on the main thread, as the SDK's would.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MKSearch {
	/** error code handed to the listener when nothing is found */
	static final int RESULT_NOT_FOUND = 100;

	private static final String[] CITY_NAMES = { "北京", "天津", "上海", "重庆", "石家庄", "太原", "呼和浩特", "沈阳",
			"大连", "长春", "哈尔滨", "南京", "苏州", "无锡", "杭州", "宁波", "合肥", "福州", "厦门", "南昌", "济南", "青岛",
			"郑州", "武汉", "长沙", "广州", "深圳", "南宁", "海口", "成都", "贵阳", "昆明", "拉萨", "西安", "兰州", "西宁",
			"银川", "乌鲁木齐" };
	/** latitude, longitude of each city centre in microdegrees, in the order of CITY_NAMES */
	private static final int[][] CITY_POINTS = { { 39904200, 116407400 }, { 39084200, 117200900 },
			{ 31230400, 121473700 }, { 29563000, 106551600 }, { 38042800, 114514900 }, { 37870600, 112548900 },
			{ 40842600, 111749200 }, { 41805700, 123431500 }, { 38914000, 121614700 }, { 43817100, 125323500 },
			{ 45803800, 126535000 }, { 32060300, 118796900 }, { 31298900, 120585300 }, { 31491200, 120311900 },
			{ 30274100, 120155100 }, { 29868300, 121544000 }, { 31820600, 117227200 }, { 26074500, 119296500 },
			{ 24479800, 118089400 }, { 28682000, 115857900 }, { 36651200, 117120100 }, { 36067100, 120382600 },
			{ 34746600, 113625400 }, { 30592800, 114305500 }, { 28228200, 112938800 }, { 23129100, 113264400 },
			{ 22543100, 114057900 }, { 22817000, 108366500 }, { 20044000, 110199900 }, { 30572800, 104066800 },
			{ 26647000, 106630200 }, { 24880100, 102832900 }, { 29652000, 91172100 }, { 34341600, 108939800 },
			{ 36061100, 103834300 }, { 36617100, 101778200 }, { 38487200, 106230900 }, { 43825600, 87616800 } };
	private static final String[] DIRECTIONS = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		mListener = listener;
		return listener != null;
	}

	public int reverseGeocode(final GeoPoint pt) {
		if (mListener == null || pt == null) {
			return -1;
		}
		// Only the city nearest the point, from a fixed table, is filled in with no lookup; the
		// SDK's reverse geocode asks its service and returns a full address.
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = CITY_NAMES[nearestCity(pt)] + "市";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (mListener == null) {
			return -1;
		}
		GeoPoint from = locate(startCity, start);
		GeoPoint to = locate(endCity, end);
		final MKDrivingRouteResult result;
		if (from == null || to == null) {
			result = null;
		} else {
			// The route is straight legs between the two points rather than roads; the SDK's
			// driving search asks its service for a route along real roads.
			MKPlanNode st = node(start, from);
			MKPlanNode en = node(end, to);
			result = new MKDrivingRouteResult(st, new MKRoutePlan(route(st, en)));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result, result == null ? RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private static MKPlanNode node(MKPlanNode given, GeoPoint pt) {
		MKPlanNode n = new MKPlanNode();
		n.name = given.name;
		n.pt = pt;
		return n;
	}

	/** The node's point; else a spot within 5 km of its city's centre, picked from its name. */
	private static GeoPoint locate(String city, MKPlanNode node) {
		if (node == null) {
			return null;
		}
		if (node.pt != null) {
			return node.pt;
		}
		int c = cityIndex(city);
		if (c < 0 || TextUtils.isEmpty(node.name) || TextUtils.isEmpty(node.name.trim())) {
			return null;
		}
		int h = node.name.trim().hashCode();
		int dLat = (Math.abs(h % 2001) - 1000) * 45;
		int dLon = (Math.abs((h / 2001) % 2001) - 1000) * 45;
		return new GeoPoint(CITY_POINTS[c][0] + dLat, CITY_POINTS[c][1] + dLon);
	}

	private static int cityIndex(String city) {
		if (city == null) {
			return -1;
		}
		String name = city.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		for (int i = 0; i < CITY_NAMES.length; i++) {
			if (CITY_NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static int nearestCity(GeoPoint pt) {
		int best = 0;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < CITY_POINTS.length; i++) {
			double d = distance(pt.getLatitudeE6(), pt.getLongitudeE6(), CITY_POINTS[i][0], CITY_POINTS[i][1]);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/** Metres between two points (equirectangular approximation). */
	private static double distance(int lat1, int lon1, int lat2, int lon2) {
		double midLat = Math.toRadians((lat1 + lat2) / 2e6);
		double dx = Math.toRadians((lon2 - lon1) / 1e6) * Math.cos(midLat);
		double dy = Math.toRadians((lat2 - lat1) / 1e6);
		return 6371000 * Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Straight legs from start to end, one every 20 km or so (2 to 8 legs). Each step is the start of
	 * a leg, the last one the arrival.
	 */
	private static MKRoute route(MKPlanNode start, MKPlanNode end) {
		GeoPoint a = start.pt;
		GeoPoint b = end.pt;
		double meters = distance(a.getLatitudeE6(), a.getLongitudeE6(), b.getLatitudeE6(), b.getLongitudeE6());
		int legs = Math.max(2, Math.min(8, (int) (meters / 20000) + 2));
		double midLat = Math.toRadians((a.getLatitudeE6() + b.getLatitudeE6()) / 2e6);
		double angle = Math.toDegrees(Math.atan2(b.getLatitudeE6() - a.getLatitudeE6(),
				(b.getLongitudeE6() - a.getLongitudeE6()) * Math.cos(midLat)));
		String dir = DIRECTIONS[(int) Math.round(((angle + 360) % 360) / 45) % 8];
		String leg = String.format(Locale.US, "%.1f", meters / legs / 1000);
		List<MKStep> steps = new ArrayList<MKStep>();
		for (int i = 0; i <= legs; i++) {
			GeoPoint p = new GeoPoint(a.getLatitudeE6() + (int) ((long) (b.getLatitudeE6() - a.getLatitudeE6()) * i / legs),
					a.getLongitudeE6() + (int) ((long) (b.getLongitudeE6() - a.getLongitudeE6()) * i / legs));
			String content;
			if (i == 0) {
				content = "从" + start.name + "出发，向" + dir + "行驶" + leg + "公里";
			} else if (i < legs) {
				content = "继续向" + dir + "行驶" + leg + "公里";
			} else {
				content = "到达" + end.name;
			}
			steps.add(new MKStep(p, content));
		}
		return new MKRoute(steps);
	}
}
