/*
 * Replacement-server commands of the home screen, its hubs, settings and complaint: firstPageData
 * and its parts (getWeatherAndWashIndex, getVehicleRest, ztGetLastVehicleExam, getCredits), the
 * banner (cmsHomePage4zt), rescue reports (ztRescueSave), complaints (userComplaint), sent SMS
 * (ztSendSMS), the user's password, mobile and resident city (changePassword, ztModUser) and the
 * province and city pickers (provinceList, cityList).
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeCommands {
	static void register(final ReplacementServer server) {
		server.on("firstPageData", r -> {
			JSONObject d = new JSONObject();
			JSONObject w = weather(r.store, r.param("cityName"));
			if (w != null) {
				d.put("getWeatherAndWashIndex", w).put("getVehicleRest", rest(r.store, w));
			}
			JSONObject exam = exam(r.store, r.param("objId"));
			if (exam != null) {
				d.put("ztGetLastVehicleExam", exam);
			}
			JSONObject credits = credits(r.store, r.param("userId"));
			if (credits != null) {
				d.put("getCredits", credits);
			}
			return Request.ok(d);
		});
		server.on("getWeatherAndWashIndex", r -> {
			JSONObject w = weather(r.store, r.param("cityName"));
			return w == null ? Request.fail(1, "暂无该城市的天气") : Request.ok(w);
		});
		server.on("getVehicleRest", r -> {
			JSONObject w = weather(r.store, r.param("cityName"));
			return w == null ? Request.fail(1, "暂无该城市的限行信息") : Request.ok(rest(r.store, w));
		});
		server.on("ztGetLastVehicleExam", r -> {
			JSONObject exam = exam(r.store, r.param("objId"));
			return exam == null ? Request.fail(1, "暂无体检记录") : Request.ok(exam);
		});
		server.on("getCredits", r -> {
			JSONObject credits = credits(r.store, r.param("userId"));
			return credits == null ? Request.fail(1, "非会员用户没有积分") : Request.ok(credits);
		});
		server.on("cmsHomePage4zt", r -> {
			JSONArray rows = new JSONArray();
			JSONArray all = r.store.where("homePages", "storeId", r.param("storeId"));
			for (int i = 0; i < all.length() && rows.length() < r.intParam("onePageNum", 6); i++) {
				JSONObject p = all.getJSONObject(i);
				if (p.getString("newsState").equals(r.param("newsState"))) {
					rows.put(new JSONObject().put("newsId", p.getString("newsId")).put("newsState", p.getString("newsState"))
							.put("title", p.getString("title")).put("publishTime", p.getString("publishTime"))
							.put("endTime", p.getString("endTime"))
							.put("imgUrl", r.server.address() + "/files/" + p.getString("img")));
				}
			}
			return Request.ok(new JSONObject().put("homePages", rows));
		});
		server.on("ztRescueSave", r -> {
			JSONObject car = r.store.find("vehicles", "vin", r.param("vin"));
			if (r.store.find("users", "userId", r.param("userId")) == null || car == null
					|| !car.getString("userId").equals(r.param("userId"))) {
				return Request.fail(1, "车辆信息不符");
			}
			r.store.insert("rescues", "relationId", new JSONObject().put("userId", r.param("userId"))
					.put("objId", car.getString("objId")).put("vin", r.param("vin")).put("storeId", r.param("storeId"))
					.put("eventTime", r.param("eventTime")));
			return Request.ok(null);
		});
		server.on("userComplaint", r -> {
			if (r.store.find("users", "userId", r.param("userId")) == null
					|| r.store.find("stores", "storeId", r.param("storeId")) == null) {
				return Request.fail(1, "用户或门店不存在");
			}
			if (r.param("complaintDesc").trim().length() == 0) {
				return Request.fail(2, "投诉内容为空");
			}
			JSONObject row = new JSONObject();
			for (String key : new String[] { "userId", "storeId", "type", "complaintTarget", "catalog", "complaintDesc" }) {
				row.put(key, r.param(key));
			}
			r.store.insert("complaints", "complaintId", row);
			return Request.ok(null);
		});
		server.on("ztSendSMS", r -> {
			if (r.param("phone").trim().length() == 0) {
				return Request.fail(1, "号码为空");
			}
			JSONObject user = r.store.find("users", "userId", r.param("userId"));
			String who = user == null ? r.param("userName") : user.getString("userName") + " " + user.optString("mobilephone");
			String type = r.param("type");
			String text = ("1".equals(type) ? "预约维保：" : "3".equals(type) ? "救援请求：" : "4".equals(type) ? "投诉提醒："
					: "6".equals(type) ? "礼品兑换：" : "客户提醒：") + who + " " + r.param("mobilePhone") + " " + r.param("productId");
			r.store.list("sentSms").put(new JSONObject().put("mobile", r.param("phone")).put("content", text.trim())
					.put("type", type).put("userId", r.param("userId")));
			return Request.ok(null);
		});
		server.on("changePassword", r -> {
			JSONObject user = r.store.account(r.param("userName"), r.param("oldPassword"));
			if (user == null) {
				return Request.fail(1, "原密码错误");
			}
			user.put("password", r.param("newPassword"));
			return Request.ok(null);
		});
		server.on("ztModUser", r -> {
			JSONObject user = r.store.user(r.param("userName"));
			if (user == null) {
				return Request.fail(1, "用户不存在");
			}
			if (r.params.has("mobile")) {
				if (!r.param("mobile").matches("\\d{11}")) {
					return Request.fail(2, "手机号码格式不正确");
				}
				user.put("mobilephone", r.param("mobile"));
			}
			if (r.params.has("cityId")) {
				JSONObject prov = r.store.find("provinces", "provinceId", r.param("provinceId"));
				JSONObject city = prov == null ? null : find(prov.getJSONArray("cities"), "cityId", r.param("cityId"));
				if (city == null) {
					return Request.fail(3, "省份或城市不存在");
				}
				user.put("provinceId", prov.getString("provinceId")).put("provinceName", prov.getString("provinceName"))
						.put("cityId", city.getString("cityId")).put("cityName", city.getString("cityName"));
			}
			return Request.ok(null);
		});
		server.on("provinceList", r -> {
			JSONArray rows = new JSONArray();
			JSONArray all = r.store.list("provinces");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				rows.put(new JSONObject().put("provinceId", p.getString("provinceId")).put("provinceName", p.getString("provinceName")));
			}
			return Request.ok(new JSONObject().put("provinceList", rows));
		});
		server.on("cityList", r -> {
			JSONArray rows = new JSONArray();
			JSONArray all = r.store.list("provinces");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (r.param("provinceId").length() == 0 || p.getString("provinceId").equals(r.param("provinceId"))) {
					JSONArray cities = p.getJSONArray("cities");
					for (int j = 0; j < cities.length(); j++) {
						rows.put(new JSONObject().put("cityId", cities.getJSONObject(j).getString("cityId"))
								.put("cityName", cities.getJSONObject(j).getString("cityName")));
					}
				}
			}
			return Request.ok(new JSONObject().put("cityList", rows));
		});
	}

	/** The weather row of a city named with or without its trailing 市; null when unknown. */
	static JSONObject weather(Store store, String cityName) throws Exception {
		String name = cityName.trim().endsWith("市") ? cityName.trim().substring(0, cityName.trim().length() - 1) : cityName.trim();
		JSONObject w = store.find("weather", "cityName", name);
		return w == null ? null : new JSONObject().put("city", w.getString("cityName")).put("temp", w.getString("temp"))
				.put("washIndex", w.getString("washIndex")).put("img", w.getString("img"));
	}

	static JSONObject rest(Store store, JSONObject weather) throws Exception {
		return new JSONObject().put("restLicense", store.find("weather", "cityName", weather.getString("city")).getString("restLicense"));
	}

	/** The newest exam of a car; null when it has none. */
	static JSONObject exam(Store store, String objId) throws Exception {
		JSONArray exams = store.where("vehicleExams", "objId", objId);
		JSONObject last = null;
		for (int i = 0; i < exams.length(); i++) {
			if (last == null || exams.getJSONObject(i).getString("examTime").compareTo(last.getString("examTime")) > 0) {
				last = exams.getJSONObject(i);
			}
		}
		return last == null ? null : new JSONObject(last.toString());
	}

	/** A member's credits and coin; null for an unknown user or one who is not a member. */
	static JSONObject credits(Store store, String userId) throws Exception {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null || !"1".equals(user.optString("isMember"))) {
			return null;
		}
		JSONObject c = store.find("credits", "userId", userId);
		return new JSONObject().put("credits", c == null ? "0" : c.getString("credits")).put("coin", c == null ? "0" : c.getString("coin"));
	}

	static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}
