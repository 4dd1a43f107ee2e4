/*
 * One request to the replacement server: the decoded envelope (cmd, params, auth), the query and
 * the path, with the helpers every command uses to answer in the envelope the client reads.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Map;

public class Request {
	public final ReplacementServer server;
	public final Store store;
	public final String method;
	public final String path;
	public final Map<String, String> query;
	public final String body;
	public final String cmd;
	public final JSONObject params;
	public final JSONObject auth;

	Request(ReplacementServer server, String method, String path, Map<String, String> query, String body)
			throws Exception {
		this.server = server;
		this.store = server.store;
		this.method = method;
		this.path = path;
		this.query = query;
		this.body = body;
		JSONObject root = new JSONObject();
		String text = body.trim();
		String json = text.startsWith("{") ? text : URLDecoder.decode(text, "UTF-8");
		if (json.startsWith("{")) {
			root = new JSONObject(json);
		}
		String name = root.optString("cmd", query.get("q"));
		if (path.startsWith("/files/")) {
			name = "files";
		} else if (name == null || name.length() == 0) {
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		cmd = name;
		params = root.optJSONObject("params") != null ? root.optJSONObject("params") : new JSONObject();
		auth = root.optJSONObject("auth") != null ? root.optJSONObject("auth") : new JSONObject();
	}

	/** A parameter as text: "" when absent. */
	public String param(String key) {
		return params.optString(key, "");
	}

	/** A paging parameter: the given default when absent or not a number. */
	public int intParam(String key, int dflt) {
		try {
			return Integer.parseInt(params.optString(key, "").trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * The user the request is for: params.userId when it names one, else the account whose name
	 * (ignoring case) and password the auth block carries; null when neither does.
	 */
	public JSONObject user() {
		JSONObject user = store.find("users", "userId", param("userId"));
		if (user == null) {
			user = store.account(auth.optString("userName", ""), auth.optString("password", ""));
		}
		return user;
	}

	public static JSONObject ok(JSONObject detail) throws JSONException {
		JSONObject reply = new JSONObject().put("result", 0).put("resultNote", "");
		if (detail != null) {
			reply.put("detail", detail);
		}
		return reply;
	}

	public static JSONObject fail(int result, String note) {
		try {
			return new JSONObject().put("result", result).put("resultNote", note);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One page of rows: pageNo counts from the given first page, onePageNum rows a page. */
	public static JSONArray page(JSONArray rows, int pageNo, int firstPage, int onePageNum) throws JSONException {
		JSONArray out = new JSONArray();
		int from = Math.max(0, (pageNo - firstPage) * onePageNum);
		for (int i = from; i < rows.length() && i < from + onePageNum; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** The envelope of a paged list: detail holds the rows under the given key. */
	public static JSONObject paged(String key, JSONArray rows, int pageNo, int firstPage, int onePageNum)
			throws JSONException {
		JSONObject reply = ok(new JSONObject().put(key, page(rows, pageNo, firstPage, onePageNum)));
		int pages = (rows.length() + onePageNum - 1) / Math.max(1, onePageNum);
		return reply.put("totalRecordNum", rows.length()).put("pageNo", pageNo).put("pages", pages);
	}
}
