/*
 * The replacement server's in-memory data, seeded from every stubs/data/*.json file (each a JSON
 * object of named collections; a collection named in two files is joined). Writes stay in memory.
 */
package com.nordanor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

public class Store {
	private final JSONObject data;

	Store(JSONObject data) {
		this.data = data;
	}

	public static Store load(File dir) throws IOException, JSONException {
		JSONObject data = new JSONObject();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> keys = part.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = part.get(key);
				if (value instanceof JSONArray && data.optJSONArray(key) != null) {
					JSONArray rows = (JSONArray) value;
					for (int i = 0; i < rows.length(); i++) {
						data.getJSONArray(key).put(rows.get(i));
					}
				} else {
					data.put(key, value);
				}
			}
		}
		return new Store(data);
	}

	/** A named collection of rows, created empty when absent. */
	public synchronized JSONArray list(String name) {
		JSONArray rows = data.optJSONArray(name);
		if (rows == null) {
			rows = new JSONArray();
			try {
				data.put(name, rows);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	/** A named setting object (e.g. "app"), empty when absent. */
	public synchronized JSONObject object(String name) {
		JSONObject o = data.optJSONObject(name);
		return o == null ? new JSONObject() : o;
	}

	/** The first row of a collection whose key has the value (as text); null when none. */
	public synchronized JSONObject find(String name, String key, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		JSONArray rows = list(name);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a collection whose key has the value (as text). */
	public synchronized JSONArray where(String name, String key, String value) {
		JSONArray out = new JSONArray();
		JSONArray rows = list(name);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && row.optString(key).equals(value)) {
				out.put(row);
			}
		}
		return out;
	}

	/** Adds a row, giving it the next free numeric id under idKey. */
	public synchronized JSONObject insert(String name, String idKey, JSONObject row) throws JSONException {
		JSONArray rows = list(name);
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			try {
				max = Math.max(max, Long.parseLong(rows.getJSONObject(i).optString(idKey, "0")));
			} catch (NumberFormatException e) {
				// ids that are not numbers take no part in numbering
			}
		}
		row.put(idKey, String.valueOf(max + 1));
		rows.put(row);
		return row;
	}

	/** Removes the rows of a collection whose key has the value; returns how many went. */
	public synchronized int remove(String name, String key, String value) throws JSONException {
		JSONArray rows = list(name);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (!rows.getJSONObject(i).optString(key).equals(value)) {
				kept.put(rows.get(i));
			}
		}
		data.put(name, kept);
		return rows.length() - kept.length();
	}

	/** The account with this user name (ignoring case); null when none. */
	public synchronized JSONObject user(String userName) {
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u != null && u.optString("userName").equalsIgnoreCase(userName.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The account with this user name (ignoring case) and password; null when they don't match. */
	public synchronized JSONObject account(String userName, String password) {
		JSONObject u = user(userName);
		return u != null && u.optString("password").equals(password) ? u : null;
	}
}
