package com.jh.news.v4.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析地址中的查询参数
 */
public class UrlResolution {

	/**
	 * "?"后面的参数名和值；没有参数时为空表
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		String query = url.substring(start + 1);
		// Anything after '#' is dropped.
		int fragment = query.indexOf('#');
		if (fragment >= 0) {
			query = query.substring(0, fragment);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int equal = pair.indexOf('=');
			if (equal < 0) {
				map.put(pair, "");
			} else {
				// Splits at the first '=', so "a=b=c" gives a → "b=c". Values are not URL-decoded,
				// and a repeated key keeps its last value.
				map.put(pair.substring(0, equal), pair.substring(equal + 1));
			}
		}
		return map;
	}
}
