package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 当前时间，format为null时格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String GetCreenDate(String format) {
		return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format).format(new Date());
	}
}
