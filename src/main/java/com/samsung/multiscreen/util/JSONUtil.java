package com.samsung.multiscreen.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text/org.json values and plain Maps, Lists, Strings and numbers.
 */
public class JSONUtil {
	private JSONUtil() {
	}

	/**
	 * A Map is returned as it is, JSON text or a JSONObject is converted; anything else gives null.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toJSONObjectMap(Object data) {
		if (data instanceof Map) {
			return (Map<String, Object>) data;
		}
		try {
			if (data instanceof JSONObject) {
				return toMap((JSONObject) data);
			}
			if (data instanceof String) {
				return toMap(new JSONObject((String) data));
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	public static String toJSONString(Map<String, Object> map) {
		if (map == null) {
			return null;
		}
		return toJSONObject(map).toString();
	}

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJSON(object.get(key)));
		}
		return map;
	}

	/**
	 * JSONObject to Map, JSONArray to List, JSON null to null, other values as they are.
	 */
	public static Object fromJSON(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJSON(array.get(i)));
			}
			return list;
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public static JSONObject toJSONObject(Map<String, ?> map) {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			try {
				object.put(entry.getKey(), toJSON(entry.getValue()));
			} catch (JSONException e) {
				// a non-finite number: leave the key out
			}
		}
		return object;
	}

	/**
	 * Map to JSONObject, Collection or array to JSONArray, null to JSON null, others as they are.
	 */
	@SuppressWarnings("unchecked")
	public static Object toJSON(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			return toJSONObject((Map<String, ?>) value);
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<Object>) value) {
				array.put(toJSON(item));
			}
			return array;
		}
		if (value instanceof Object[]) {
			JSONArray array = new JSONArray();
			for (Object item : (Object[]) value) {
				array.put(toJSON(item));
			}
			return array;
		}
		return value;
	}
}
