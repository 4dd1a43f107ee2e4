/*
 * Replacement-server commands of the vehicle's health (area 7): maintenance status and history,
 * repair history, the real-time check page, exam events, trouble codes (current and history), the
 * renewal estimate, and the outside violation-query site (GET city, GET version, POST peccancy),
 * which is reached by the path's last segment.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class HealthCommands {
	static final String[] EXAM_GROUPS = { "power", "chassis", "body", "genericNetwork", "hisTroubleCode", "other" };
	/** Rows a page of trouble codes holds (the app sends no page size). */
	static final int TROUBLE_PAGE = 10;

	static void register(final ReplacementServer server) {
		server.on("indVecMStatusList", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("objId"));
			if (car == null || !car.optString("userId").equals(r.param("userId"))) {
				return Request.fail(21, "车辆不存在");
			}
			JSONObject rule = r.store.object("maintainRule");
			JSONArray list = new JSONArray();
			List<JSONObject> done = newestFirst(r.store.where("maintainHistory", "objId", r.param("objId")), "maintainDate");
			if (!done.isEmpty()) {
				JSONObject last = done.get(0);
				Calendar due = Calendar.getInstance();
				due.setTime(day().parse(last.getString("maintainDate")));
				due.add(Calendar.DAY_OF_MONTH, rule.getInt("days"));
				long daysLeft = Math.floorDiv(due.getTimeInMillis() - day().parse(day().format(new java.util.Date())).getTime(), 86400000L);
				long milesLeft = last.getLong("maintainMiles") + rule.getLong("miles") - car.optLong("currentMile");
				list.put(new JSONObject().put("maintainDaysLeft", String.valueOf(daysLeft))
						.put("maintainMilesLeft", String.valueOf(milesLeft)).put("vendorName", vendor(last)));
			}
			return Request.ok(new JSONObject().put("vehicleList", list).put("currentMiles", car.optString("currentMile", "0")));
		});
		server.on("indMaintainHisList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject m : newestFirst(r.store.where("maintainHistory", "objId", r.param("objId")), "maintainDate")) {
				rows.put(pick(m, "otherVendorName", "vendorName", "lpno", "maintainDate", "maintainMiles"));
			}
			return Request.paged("vmHisList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
		server.on("repairHistory", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject m : newestFirst(r.store.where("repairs", "vin", r.param("vin")), "repairTime")) {
				if (m.optString("storeId").equals(r.param("storeId"))) {
					rows.put(pick(m, "repairTime", "operator", "price", "desc"));
				}
			}
			JSONObject reply = Request.paged("historyList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
			if (reply.getJSONObject("detail").getJSONArray("historyList").length() == 0) {
				return Request.fail(11, rows.length() == 0 ? "暂无维保记录" : "没有更多维保记录").put("detail", reply.get("detail"));
			}
			return reply;
		});
		server.on("realTimeDetectHtml", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("vehicleId"));
			if (car == null) {
				return Request.fail(25, "车辆不存在");
			}
			StringBuilder html = new StringBuilder("<html><body><h3>").append(car.optString("lpno")).append(" 实时车况</h3><table>");
			JSONArray items = r.store.where("realTimeItems", "objId", r.param("vehicleId"));
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				html.append("<tr><td>").append(item.getString("item")).append("</td><td>").append(item.getString("value"))
						.append("</td><td>").append(item.getString("state")).append("</td></tr>");
			}
			return Request.ok(new JSONObject().put("webPage", html.append("</table></body></html>").toString()));
		});
		server.on("getVehicleExamEvent", r -> {
			if (r.store.find("vehicles", "objId", r.param("vehicleId")) == null) {
				return Request.fail(26, "车辆不存在");
			}
			JSONObject detail = new JSONObject();
			for (String group : EXAM_GROUPS) {
				detail.put(group, new JSONArray());
			}
			JSONArray events = r.store.where("examEvents", "objId", r.param("vehicleId"));
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				detail.getJSONArray(e.getString("group")).put(new JSONObject().put("penaltyDesc", e.getString("penaltyDesc")));
			}
			return Request.ok(detail);
		});
		server.on("vehicleTroubleCode", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("vehicleId"));
			JSONObject shop = car == null ? null : r.store.find("stores", "storeId", car.optString("storeId"));
			if (shop == null) {
				shop = new JSONObject();
			}
			JSONArray rows = new JSONArray();
			for (JSONObject t : troubles(r)) {
				if (t.getString("tcDisappearTime").length() == 0) {
					rows.put(pick(t, "tcCode", "tcMsg", "tcReportTime", "tcComment"));
				}
			}
			JSONObject reply = troublePage(rows, r.intParam("pageNo", 0), "当前车辆无故障码");
			reply.getJSONObject("detail").put("authStoreName", shop.optString("storeName", ""))
					.put("authStorePhone", shop.optString("servicePhone", "")).put("authStoreAddress", shop.optString("address", ""))
					.put("authStoreId", shop.optString("storeId", ""));
			return reply;
		});
		server.on("vehicleTroubleCodeHis", r -> {
			String begin = r.param("beginTime"), end = r.param("endTime"), code = r.param("tcCode");
			JSONArray rows = new JSONArray();
			for (JSONObject t : troubles(r)) {
				String at = t.getString("tcReportTime");
				if ((code.length() == 0 || code.equals(t.getString("tcCode"))) && at.compareTo(begin) >= 0
						&& (end.length() == 0 || at.compareTo(end) <= 0)) {
					rows.put(pick(t, "tcCode", "tcMsg", "tcReportTime", "tcComment", "tcDisappearTime"));
				}
			}
			return troublePage(rows, r.intParam("pageNo", 0), "没有历史故障码");
		});
		server.on("renewalCalculation", r -> {
			double price;
			int seats;
			Calendar start = Calendar.getInstance();
			try {
				price = Double.parseDouble(r.param("price"));
				seats = Integer.parseInt(r.param("seatNum"));
				SimpleDateFormat f = day();
				f.setLenient(false);
				start.setTime(f.parse(r.param("startDate")));
			} catch (Exception e) {
				return Request.fail(1, "购置价、起保日期或座位数不正确");
			}
			if (price <= 0 || seats <= 0) {
				return Request.fail(1, "购置价和座位数须大于0");
			}
			JSONArray rates = r.store.list("renewalRates"), items = new JSONArray();
			double total = 0;
			for (int i = 0; i < rates.length(); i++) {
				JSONObject rate = rates.getJSONObject(i);
				double cost = rate.getDouble(seats >= rate.optInt("bigSeats", Integer.MAX_VALUE) ? "bigBase" : "base")
						+ price * rate.getDouble("rate") + seats * rate.getDouble("seatFee");
				total += cost;
				items.put(new JSONObject().put("name", rate.getString("name")).put("cost", money(cost)));
			}
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.YEAR, 1);
			end.add(Calendar.DAY_OF_MONTH, -1);
			return Request.ok(new JSONObject().put("startDate", day().format(start.getTime()))
					.put("endDate", day().format(end.getTime())).put("itemList", items).put("totalCost", money(total)));
		});
		server.on("city", r -> r.store.object("pecc"));
		server.on("version", r -> new JSONObject().put("lastModify", r.store.object("pecc").getString("lastModify")));
		server.on("peccancy", r -> {
			java.util.Map<String, String> form = new java.util.HashMap<String, String>();
			for (String pair : r.body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), pair.substring(eq + 1).trim());
				}
			}
			String plate = form.getOrDefault("vehicle", "");
			JSONObject city = peccCity(r.store.object("pecc"), plate);
			if (city == null) {
				return new JSONObject().put("error", "暂不支持该城市");
			}
			JSONObject car = r.store.find("vehicles", "lpno", plate);
			if (car != null && !(digits(car.optString("engineNumber"), city.getInt("ein"), form.get("EIN"))
					&& digits(car.optString("vin"), city.getInt("vin"), form.get("VIN")))) {
				return new JSONObject().put("error", "发动机号或车架号不符");
			}
			JSONObject found = new JSONObject();
			JSONArray rows = car == null ? new JSONArray() : r.store.where("violations", "plate", plate);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject v = rows.getJSONObject(i);
				JSONObject item = pick(v, "when", "where", "why");
				if (v.has("WSH")) {
					item.put("WSH", v.getString("WSH"));
				}
				found.put(v.getString("id"), item);
			}
			return new JSONObject().put(plate, found);
		});
	}

	/** The city a plate belongs to: the one whose code is the longest start of the plate. */
	static JSONObject peccCity(JSONObject pecc, String plate) throws Exception {
		JSONObject best = null;
		JSONArray provinces = pecc.getJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject c = cities.getJSONObject(j);
				if (plate.startsWith(c.getString("code")) && (best == null || c.getString("code").length() > best.getString("code").length())) {
					best = c;
				}
			}
		}
		return best;
	}

	/** Whether the given number matches what the city asks for: -1 all of it, N the last N, 0 nothing. */
	static boolean digits(String real, int asked, String given) {
		given = given == null ? "" : given;
		if (asked == 0) {
			return true;
		}
		String want = asked < 0 || asked >= real.length() ? real : real.substring(real.length() - asked);
		return want.equalsIgnoreCase(given);
	}

	/** A page of trouble codes; result 11 with the note when the page is empty. */
	static JSONObject troublePage(JSONArray rows, int pageNo, String none) throws Exception {
		JSONObject reply = Request.paged("troubleCodeList", rows, pageNo, 0, TROUBLE_PAGE);
		if (reply.getJSONObject("detail").getJSONArray("troubleCodeList").length() == 0) {
			reply.put("result", 11).put("resultNote", none);
		}
		return reply;
	}

	static List<JSONObject> troubles(Request r) throws Exception {
		return newestFirst(r.store.where("troubleCodes", "objId", r.param("vehicleId")), "tcReportTime");
	}

	static List<JSONObject> newestFirst(JSONArray rows, String key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i));
		}
		Collections.sort(out, (a, b) -> b.optString(key).compareTo(a.optString(key)));
		return out;
	}

	static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.optString(key, ""));
		}
		return out;
	}

	static String vendor(JSONObject m) {
		return m.optString("otherVendorName").length() > 0 ? m.optString("otherVendorName") : m.optString("vendorName");
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static SimpleDateFormat day() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}
}
