/*
 * Replacement-server commands of the start and the account: init (version check), userSignin,
 * syncPushId, userPasswordReset, ztGetPhonesV1, msgList (each stored message handed out once), and
 * the /files/ paths: the update file that init's 511 reply names, else a kept file (store "files").
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

class AccountCommands {
	/** The phone numbers a store answers with (ztGetPhonesV1). */
	static final String[] PHONES = { "buySecondhandPhone", "driverPhone", "bookingMaintPhone", "complaintPhone",
			"exchangeGiftPhone", "shoppingPhone", "rescuePhone", "saleVehiclePhone", "rentPhone" };

	static void register(final ReplacementServer server) {
		server.on("init", r -> {
			JSONObject app = r.store.object("app");
			JSONObject detail = new JSONObject().put("sysConfig", app.getJSONObject("sysConfig"))
					.put("emailMsg", app.getString("emailMsg")).put("smsMsg", app.getString("smsMsg"))
					.put("ztOperatorCorpId", app.getString("ztOperatorCorpId"));
			JSONObject latest = app.getJSONObject("update");
			if (older(r.param("appVersion"), latest.getString("version"))) {
				detail.put("update", new JSONObject().put("isForce", latest.getInt("isForce"))
						.put("filePath", r.server.address() + "/files/" + latest.getString("file")));
				return Request.ok(detail).put("result", 511).put("resultNote", "发现新版本 " + latest.getString("version"));
			}
			return Request.ok(detail);
		});
		server.on("files", r -> {
			JSONObject latest = r.store.object("app").getJSONObject("update");
			JSONObject kept = r.store.find("files", "path", r.path);
			return r.path.equals("/files/" + latest.getString("file"))
					? ("package " + latest.getString("version")).getBytes(StandardCharsets.UTF_8)
					: kept == null ? null : java.util.Base64.getDecoder().decode(kept.getString("base64"));
		});
		server.on("userSignin", r -> {
			JSONObject user = r.store.account(r.param("userName"), r.param("password"));
			if (user == null) {
				return Request.fail(1, "用户名或密码错误");
			}
			return Request.ok(signinDetail(r.store, user));
		});
		server.on("syncPushId", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return Request.fail(2, "用户不存在");
			}
			r.store.remove("pushIds", "pushId", r.param("pushId"));
			r.store.list("pushIds").put(new JSONObject().put("pushId", r.param("pushId")).put("userId", user.getString("userId")));
			return Request.ok(null);
		});
		server.on("userPasswordReset", r -> {
			JSONObject user = r.store.user(r.param("userName"));
			if (user == null || !user.optString("mobilephone").equals(r.param("mobile").trim())) {
				return Request.fail(3, "用户名与绑定的手机号码不符");
			}
			String text = "您的密码是 " + user.getString("password");
			r.store.list("sentSms").put(new JSONObject().put("mobile", user.getString("mobilephone")).put("content", text));
			return Request.ok(new JSONObject().put("msg", "密码已通过短信发送到 " + user.getString("mobilephone")));
		});
		server.on("ztGetPhonesV1", r -> {
			JSONObject store = r.store.find("stores", "storeId", r.param("storeId"));
			if (store == null) {
				return Request.fail(4, "门店不存在");
			}
			JSONObject detail = new JSONObject();
			for (String key : PHONES) {
				detail.put(key, store.optString(key, ""));
			}
			return Request.ok(detail);
		});
		server.on("msgList", r -> {
			JSONObject push = r.store.find("pushIds", "pushId", r.query.get("pushId"));
			JSONArray out = new JSONArray();
			if (push != null) {
				JSONObject user = r.store.find("users", "userId", push.getString("userId"));
				JSONArray messages = r.store.where("messages", "userId", push.getString("userId"));
				for (int i = 0; i < messages.length(); i++) {
					JSONObject m = messages.getJSONObject(i);
					if (!m.optBoolean("delivered")) {
						m.put("delivered", true);
						JSONObject item = new JSONObject();
						for (Iterator<String> keys = m.keys(); keys.hasNext();) {
							String key = keys.next();
							if (!key.equals("delivered") && !key.equals("userId")) {
								item.put(key, m.get(key));
							}
						}
						out.put(item.put("username", user.getString("userName")));
					}
				}
			}
			return new JSONObject().put("result", "0").put("resultNote", "").put("msgList", out);
		});
	}

	/** The userSignin detail: every key on every login, all strings, from the user, its store and car. */
	static JSONObject signinDetail(Store store, JSONObject user) throws Exception {
		JSONObject shop = store.find("stores", "storeId", user.optString("storeId"));
		if (shop == null) {
			shop = new JSONObject();
		}
		JSONObject car = store.find("vehicles", "objId", user.optString("defaultPrivObjId"));
		if (car == null) {
			car = new JSONObject();
		}
		JSONObject d = new JSONObject();
		for (String key : new String[] { "userId", "userName", "email", "mobilephone", "provinceId", "provinceName",
				"cityId", "cityName", "isMember", "isBindDevice", "realName", "todayFirstSign", "defaultPrivObjId" }) {
			d.put(key, user.optString(key, ""));
		}
		d.put("operatorDeptId", shop.optString("storeId", "")).put("operatorDeptName", shop.optString("storeName", ""))
				.put("operatorCorpName", shop.optString("corpName", ""));
		d.put("privLpno", car.optString("lpno", "")).put("privIdName", car.optString("idName", ""));
		for (String key : new String[] { "brandId", "brandName", "productName", "currentMile", "vin", "engineNumber" }) {
			d.put(key, car.optString(key, ""));
		}
		d.put("vproductId", car.optString("productId", ""));
		for (String key : new String[] { "secondHandSalePhone", "rescuePhone", "storeIntro",
				"salePhone", "servicePhone", "storePicUrl", "storelng", "storelat" }) {
			d.put(key, shop.optString(key, ""));
		}
		d.put("eMallPhone", shop.optString("storeShoppingPhone", ""));
		return d;
	}

	/** Whether version a (dotted numbers) is older than b. */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
