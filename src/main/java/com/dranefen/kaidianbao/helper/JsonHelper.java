/*
 * Every reader is built on getString. The number readers parse its text, and the two list builders
 * turn arrays of objects into a Category list and a BrowseCount map. A null JSONObject or
 * JSONArray reads as empty.
 */
package com.dranefen.kaidianbao.helper;

import com.dranefen.kaidianbao.model.BrowseCount;
import com.dranefen.kaidianbao.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宽容的 JSON 读取：缺少的键或 JSON null 给默认值，数字与数字字符串都可读，不抛异常。
 */
public class JsonHelper {

	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def) {
		// optString turns a number into its text, so {"num":3} gives "3", which lets the number
		// readers accept numbers and strings alike. hasNonNull sends both a missing key and JSON
		// null to def.
		return hasNonNull(json, key) ? json.optString(key, def) : def;
	}

	public static int getStringAsInt(JSONObject json, String key, int def) {
		try {
			// Trimming lets " 12 " parse as 12. An empty string from a missing key, a decimal such
			// as "1.5", or a value beyond int range falls back to def.
			return Integer.parseInt(getString(json, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getStringAsLong(JSONObject json, String key) {
		try {
			// Same rules as getStringAsInt, with a fixed default of 0.
			return Long.parseLong(getString(json, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean hasNonNull(JSONObject json, String key) {
		return json != null && !json.isNull(key);
	}

	/**
	 * 分类列表，元素为 {"goodsTypecode","goodsTypeName","num"}；非对象元素被跳过。
	 */
	public static ArrayList<Category> getArrayList(JSONArray array) {
		ArrayList<Category> list = new ArrayList<Category>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				list.add(new Category(getString(json, "goodsTypeName"), getString(json, "goodsTypecode"),
						getStringAsInt(json, "num", 0)));
			}
		}
		return list;
	}

	/**
	 * 浏览次数，按 goodsid 索引；元素为 {"goodsid","count","tcount"}。
	 */
	public static Map<String, BrowseCount> getBrowseCountMap(JSONArray array) {
		Map<String, BrowseCount> map = new HashMap<String, BrowseCount>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				BrowseCount count = new BrowseCount();
				count.goodsid = getString(json, "goodsid");
				count.count = getString(json, "count", "0");
				count.tcount = getString(json, "tcount", "0");
				// A repeated goodsid keeps the last element, and elements without a goodsid all
				// share the key "".
				map.put(count.goodsid, count);
			}
		}
		return map;
	}
}
