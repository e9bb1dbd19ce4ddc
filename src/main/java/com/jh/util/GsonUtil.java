package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jh.exception.JHException;

/**
 * Gson的封装，解析失败时抛出JHException
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> c) {
		try {
			return gson.fromJson(json, c);
		} catch (JsonParseException e) {
			throw new JHException(e);
		}
	}
}
