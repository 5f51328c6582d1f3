/*
 * Parses with one shared default Gson and builds a new pretty-printing Gson on each indented
 * toJson call.
 */
package com.dranefen.kaidianbao.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 封装：JSON 键即 Java 字段名；解析失败返回 null。
 */
public class JSONUtils {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			// Malformed JSON and other runtime errors from Gson become null, the same result as
			// JSON that parses to null.
			return null;
		}
	}

	/**
	 * For generic targets such as lists, where a Class would lose the element type.
	 */
	public static <T> T fromJson(String json, TypeToken<T> type) {
		try {
			return gson.fromJson(json, type.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 序列化所有字段；prettyPrinting 为 true 时带缩进换行。
	 */
	public static String toJson(Object object, boolean prettyPrinting) {
		return (prettyPrinting ? new GsonBuilder().setPrettyPrinting().create() : gson).toJson(object);
	}
}
