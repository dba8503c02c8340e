package com.telvoria.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts flat JSON objects (string values) and arrays of them to maps and lists and back.
 */
public class JSONUtils {

	/**
	 * Returns null for empty or unreadable text.
	 */
	public static Map<String, String> stringToHashMap(String jsonString) {
		if (jsonString == null || jsonString.length() == 0) {
			return null;
		}
		try {
			return jsonObjectToMap(new JSONObject(jsonString));
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject mapToJsonObject(Map<String, String> map) {
		JSONObject object = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				try {
					object.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
				}
			}
		}
		return object;
	}

	/**
	 * Always returns a list the caller may change; empty or unreadable text gives an empty list.
	 */
	public static List<Map<String, String>> stringToList(String jsonString) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (jsonString == null || jsonString.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(jsonObjectToMap(object));
				}
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}

	/**
	 * Returns null for a null list.
	 */
	public static String listToString(List<Map<String, String>> list) {
		if (list == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(mapToJsonObject(map));
		}
		return array.toString();
	}

	private static Map<String, String> jsonObjectToMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.isNull(key) ? null : object.optString(key));
		}
		return map;
	}
}
