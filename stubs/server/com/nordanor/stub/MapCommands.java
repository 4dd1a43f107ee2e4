/*
 * Replacement-server commands of the map screens: availableObjList (the user's cars: their own
 * bound vehicles plus the cars carStates shares with them, with the last position carStates holds),
 * serviceObjsRealTrack (a car's latest position: each poll moves it one point along the track its
 * carStates row holds) and getRelationBizDetail (the rescue job named by relationId: the rescued
 * car and, once one is sent, the rescue vehicle, moved the same way; a rescue ztRescueSave has just
 * saved has none yet).
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class MapCommands {
	static final String[] TEXTS = { "objType", "idName", "corpName", "ispublic", "invisibleStatus", "curUser",
			"curUserPhone", "productName", "color", "lpno", "picture", "serviceTypeDesc", "posMethod", "posTime" };
	static final String[] NUMBERS = { "isOwner", "isBind", "onlineStatus", "longitude", "latitude", "direction",
			"speed", "hasExtStatus" };

	static void register(final ReplacementServer server) {
		server.on("availableObjList", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return Request.fail(2, "用户不存在");
			}
			JSONArray cars = new JSONArray();
			JSONArray own = r.store.where("vehicles", "userId", user.getString("userId"));
			for (int i = 0; i < own.length(); i++) {
				JSONObject v = own.getJSONObject(i);
				JSONObject state = r.store.find("carStates", "objId", v.getString("objId"));
				cars.put(car(v, state == null ? new JSONObject().put("isOwner", 1) : state));
			}
			JSONArray shared = r.store.where("carStates", "userId", user.getString("userId"));
			for (int i = 0; i < shared.length(); i++) {
				cars.put(car(shared.getJSONObject(i), shared.getJSONObject(i)));
			}
			return Request.ok(new JSONObject().put("hasPrivate", cars.length() > 0 ? "1" : "0").put("private", cars));
		});
		server.on("serviceObjsRealTrack", r -> {
			JSONObject state = r.store.find("carStates", "objId", r.param("paraValue"));
			if (state == null) {
				return Request.fail(5, "该车辆没有位置信息");
			}
			move(state);
			JSONObject pos = new JSONObject().put("objId", state.getString("objId"))
					.put("latitude", state.getDouble("latitude")).put("longitude", state.getDouble("longitude"))
					.put("posTime", state.getString("posTime")).put("posSpeed", state.get("speed"))
					.put("posDirection", state.getInt("direction")).put("onlineStatus", state.getInt("onlineStatus"));
			return Request.ok(new JSONObject().put("objList", new JSONArray().put(pos)));
		});
		server.on("getRelationBizDetail", r -> {
			JSONObject user = r.user();
			JSONObject rescue = r.store.find("rescues", "relationId", r.param("relationId"));
			if (user == null || rescue == null || !rescue.getString("userId").equals(user.getString("userId"))) {
				return Request.fail(6, "没有该救援信息");
			}
			move(rescue);
			JSONObject rescueVehicle = new JSONObject().put("note", rescue.optString("note", ""));
			if (rescue.has("latitude")) {
				for (String key : new String[] { "lpno", "staffName", "mobile", "latitude", "longitude", "direction" }) {
					rescueVehicle.put(key, rescue.get(key));
				}
			}
			JSONObject car = r.store.find("carStates", "objId", rescue.getString("objId"));
			car = car == null ? new JSONObject() : car;
			JSONObject rescued = new JSONObject().put("latitude", car.optDouble("latitude", 0))
					.put("longitude", car.optDouble("longitude", 0));
			return Request.ok(new JSONObject().put("rescueVehicle", rescueVehicle).put("rescuedVehicle", rescued));
		});
	}

	/** One car of availableObjList: the texts of the vehicle row (else its state), the state's numbers. */
	static JSONObject car(JSONObject vehicle, JSONObject state) throws Exception {
		JSONObject car = new JSONObject().put("objId", vehicle.getString("objId"));
		for (String key : TEXTS) {
			car.put(key, vehicle.optString(key, state.optString(key, "")));
		}
		for (String key : NUMBERS) {
			car.put(key, state.has(key) ? state.get(key) : key.equals("onlineStatus") ? -1 : 0);
		}
		return car;
	}

	/** Moves a row to the next point of its track [lng, lat, heading, speed]; it stays on the last one. */
	static void move(JSONObject row) throws Exception {
		JSONArray track = row.optJSONArray("track");
		int at = row.optInt("trackAt", 0);
		if (track != null && at < track.length()) {
			JSONArray p = track.getJSONArray(at);
			row.put("longitude", p.getDouble(0)).put("latitude", p.getDouble(1)).put("direction", p.getInt(2))
					.put("speed", p.getInt(3)).put("trackAt", at + 1)
					.put("posTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}
}
