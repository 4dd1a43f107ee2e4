/*
 * Replacement-server commands of the register wizard and vehicle management: the city and store
 * pickers, register, member verification (SMS code, verifVIP against the dealers' sales records),
 * the vehicle catalogue (brands, products, displacements; the zt* and plain names), adding a
 * vehicle, binding and unbinding a device, the granted-vehicle list with its public and hidden
 * states, and the user's own 4S store.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

class RegisterCommands {
	/** The vehicle fields verifVIP and ztGetVehicleInfo hand out from a sales record (those it has). */
	static final String[] SALE = { "licensePlateNo", "idName", "brandName", "productName", "displacement",
			"vehicleColor", "transmissionType", "fuelType", "distanceRun", "ownerName", "ownerTelephone", "brandId",
			"productId", "vin" };
	private static final Random RANDOM = new Random();

	static void register(final ReplacementServer server) {
		server.on("corpCityList", r -> {
			JSONArray out = new JSONArray();
			JSONArray cities = cities(r.store);
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				if (hasStore(r.store, c.getString("cityId"), r.param("corpId"))) {
					out.put(new JSONObject().put("cityId", c.getString("cityId")).put("cityName", c.getString("cityName"))
							.put("provinceId", c.getString("provinceId")));
				}
			}
			return Request.ok(new JSONObject().put("cityList", out));
		});
		server.on("ztCityStore", r -> {
			JSONArray out = new JSONArray();
			JSONArray cities = cities(r.store);
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				JSONArray stores = r.store.where("stores", "cityId", c.getString("cityId"));
				if (stores.length() == 0 || r.param("cityId").length() > 0 && !r.param("cityId").equals(c.getString("cityId"))) {
					continue;
				}
				JSONArray list = new JSONArray();
				for (int j = 0; j < stores.length(); j++) {
					JSONObject s = stores.getJSONObject(j);
					list.put(new JSONObject().put("storeId", s.getString("storeId")).put("storeName", s.getString("storeName"))
							.putOpt("salePhone", s.opt("salePhone")).putOpt("servicePhone", s.opt("servicePhone"))
							.putOpt("rescuePhone", s.opt("rescuePhone")));
				}
				out.put(new JSONObject().put("cityId", c.getString("cityId")).put("cityName", c.getString("cityName"))
						.put("storeList", list));
			}
			return Request.ok(new JSONObject().put("cityList", out));
		});
		server.on("register", r -> {
			if (r.param("userName").trim().length() == 0 || r.param("password").length() == 0) {
				return Request.fail(1, "用户名和密码不能为空");
			}
			if (r.store.user(r.param("userName")) != null) {
				return Request.fail(2, "用户名已存在");
			}
			JSONObject city = find(cities(r.store), "cityId", r.param("cityId"));
			JSONObject user = new JSONObject().put("userName", r.param("userName").trim()).put("password", r.param("password"))
					.put("email", "").put("mobilephone", r.param("mobile")).put("realName", "")
					.put("provinceId", r.param("provinceId")).put("provinceName", city == null ? "" : city.getString("provinceName"))
					.put("cityId", r.param("cityId")).put("cityName", city == null ? "" : city.getString("cityName"))
					.put("storeId", r.param("operatorDeptId")).put("isMember", "0").put("isBindDevice", "0")
					.put("defaultPrivObjId", "").put("todayFirstSign", "0");
			r.store.insert("users", "userId", user);
			return Request.ok(new JSONObject().put("userId", user.getString("userId")));
		});
		server.on("getVerifCode", r -> {
			JSONObject sale = sale(r);
			if (sale == null) {
				return Request.fail(3, "该经销商没有此vin码的车辆");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			r.store.remove("verifCodes", "vin", sale.getString("vin"));
			r.store.list("verifCodes").put(new JSONObject().put("vin", sale.getString("vin")).put("code", code));
			r.store.list("sentSms").put(new JSONObject().put("mobile", sale.getString("ownerTelephone"))
					.put("content", "您的会员认证验证码是 " + code));
			return Request.ok(new JSONObject());
		});
		server.on("verifVIP", r -> {
			JSONObject sale = sale(r);
			JSONObject code = sale == null ? null : r.store.find("verifCodes", "vin", sale.getString("vin"));
			JSONObject user = r.user();
			if (user == null) {
				return Request.fail(2, "用户不存在");
			}
			if (code == null || !code.getString("code").equals(r.param("token").trim())) {
				return Request.fail(4, "验证码错误");
			}
			r.store.remove("verifCodes", "vin", sale.getString("vin"));
			user.put("isMember", "1").put("vin", sale.getString("vin"));
			return Request.ok(saleDetail(sale)).put("resultNote", "Success");
		});
		server.on("ztGetVehicleInfo", r -> {
			JSONObject user = r.user();
			JSONObject sale = user == null ? null : r.store.find("sales", "vin", user.optString("vin"));
			return sale == null ? Request.fail(5, "没有认证的车辆信息") : Request.ok(saleDetail(sale));
		});
		ReplacementServer.Command brands = r -> {
			return Request.ok(new JSONObject().put("brandList", r.store.list("brands")));
		};
		server.on("ztVehicleBrandInfo", brands);
		server.on("vehicleBrandInfo", brands);
		ReplacementServer.Command products = r -> {
			JSONArray rows = r.store.where("products", "brandId", r.param("brandId")), out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject p = new JSONObject(rows.getJSONObject(i).toString());
				out.put(p.put("imageUrl", r.server.address() + "/files/" + p.optString("image")));
			}
			return Request.ok(new JSONObject().put("productList", out));
		};
		server.on("ztVehicleProductInfo", products);
		server.on("vehicleProductInfo", products);
		server.on("vehicleDisplacementList", r -> Request.ok(new JSONObject().put("vehicleDisplacement",
				r.store.where("displacements", "productId", r.param("productId")))));
		server.on("ztAddVehicle", r -> {
			JSONObject user = r.user();
			JSONObject brand = r.store.find("brands", "id", r.param("brandId"));
			JSONObject product = r.store.find("products", "id", r.param("productId"));
			if (user == null) {
				return Request.fail(2, "用户不存在");
			}
			if (brand == null || product == null || !product.getString("brandId").equals(brand.getString("id"))) {
				return Request.fail(6, "品牌或车型不存在");
			}
			JSONObject car = new JSONObject().put("userId", user.getString("userId")).put("lpno", r.param("lpno"))
					.put("idName", r.param("idName")).put("brandId", brand.getString("id")).put("brandName", brand.getString("name"))
					.put("productId", product.getString("id")).put("productName", product.getString("name"))
					.put("displacement", r.param("displacement")).put("transmissionType", r.param("transmissionType"))
					.put("fuelType", r.param("fuelType")).put("color", r.param("color")).put("vin", r.param("vin"))
					.put("currentMile", r.param("dashboardMileage")).put("engineNumber", "").put("ownerName", r.param("ownerName"))
					.put("ownerTelephone", r.param("ownerTelephone")).put("storeId", r.param("authstoreId")).put("deviceId", "");
			r.store.insert("vehicles", "objId", car);
			user.put("defaultPrivObjId", car.getString("objId"));
			return Request.ok(new JSONObject().put("objId", car.getString("objId")));
		});
		server.on("initVehicleServiceDef", r -> {
			JSONObject car = r.store.find("vehicles", "objId", r.param("vehicleId"));
			if (car == null) {
				return Request.fail(7, "车辆不存在");
			}
			car.put("operatorCorpId", r.param("operatorCorpId")).put("storeId", r.param("operatorDeptId"));
			return Request.ok(new JSONObject());
		});
		server.on("bindDeviceVehicle", r -> {
			JSONObject device = r.store.find("devices", "deviceId", r.param("deviceId").trim());
			JSONObject car = r.store.find("vehicles", "objId", r.param("objId"));
			JSONObject user = r.user();
			if (device == null || device.optString("objId").length() > 0) {
				return Request.fail(8, "设备码无效或已被绑定");
			}
			if (car == null || user == null || !car.getString("userId").equals(user.getString("userId"))) {
				return Request.fail(7, "车辆不存在");
			}
			device.put("objId", car.getString("objId"));
			car.put("deviceId", device.getString("deviceId"));
			user.put("isBindDevice", "1").put("defaultPrivObjId", car.getString("objId"));
			return Request.ok(new JSONObject());
		});
		server.on("unBindDeviceVehicle", r -> {
			JSONObject car = own(r, "objId");
			if (car == null || car.optString("deviceId").length() == 0) {
				return Request.fail(9, "车辆没有绑定设备");
			}
			r.store.find("devices", "deviceId", car.getString("deviceId")).put("objId", "");
			car.put("deviceId", "").put("ispublic", "0").put("canCarpool", "0").put("invisibleStatus", "0");
			r.user().put("isBindDevice", "0");
			return Request.ok(new JSONObject());
		});
		server.on("myGrantedVehicleList", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return Request.fail(2, "用户不存在");
			}
			JSONArray cars = r.store.where("vehicles", "userId", user.getString("userId")), rows = new JSONArray();
			for (int i = 0; i < cars.length(); i++) {
				JSONObject c = cars.getJSONObject(i);
				JSONObject row = new JSONObject().put("objId", c.getString("objId")).put("idName", c.optString("idName"))
						.put("lpno", c.optString("lpno")).put("vehiclePhone", c.optString("vehiclePhone"))
						.put("isbind", c.optString("deviceId").length() > 0 ? 1 : 0).put("canCarpool", c.optInt("canCarpool"))
						.put("ispublic", c.optInt("ispublic")).put("invisibleStatus", c.optInt("invisibleStatus"))
						.put("serviceTypeDesc", c.optString("serviceTypeDesc"));
				if (c.getString("objId").equals(user.optString("defaultPrivObjId"))) {
					JSONArray first = new JSONArray().put(row);
					for (int j = 0; j < rows.length(); j++) {
						first.put(rows.get(j));
					}
					rows = first;
				} else {
					rows.put(row);
				}
			}
			return Request.paged("vehicleList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
		server.on("transformVehiclePublicState", r -> {
			JSONObject car = own(r, "vehicleId");
			if (car == null) {
				return Request.fail(7, "车辆不存在");
			}
			car.put("ispublic", r.param("shareState")).put("canCarpool", r.param("canCarpool"))
					.put("serviceTypeDesc", r.param("serviceTypeDesc")).put("vehiclePhone", r.param("vehiclePhone"));
			return Request.ok(new JSONObject());
		});
		server.on("transformVehicleInvisibleState", r -> {
			JSONObject car = own(r, "vehicleId");
			if (car == null) {
				return Request.fail(7, "车辆不存在");
			}
			car.put("invisibleStatus", r.param("invisibleState"));
			return Request.ok(new JSONObject());
		});
		server.on("updateUserOwnStore", r -> {
			JSONObject user = r.user();
			JSONObject shop = r.store.find("stores", "storeId", r.param("storeId"));
			if (user == null || shop == null) {
				return Request.fail(4, user == null ? "用户不存在" : "门店不存在");
			}
			user.put("storeId", shop.getString("storeId"));
			JSONObject detail = new JSONObject();
			for (String key : new String[] { "storeIntro", "storePicUrl", "storelng", "storelat" }) {
				detail.put(key, shop.optString(key));
			}
			return Request.ok(detail);
		});
	}

	/** Every city of the provinces collection, each with its provinceId and provinceName. */
	private static JSONArray cities(Store store) throws Exception {
		JSONArray provinces = store.list("provinces"), out = new JSONArray();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.getJSONObject(i);
			for (int j = 0; j < p.getJSONArray("cities").length(); j++) {
				out.put(new JSONObject(p.getJSONArray("cities").getJSONObject(j).toString())
						.put("provinceId", p.getString("provinceId")).put("provinceName", p.getString("provinceName")));
			}
		}
		return out;
	}

	private static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/** Whether the city has a store of the corporation. */
	private static boolean hasStore(Store store, String cityId, String corpId) {
		JSONArray stores = store.where("stores", "cityId", cityId);
		for (int i = 0; i < stores.length(); i++) {
			if (stores.optJSONObject(i).optString("corpId").equals(corpId)) {
				return true;
			}
		}
		return false;
	}

	/** The dealer's sales record of the request's vin at its storeId; null when that store sold no such car. */
	private static JSONObject sale(Request r) throws Exception {
		JSONObject sale = r.store.find("sales", "vin", r.param("vin").trim().toUpperCase());
		return sale != null && sale.getString("storeId").equals(r.param("storeId")) ? sale : null;
	}

	private static JSONObject saleDetail(JSONObject sale) throws Exception {
		JSONObject d = new JSONObject();
		for (String key : SALE) {
			if (sale.has(key)) {
				d.put(key, sale.optString(key));
			}
		}
		return d;
	}

	/** The vehicle named by the parameter, when it belongs to the request's user (auth). */
	private static JSONObject own(Request r, String key) {
		JSONObject car = r.store.find("vehicles", "objId", r.param(key));
		JSONObject user = r.user();
		return car != null && user != null && car.optString("userId").equals(user.optString("userId")) ? car : null;
	}
}
