/*
 * Replacement-server commands of news, gifts, maintenance booking and the mall: cmsList4zt,
 * cmsInfo4zt (collection "news"; the home banners' newsIds name its rows), getGiftList,
 * exchangeGift (the user's credits in collection "credits" go down), repairBooking (kept),
 * getGoodsCategoryList, getGoodsList, getGoodsInfo. Stored picture names are handed out as
 * addresses on this server (/files/...).
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class ShopCommands {
	static final String[] NEWS_KEYS = { "newsId", "storeId", "storeName", "title", "isBigImg", "imgUrl", "publishTime",
			"categoryId", "moduleId", "isBanner", "msgId" };
	static final List<String> BOOKING_TYPES = Arrays.asList("0101", "0102", "0104", "0105", "0107");

	static void register(final ReplacementServer server) {
		server.on("cmsList4zt", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject n : match(r, "news", "newsType", "storeId", "brandId")) {
				JSONObject item = copy(n, NEWS_KEYS);
				rows.put(item.put("imgUrl", pic(r, item.getString("imgUrl"))));
			}
			return Request.paged("historyList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
		server.on("cmsInfo4zt", r -> {
			JSONObject n = r.store.find("news", "newsId", r.param("newsId"));
			if (n == null) {
				return Request.fail(1, "资讯不存在");
			}
			JSONArray content = new JSONArray();
			JSONArray blocks = n.getJSONArray("newsContent");
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject b = new JSONObject(blocks.getJSONObject(i).toString());
				if ("img".equals(b.getString("contentType"))) {
					b.put("contentString", pic(r, b.getString("contentString")));
				}
				content.put(b);
			}
			return Request.ok(copy(n, "title", "publishTime", "storeName").put("newsContent", content));
		});
		server.on("getGiftList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject g : match(r, "gifts", "storeId")) {
				JSONObject item = copy(g, "giftId", "giftName", "picUrl", "needScore", "giftNum");
				rows.put(item.put("picUrl", pic(r, item.getString("picUrl"))));
			}
			return Request.paged("resultList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 10));
		});
		server.on("exchangeGift", r -> {
			JSONObject account = r.store.find("credits", "userId", r.param("userId"));
			JSONObject gift = r.store.find("gifts", "giftId", r.param("giftId"));
			int num = r.intParam("giftNum", 1);
			if (account == null || gift == null || num < 1) {
				return Request.fail(1, "礼品或积分账户不存在");
			}
			int need = gift.getInt("needScore") * num, credits = account.getInt("credits");
			if (gift.getInt("giftNum") < num) {
				return Request.fail(2, "礼品库存不足");
			}
			if (credits < need) {
				return Request.fail(3, "积分不足，您当前积分为" + credits);
			}
			synchronized (r.store) {
				account.put("credits", String.valueOf(credits - need));
				gift.put("giftNum", String.valueOf(gift.getInt("giftNum") - num));
				r.store.insert("giftOrders", "orderId", new JSONObject().put("userId", account.getString("userId"))
						.put("giftId", gift.getString("giftId")).put("giftNum", num).put("storeId", r.param("storeId")));
			}
			return Request.ok(null);
		});
		server.on("repairBooking", r -> {
			if (r.store.find("stores", "storeId", r.param("storeId")) == null || !BOOKING_TYPES.contains(r.param("type"))) {
				return Request.fail(1, "门店或预约类型不正确");
			}
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.param("time"));
			if (!time.after(new Date())) {
				return Request.fail(2, "预约时间应大于当前时间");
			}
			JSONObject row = new JSONObject();
			for (String key : new String[] { "vin", "userName", "mobile", "storeId", "time", "type", "note" }) {
				row.put(key, r.param(key));
			}
			r.store.insert("repairBookings", "bookingId", row);
			return Request.ok(new JSONObject().put("bookingId", row.getString("bookingId")));
		});
		server.on("getGoodsCategoryList", r -> Request.ok(new JSONObject().put("resultList",
				new JSONArray(r.store.list("goodsCategories").toString()))));
		server.on("getGoodsList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject g : match(r, "goods", "storeId", "brandId", "categoryId")) {
				if (g.getString("goodsName").contains(r.param("keyword"))) {
					JSONObject item = copy(g, "goodsId", "goodsName", "price", "picUrl");
					rows.put(item.put("picUrl", pic(r, item.getString("picUrl"))));
				}
			}
			return Request.paged("resultList", rows, r.intParam("pageNo", 0), 0, r.intParam("onePageNum", 20));
		});
		server.on("getGoodsInfo", r -> {
			JSONObject g = r.store.find("goods", "goodsId", r.param("goodsId"));
			if (g == null) {
				return Request.fail(1, "商品不存在");
			}
			JSONObject d = copy(g, "goodsId", "storeId", "brandId", "goodsName", "picUrl", "picUrl2", "picUrl3", "price",
					"needScore", "goodsDesc", "goodsNum", "endDate");
			for (String key : new String[] { "picUrl", "picUrl2", "picUrl3" }) {
				d.put(key, pic(r, d.getString(key)));
			}
			return Request.ok(d);
		});
	}

	/** The rows of a collection that agree with each named parameter the request gives (an empty one matches all). */
	static List<JSONObject> match(Request r, String collection, String... keys) {
		ArrayList<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray rows = r.store.list(collection);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			boolean ok = row != null;
			for (String key : keys) {
				ok = ok && (r.param(key).length() == 0 || r.param(key).equals(row.optString(key)));
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	/** The named fields of a row, as text ("" when absent). */
	static JSONObject copy(JSONObject row, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.optString(key, ""));
		}
		return out;
	}

	/** A stored picture name as an address on this server; "" stays "". */
	static String pic(Request r, String name) {
		return name.length() == 0 || name.startsWith("http") ? name : r.server.address() + "/files/" + name;
	}
}
