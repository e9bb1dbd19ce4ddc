package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.jh.exception.JHException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson的封装，解析失败时抛出JHException
 */
public class GsonUtil {
	/**
	 * Group 1 is the milliseconds, possibly negative; the zone offset is matched but not used,
	 * since the milliseconds already count from the UTC epoch.
	 */
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	/**
	 * One shared instance; Gson instances are thread-safe.
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new WcfDateAdapter()).create();

	/** 日期按WCF格式"/Date(ms+0800)/"收发的Gson */
	public static Gson getGson() {
		return gson;
	}

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> c) {
		try {
			// A null or empty string gives null, not an exception.
			return gson.fromJson(json, c);
		} catch (JsonParseException e) {
			// Callers handle JHException instead of Gson's exception types.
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
		// Builds the List of c type at run time, since a generic class literal can't be written;
		// the cast only satisfies the compiler.
		return parseList(json, (TypeToken<List<T>>) TypeToken.getParameterized(List.class, c));
	}

	/**
	 * WCF的JSON日期："/Date(1400000000000+0800)/"；也接受毫秒数
	 */
	private static class WcfDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json == null || json.isJsonNull()) {
				return null;
			}
			String text = json.getAsString();
			Matcher matcher = WCF_DATE.matcher(text);
			// find, not matches, so text around the /Date(...)/ part is tolerated.
			if (matcher.find()) {
				return new Date(Long.parseLong(matcher.group(1)));
			}
			try {
				// Anything else, including an empty string, becomes a JsonParseException, which
				// the parse methods turn into JHException.
				return new Date(Long.parseLong(text.trim()));
			} catch (NumberFormatException e) {
				throw new JsonParseException("not a date: " + text);
			}
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// Always writes +0800; the milliseconds stay UTC-based, e.g. epoch 0 gives
			// "/Date(0+0800)/".
			return new JsonPrimitive("/Date(" + src.getTime() + "+0800)/");
		}
	}
}
