package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 当前时间，format为null时格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String GetCreenDate(String format) {
		return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format).format(new Date());
	}

	/**
	 * 相对现在的时间文字：一分钟内"刚刚"，一小时内"N分钟前"，一天内"N小时前"，昨天"昨天 HH:mm"，
	 * 今年内"MM-dd HH:mm"，更早"yyyy-MM-dd"；date为null时为空串
	 */
	public static String setCommentReplyTime(Date date) {
		if (date == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		// A date in the future gives a negative diff, which also falls under one minute and shows
		// as "刚刚".
		long diff = now - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Under 24 hours always shows hours, even across midnight. For example, 90 minutes gives
		// 1小时前 by integer division. "昨天" can only apply once diff is at least 24 hours.
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar today = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = Calendar.getInstance();
		// Comparing YEAR together with DAY_OF_YEAR handles Jan 1, when yesterday is Dec 31 of the
		// previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
