/*
 * Replacement-server commands of the vehicle detail: live dashboard (vehicleDynamicInfo), day trip
 * log (trackSegmentListWithTime), track replay (vehicleTrackPressData, segTrackPressData), track
 * sharing (shareTrack), the vehicle file and its edits (vehicleProperty, insuranceCorpList,
 * ztModVehicleProperty, modSalesProperty, modInsurProperty), the month fuel analysis
 * (vehicleFuelAna) and the month statistics (vehicleSummary), computed from the stored trips.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

class DetailCommands {
	/** Keys of basicProperty kept on the vehicles row, with the row's name for each. */
	static final String[][] ON_VEHICLE = { { "licensePlateNo", "lpno" }, { "idName", "idName" }, { "brandId", "brandId" },
			{ "brandName", "brandName" }, { "productId", "productId" }, { "productName", "productName" },
			{ "displayDistance", "currentMile" } };

	static void register(final ReplacementServer server) {
		server.on("vehicleDynamicInfo", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("objId"));
			if (car == null) {
				return Request.fail(2, "车辆不存在");
			}
			JSONObject live = r.store.find("vehicleDynamics", "objId", car.getString("objId"));
			JSONObject detail = live == null ? new JSONObject() : copy(live, "objId");
			return Request.ok(detail.put("distanceTotal", car.optString("currentMile") + " 公里"));
		});
		server.on("trackSegmentListWithTime", r -> {
			JSONArray trips = trips(r.store, dec(r, "objId"), r.param("beginTime"), r.param("endTime"));
			double mile = 0, fuel = 0;
			JSONArray segs = new JSONArray();
			for (int i = 0; i < trips.length(); i++) {
				JSONObject t = trips.getJSONObject(i);
				mile += t.getDouble("mileAge");
				fuel += t.getDouble("fuel");
				segs.put(copy(t, "objId", "fuel", "points"));
			}
			JSONObject detail = new JSONObject().put("segList", segs).put("totalMileAge", trips.length() == 0 ? "" : one(mile))
					.put("totalFuelAge", trips.length() == 0 ? "" : one(fuel)).put("averageFuel", per100(fuel, mile));
			JSONObject reply = trips.length() == 0 ? Request.fail(11, "当日没有行车记录").put("detail", detail) : Request.ok(detail);
			return reply.put("pageNo", 0).put("pages", 1).put("totalRecordNum", trips.length());
		});
		ReplacementServer.Command points = r -> {
			JSONArray trips = trips(r.store, dec(r, "objId"), dec(r, "beginTime"), dec(r, "endTime"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < trips.length(); i++) {
				JSONArray pts = trips.getJSONObject(i).getJSONArray("points");
				for (int k = 0; k < pts.length(); k++) {
					String time = pts.getJSONArray(k).getString(7);
					if (time.compareTo(dec(r, "beginTime")) >= 0 && time.compareTo(dec(r, "endTime")) <= 0) {
						out.put(pts.get(k));
					}
				}
			}
			JSONObject detail = new JSONObject().put("pointdata", out);
			return out.length() == 0 ? Request.fail(11, "该时段没有轨迹").put("detail", detail) : Request.ok(detail);
		};
		server.on("vehicleTrackPressData", points);
		server.on("segTrackPressData", points);
		server.on("shareTrack", r -> {
			JSONObject car = r.store.find("vehicles", "objId", dec(r, "objId"));
			if (car == null || r.param("startTime").length() == 0 || r.param("endTime").length() == 0) {
				return Request.fail(1, "没有可分享的轨迹");
			}
			JSONObject share = r.store.insert("sharedTracks", "shareId", new JSONObject().put("userId", r.param("userId"))
					.put("objId", car.getString("objId")).put("startTime", r.param("startTime")).put("endTime", r.param("endTime")));
			return Request.ok(new JSONObject().put("shareMsg", "我的爱车" + car.optString("lpno") + "在" + r.param("startTime")
					+ "至" + r.param("endTime") + "的行车轨迹：" + r.server.address() + "/files/track/" + share.getString("shareId")));
		});
		server.on("vehicleProperty", r -> {
			JSONObject car = r.store.find("vehicles", "objId", dec(r, "objId"));
			JSONObject file = car == null ? null : r.store.find("vehicleProperties", "objId", car.getString("objId"));
			if (file == null) {
				return Request.fail(2, "车辆不存在");
			}
			JSONObject basic = copy(file.getJSONObject("basicProperty")).put("objId", car.getString("objId"));
			for (String[] key : ON_VEHICLE) {
				basic.put(key[0], car.optString(key[1], ""));
			}
			return Request.ok(new JSONObject().put("basicProperty", basic)
					.put("objProperty", new JSONObject().put("objId", car.getString("objId")).put("vin", car.optString("vin", ""))
							.put("deviceId", car.optString("deviceId", "")))
					.put("salesProperty", copy(file.getJSONObject("salesProperty")).put("objId", car.getString("objId")))
					.put("insurProperty", copy(file.getJSONObject("insurProperty")).put("objId", car.getString("objId"))));
		});
		server.on("insuranceCorpList", r -> Request.ok(new JSONObject().put("corpList", r.store.list("insuranceCorps"))));
		server.on("ztModVehicleProperty", r -> {
			JSONObject sent = r.params.getJSONObject("basicProperty");
			JSONObject file = ownFile(r, sent);
			if (file == null) {
				return Request.fail(2, "车辆不存在");
			}
			JSONObject car = r.store.find("vehicles", "objId", file.getString("objId"));
			for (String[] key : ON_VEHICLE) {
				car.put(key[1], sent.optString(key[0], car.optString(key[1], "")));
			}
			keep(file.getJSONObject("basicProperty"), sent);
			return Request.ok(null);
		});
		server.on("modSalesProperty", r -> {
			JSONObject sent = r.params.getJSONObject("salesProperty");
			JSONObject file = ownFile(r, sent);
			if (file == null) {
				return Request.fail(2, "车辆不存在");
			}
			keep(file.getJSONObject("salesProperty"), sent);
			return Request.ok(null);
		});
		server.on("modInsurProperty", r -> {
			JSONObject sent = r.params.getJSONObject("insurProperty");
			JSONObject file = ownFile(r, sent);
			if (file == null) {
				return Request.fail(2, "车辆不存在");
			}
			keep(file.getJSONObject("insurProperty"), sent);
			return Request.ok(null);
		});
		server.on("vehicleFuelAna", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("vehicleId"));
			JSONObject file = car == null ? null : r.store.find("vehicleProperties", "objId", car.getString("objId"));
			if (file == null) {
				return Request.fail(2, "车辆不存在");
			}
			String month = r.param("month");
			double[] m = sums(trips(r.store, car.getString("objId"), month, month + "~"));
			double[] all = sums(trips(r.store, car.getString("objId"), "", "~"));
			double[] same = new double[3];
			JSONArray cars = r.store.where("vehicles", "productId", car.optString("productId"));
			for (int i = 0; i < cars.length(); i++) {
				double[] s = sums(trips(r.store, cars.getJSONObject(i).getString("objId"), month, month + "~"));
				same[0] += s[0];
				same[1] += s[1];
			}
			double price = Double.parseDouble(r.store.object("fuelPrices").optString(
					file.getJSONObject("basicProperty").optString("fuelType"), "0"));
			boolean none = m[0] == 0;
			return Request.ok(new JSONObject().put("comprehensiveFuelConsumption", per100(all[1], all[0]))
					.put("sameVehicleFuelConsumption", per100(same[1], same[0])).put("monthFuelConsumption", per100(m[1], m[0]))
					.put("monthMile", none ? "" : one(m[0])).put("monthFuel", none ? "" : one(m[1]))
					.put("monthDuration", none ? "" : one(m[2])).put("monthSpeed", none ? "" : one(m[0] / m[2]))
					.put("monthFuelCost", none ? "" : String.format(Locale.US, "%.2f", m[1] * price))
					.put("fuelPrice", "当前油价：" + String.format(Locale.US, "%.2f", price) + " 元/升"));
		});
		server.on("vehicleSummary", r -> {
			String month = r.param("month");
			JSONArray trips = trips(r.store, r.param("vehicleId"), month, month + "~");
			TreeMap<String, JSONArray> days = new TreeMap<String, JSONArray>();
			for (int i = 0; i < trips.length(); i++) {
				String day = trips.getJSONObject(i).getString("startTime").substring(0, 10);
				if (!days.containsKey(day)) {
					days.put(day, new JSONArray());
				}
				days.get(day).put(trips.get(i));
			}
			JSONArray dayList = new JSONArray();
			for (String day : days.keySet()) {
				double[] s = sums(days.get(day));
				dayList.put(new JSONObject().put("day", day).put("dayMile", round(s[0])).put("dayFuel", round(s[1]))
						.put("hKMFuel", round(s[1] / s[0] * 100)));
			}
			double[] m = sums(trips);
			int n = Math.max(1, days.size());
			double price = Double.parseDouble(r.store.object("fuelPrices").optString(fuelType(r.store, r.param("vehicleId")), "0"));
			return Request.ok(new JSONObject().put("dayList", dayList).put("mile", round(m[0])).put("fuel", round(m[1]))
					.put("dayMile", round(m[0] / n)).put("dayFuel", round(m[1] / n))
					.put("hKMFuel", m[0] == 0 ? 0 : round(m[1] / m[0] * 100)).put("fuelCost", round(m[1] * price)));
		});
	}

	/** The car's stored trips that start within [from, to] (text times compare in order), by start time. */
	static JSONArray trips(Store store, String objId, String from, String to) throws Exception {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>();
		JSONArray rows = store.where("trips", "objId", objId);
		for (int i = 0; i < rows.length(); i++) {
			String start = rows.getJSONObject(i).getString("startTime");
			if (start.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
				sorted.put(start, rows.get(i));
			}
		}
		return new JSONArray(sorted.values());
	}

	/** Kilometres, litres and hours of the trips. */
	static double[] sums(JSONArray trips) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		double[] s = new double[3];
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.getJSONObject(i);
			s[0] += t.getDouble("mileAge");
			s[1] += t.getDouble("fuel");
			s[2] += (f.parse(t.getString("endTime")).getTime() - f.parse(t.getString("startTime")).getTime()) / 3600000.0;
		}
		return s;
	}

	/** The vehicle file the sent group names (its objId), when the car is the signed-in user's. */
	static JSONObject ownFile(Request r, JSONObject sent) {
		JSONObject user = r.user();
		JSONObject car = r.store.find("vehicles", "objId", sent.optString("objId"));
		if (user == null || car == null || !car.optString("userId").equals(user.optString("userId"))) {
			return null;
		}
		return r.store.find("vehicleProperties", "objId", car.optString("objId"));
	}

	/** Keeps the sent values of the keys the stored group holds. */
	static void keep(JSONObject stored, JSONObject sent) throws Exception {
		for (Iterator<String> keys = stored.keys(); keys.hasNext();) {
			String key = keys.next();
			stored.put(key, sent.optString(key, stored.getString(key)));
		}
	}

	static String fuelType(Store store, String objId) {
		JSONObject file = store.find("vehicleProperties", "objId", objId);
		return file == null ? "" : file.optJSONObject("basicProperty").optString("fuelType");
	}

	/** A copy of the object without the given keys. */
	static JSONObject copy(JSONObject o, String... leave) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		for (String key : leave) {
			c.remove(key);
		}
		return c;
	}

	/** A parameter the app URL-encodes once more inside the JSON. */
	static String dec(Request r, String key) throws Exception {
		return URLDecoder.decode(r.param(key), "UTF-8");
	}

	static String per100(double fuel, double mile) {
		return mile == 0 ? "" : one(fuel / mile * 100);
	}

	static String one(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}
}
