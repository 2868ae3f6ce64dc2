package com.example.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON helpers.
 */
public class UtilsJson {

	/**
	 * Turns an array of objects into one map per object, every key with its value as text
	 * (numbers as their text, JSON null as "null").
	 */
	public static List<HashMap<String, String>> convertJsonArray2List(JSONArray jsonArray) throws JSONException {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(convertJsonObject2Map(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	/** One object as a map, every key with its value as text. */
	static HashMap<String, String> convertJsonObject2Map(JSONObject jsonObject) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
			String key = it.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}
}
