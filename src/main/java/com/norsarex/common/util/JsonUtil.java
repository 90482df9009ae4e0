/*
 * Turns any object into JSON through one Gson instance, created once and shared.
 */
package com.norsarex.common.util;

import com.google.gson.Gson;

/**
 * JSON工具类
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * 将对象转为JSON字符串，值为null的字段不输出
	 */
	public static String serialize(Object obj) {
		return GSON.toJson(obj);
	}
}
