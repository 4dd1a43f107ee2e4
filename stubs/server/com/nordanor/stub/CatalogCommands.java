/*
 * Replacement-server commands of the car catalogue, second-hand, sell, rent, test drive, calculator
 * and vehicle search screens (and the outside car-picture album's two GETs, album.aspx): every reply
 * is read from the store (stubs/data/catalog.json; brands and series are RegisterCommands', provinces
 * HomeCommands', car positions MapCommands' carStates) or computed from the request; consignments
 * (with their photo, served under /files/) and test-drive bookings are kept.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

class CatalogCommands {
	static final String[] SECONDHAND_LIST = { "vehicleId", "vehicleStyle", "age", "distanceRun", "fuelType",
			"displacement", "licenseDate", "price", "marketPrice", "picUrl", "publishDate", "producingArea",
			"transmissionType", "driveType", "color", "innerColor" };
	static final String[] SECONDHAND_INFO = { "picUrl", "licenseDate", "publishDate", "endDate", "price", "startPrice",
			"vehicleId", "vehicleConfig", "vin", "marketPrice", "producingDate", "producingArea", "insuranceEndDate",
			"age", "vehicleType", "engineNum", "distanceRun", "displacement", "transmissionType", "driveType", "color",
			"innerColor" };
	static final String[] RENT_LIST = { "vehicleId", "picUrl", "vehicleStyle", "price", "color", "displacement" };
	static final String[] RENT_INFO = { "picUrl", "color", "displacement", "transmissionType", "producingArea",
			"preauthPrice", "overTimePrice", "overMileagePrice", "driveType", "configure" };

	static void register(final ReplacementServer server) {
		server.on("getSecondhandVehicleList", r -> {
			JSONArray all = r.store.list("secondhandVehicles"), rows = new JSONArray();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject car = all.getJSONObject(i);
				if ((r.param("brandName").isEmpty() || r.param("brandName").equals(car.optString("brandName")))
						&& within(r.param("ageRange"), car.optString("age"))
						&& within(r.param("priceRange"), car.optString("price"))) {
					hits.add(car);
				}
			}
			hits.sort((a, b) -> b.optString("publishDate").compareTo(a.optString("publishDate")));
			for (JSONObject car : hits) {
				rows.put(pick(car, SECONDHAND_LIST));
			}
			return Request.paged("resultList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
		server.on("getSecondhandVehicleInfo", r -> {
			JSONObject car = r.store.find("secondhandVehicles", "vehicleId", r.param("vehicleId"));
			return car == null ? Request.fail(1, "该车辆已下架") : Request.ok(pick(car, SECONDHAND_INFO));
		});
		server.on("ztSaleSecondhandVehicle", r -> {
			for (String key : new String[] { "userName", "mobile", "brandName", "productName", "distanceRun", "age",
					"price", "fileContent" }) {
				if (r.param(key).trim().isEmpty()) {
					return Request.fail(2, "请填写完整的车辆信息");
				}
			}
			byte[] photo = Base64.getMimeDecoder().decode(URLDecoder.decode(r.param("fileContent"), "UTF-8"));
			if (photo.length < 3 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) {
				return Request.fail(3, "照片格式不正确");
			}
			JSONObject car = new JSONObject();
			for (String key : SECONDHAND_INFO) {
				car.put(key, "");
			}
			for (String key : new String[] { "userName", "mobile", "brandName", "productName", "distanceRun", "age",
					"hasAccident", "price" }) {
				car.put(key, r.param(key).trim());
			}
			JSONObject user = r.user();
			car.put("userId", user == null ? "" : user.getString("userId"))
					.put("vehicleStyle", r.param("brandName") + " " + r.param("productName"))
					.put("publishDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			r.store.insert("secondhandVehicles", "vehicleId", car);
			String path = "/files/secondhand/" + car.getString("vehicleId") + ".jpg";
			car.put("picUrl", "{server}" + path);
			r.store.list("files").put(new JSONObject().put("path", path).put("base64", Base64.getEncoder().encodeToString(photo)));
			return Request.ok(null);
		});
		server.on("paidInFull", r -> {
			double[] fees = fees(r);
			if (fees == null) {
				return Request.fail(1, "请填写正确的购车价格");
			}
			return Request.ok(feeDetail(fees).put("allCost", money(fees[0] + fees[1] + fees[2] + fees[3] + fees[4])));
		});
		server.on("paidInLoan", r -> {
			double[] fees = fees(r);
			int down = r.intParam("downPayment", 0), years = r.intParam("loanPeriod", 0);
			double rate;
			try {
				rate = Double.parseDouble(r.param("annualRate").trim()) / 100 / 12;
			} catch (NumberFormatException e) {
				rate = -1;
			}
			if (fees == null || down < 1 || down > 9 || years < 1 || years > 5 || rate < 0 || rate > 0.1) {
				return Request.fail(1, fees == null ? "请填写正确的购车价格" : "请填写正确的贷款条件");
			}
			double loan = Math.round(fees[0] * (10 - down) / 10), first = fees[0] - loan + fees[1] + fees[2] + fees[3] + fees[4];
			int months = years * 12;
			double monthly = rate == 0 ? loan / months : loan * rate * Math.pow(1 + rate, months) / (Math.pow(1 + rate, months) - 1);
			double decInterest = loan * rate * (months + 1) / 2;
			JSONObject equal = new JSONObject().put("loanCost", money(loan)).put("loanMonths", months)
					.put("costPerMonth", money(monthly)).put("allInterest", money(monthly * months - loan))
					.put("loanAndInterest", money(monthly * months));
			JSONObject decrease = new JSONObject().put("loanCost", money(loan)).put("loanMonths", months)
					.put("firstMonthCost", money(loan / months + loan * rate)).put("decCostPerMonth", money(loan / months * rate))
					.put("allInterest", money(decInterest)).put("loanAndInterest", money(loan + decInterest));
			return Request.ok(feeDetail(fees).put("equaAllCost", money(first + monthly * months)).put("firstCost", money(first))
					.put("equalInstalment", equal).put("decreaseInstalment", decrease));
		});
		server.on("ztVehicleStyleInfo", r -> {
			List<JSONObject> styles = list(r.store.where("styles", "productId", r.param("productId")));
			styles.sort((a, b) -> b.optString("styleYear").compareTo(a.optString("styleYear")));
			return Request.ok(new JSONObject().put("styleList", rows(new JSONArray(styles), "styleYear", "styleId",
					"styleName", "recommondPrice", "priceRange")));
		});
		server.on("vehicleStyleDetail", r -> {
			JSONObject style = r.store.find("styles", "styleId", r.param("styleId"));
			if (style == null) {
				return Request.fail(1, "没有该车型的参数");
			}
			return Request.ok(style.getJSONObject("detail"));
		});
		server.on("album.aspx", r -> {
			JSONArray groups = r.store.where("albums", "serialid", r.query.getOrDefault("serialid", "")), out = new JSONArray();
			String groupId = r.query.get("groupid");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				if (groupId == null) {
					out.put(new JSONObject().put("id", g.getString("groupid")).put("name", g.getString("name")));
				} else if (groupId.equals(g.getString("groupid"))) {
					for (int j = 0; j < g.getJSONArray("images").length(); j++) {
						out.put(new JSONObject().put("url", g.getJSONArray("images").getString(j)));
					}
				}
			}
			return new JSONObject().put(groupId == null ? "serialgroup" : "serialimage", out);
		});
		server.on("getBrandStoreList", r -> {
			JSONArray links = r.store.where("brandStores", "brandId", r.param("brandId")), stores = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				stores.put(r.store.find("stores", "storeId", links.getJSONObject(i).getString("storeId")));
			}
			return Request.ok(new JSONObject().put("resultList", rows(stores, "storeId", "storeName", "salePhone")));
		});
		server.on("getStorePhones13", r -> {
			JSONObject store = r.store.find("stores", "storeId", r.param("storeId"));
			return store == null ? Request.fail(4, "门店不存在")
					: Request.ok(new JSONObject().put("driverPhone", store.optString("driverPhone", "")));
		});
		server.on("driveBooking", r -> {
			String name = URLDecoder.decode(r.param("name"), "UTF-8").trim(), mobile = URLDecoder.decode(r.param("mobile"), "UTF-8").trim();
			Date time;
			try {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.param("driveTime"));
			} catch (java.text.ParseException e) {
				time = null;
			}
			if (r.store.find("stores", "storeId", r.param("storeId")) == null || name.isEmpty() || mobile.isEmpty()) {
				return Request.fail(2, "预约信息不完整");
			}
			if (time == null || !time.after(new Date())) {
				return Request.fail(3, "预约时间应大于当前时间");
			}
			r.store.list("driveBookings").put(new JSONObject().put("storeId", r.param("storeId")).put("userId", r.param("userId"))
					.put("name", name).put("mobile", mobile).put("productName", r.param("productName")).put("driveTime", r.param("driveTime")));
			return Request.ok(null);
		});
		server.on("getRentVehicleList", r -> {
			JSONObject store = r.store.find("stores", "storeId", r.param("storeId"));
			JSONObject reply = Request.paged("resultList", rows(r.store.where("rentVehicles", "storeId", r.param("storeId")), RENT_LIST),
					r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 20));
			reply.getJSONObject("detail").put("rentVecManager", store == null ? "" : store.optString("rentPhone", ""));
			return reply;
		});
		server.on("getRentVehicleInfo", r -> {
			JSONObject car = r.store.find("rentVehicles", "vehicleId", r.param("vehicleId"));
			return car == null ? Request.fail(1, "该车辆已租出")
					: Request.ok(pick(car, RENT_INFO).put("rentPrice", car.getString("price")));
		});
		server.on("searchVehicle", r -> {
			JSONObject me = r.user();
			JSONArray all = r.store.list("vehicles"), rows = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject car = all.getJSONObject(i), owner = r.store.find("users", "userId", car.optString("userId"));
				JSONObject state = r.store.find("carStates", "objId", car.getString("objId"));
				state = state == null ? car : state;
				boolean mine = me != null && me.getString("userId").equals(car.optString("userId"));
				String cityId = car.optString("cityId", owner == null ? "" : owner.optString("cityId"));
				if ((mine || !"0".equals(car.optString("ispublic"))) && matches(r, car, cityId, city(r.store, cityId))) {
					JSONObject shop = r.store.find("stores", "storeId", car.optString("storeId"));
					rows.put(pick(car, "objId", "idName", "productName", "lpno", "ispublic").put("objType", "1")
							.put("corpName", shop == null ? "" : shop.optString("corpName")).put("isOwner", mine ? 1 : 0)
							.put("curUser", owner == null ? "" : owner.optString("realName")).put("serviceTypeDesc", car.optString("serviceTypeDesc", state.optString("serviceTypeDesc")))
							.put("color", state.optString("color", car.optString("color"))).put("picture", car.optString("picture", state.optString("picture")))
							.put("onlineStatus", state.optInt("onlineStatus", 1)).put("longitude", state.optDouble("longitude", 0))
							.put("latitude", state.optDouble("latitude", 0)).put("direction", state.optInt("direction", 0))
							.put("speed", state.optDouble("speed", 0)).put("hasExtStatus", state.optString("hasExtStatus", "")));
				}
			}
			return Request.paged("objList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
	}

	/** The city with this id (its cityName, and the provinceId of the province that holds it); null when none. */
	private static JSONObject city(Store store, String cityId) throws Exception {
		JSONArray provinces = store.list("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).optJSONArray("cities");
			for (int j = 0; cities != null && j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("cityId").equals(cityId)) {
					return new JSONObject(cities.getJSONObject(j).toString()).put("provinceId", provinces.getJSONObject(i).getString("provinceId"));
				}
			}
		}
		return null;
	}

	/** Whether the request's one search key (cityName, lpno, idName, provinceId or cityId) matches the car. */
	private static boolean matches(Request r, JSONObject car, String cityId, JSONObject city) throws Exception {
		if (r.params.has("cityName")) {
			return city != null && city.getString("cityName").equals(r.param("cityName"));
		} else if (r.params.has("cityId")) {
			return cityId.equals(r.param("cityId"));
		} else if (r.params.has("provinceId")) {
			return city != null && city.getString("provinceId").equals(r.param("provinceId"));
		}
		String key = r.params.has("lpno") ? "lpno" : "idName";
		return !r.param(key).trim().isEmpty() && car.optString(key).toUpperCase().contains(r.param(key).trim().toUpperCase());
	}

	/** Whether a number lies in a range "low-high" (high excluded; either end may be empty); "" holds all. */
	private static boolean within(String range, String value) {
		if (range.isEmpty()) {
			return true;
		}
		try {
			double v = Double.parseDouble(value);
			String[] ends = (range + " ").split("-");
			return (ends[0].trim().isEmpty() || v >= Double.parseDouble(ends[0].trim()))
					&& (ends.length < 2 || ends[1].trim().isEmpty() || v < Double.parseDouble(ends[1].trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** price, purchase tax, plate fee, compulsory and commercial insurance; null when the price is no number. */
	private static double[] fees(Request r) {
		double price;
		try {
			price = Double.parseDouble(r.param("price").trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (price <= 0) {
			return null;
		}
		boolean small = r.intParam("seatNum", 5) < 6;
		return new double[] { price, Math.round(price / 1.17 * 0.1), 500, small ? 950 : 1100,
				Math.round(459 + price * 0.01088) + (small ? 932 : 1020) };
	}

	private static JSONObject feeDetail(double[] fees) throws Exception {
		return new JSONObject().put("purchaseTax", money(fees[1])).put("lpnoFee", money(fees[2]))
				.put("compulInsurance", money(fees[3])).put("commerInsurance", money(fees[4]));
	}

	private static String money(double yuan) {
		return String.valueOf(Math.round(yuan));
	}

	/** The given keys of a row, as text ("" when absent). */
	private static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.optString(key, ""));
		}
		return out;
	}

	private static JSONArray rows(JSONArray rows, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			out.put(pick(rows.getJSONObject(i), keys));
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray rows) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i));
		}
		return out;
	}
}
