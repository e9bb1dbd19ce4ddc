package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jh.exception.JHException;

import java.util.List;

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

	public static <T> T parseList(String json, TypeToken<T> type) {
		try {
			return gson.fromJson(json, type.getType());
		} catch (JsonParseException e) {
			throw new JHException(e);
		}
	}

	public static <T> List<T> parseList(String json, Class<T> c) {
		return parseList(json, (TypeToken<List<T>>) TypeToken.getParameterized(List.class, c));
	}
}
