package com.jh.contact.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/** 相邻两条消息相隔超过这个时间才显示时间 */
	private static final long CHAT_DATE_GAP = 5 * 60 * 1000;

	/**
	 * A new formatter on each call means no formatter instance is shared between threads. Returns
	 * null for a null date.
	 */
	public static String SimpleDateFormat(String pattern, Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date SimpleDateFormatToDate(String pattern, String text) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * 聊天时间标签：与上一条相隔不到5分钟时为空；当天显示"HH:mm"，其它日期显示"MM-dd HH:mm"
	 */
	public static String getChatMsgDate(Date previous, Date current) {
		// The gap is 5 * 60 * 1000 = 300000 ms. With previous at 10:00, a message at 10:04 gets ""
		// and one at 10:06 gets a label. A null previous always gets a label, and a current time
		// earlier than previous gets "".
		if (current == null || previous != null && current.getTime() - previous.getTime() < CHAT_DATE_GAP) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(current);
		// Year and day of year are both compared, in the default time zone, so the same date last
		// year is not treated as today.
		boolean today = now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
		return SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", current);
	}
}
