package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.persistence.file.PreferencesWrapper;

import java.util.Calendar;

/**
 * 消息接收设置：推送消息、意见反馈消息是否接收，以及一天中允许通知的时段（整点，默认全天）
 */
public class MesReceiveControlPre extends PreferencesWrapper {
	private static final String NAME = "mes_receive_control";
	private static final String PUSH_ENABLE = "push_message_enable";
	private static final String FEEDBACK_ENABLE = "feedback_message_enable";
	private static final String START_HOUR = "notification_start_hour";
	private static final String END_HOUR = "notification_end_hour";

	private MesReceiveControlPre(Context context) {
		super(NAME, context);
	}

	/** 每次按传入的Context打开同一个设置文件 */
	public static MesReceiveControlPre getInstance(Context context) {
		// A new wrapper on each call; all of them read and write the same file.
		return new MesReceiveControlPre(context);
	}

	public boolean isPushMessageEnable() {
		return getBoolean(PUSH_ENABLE, true);
	}

	public void setPushMessageEnable(boolean enable) {
		saveBoolean(PUSH_ENABLE, enable);
	}

	public boolean isFeedbackMessageEnable() {
		return getBoolean(FEEDBACK_ENABLE, true);
	}

	public void setFeedbackMessageEnable(boolean enable) {
		saveBoolean(FEEDBACK_ENABLE, enable);
	}

	/**
	 * 允许通知的时段[startHour, endHour)，0到24点；开始晚于结束时跨午夜
	 */
	public void setNotificationTime(int startHour, int endHour) {
		saveInt(START_HOUR, startHour);
		saveInt(END_HOUR, endHour);
	}

	public int getNotificationStartHour() {
		return getInt(START_HOUR, 0);
	}

	public int getNotificationEndHour() {
		// The defaults 0 and 24 mean all day, since HOUR_OF_DAY is always 0 to 23.
		return getInt(END_HOUR, 24);
	}

	/**
	 * 现在是否在允许通知的时段内
	 */
	public boolean isInNotificationTime() {
		int start = getNotificationStartHour();
		int end = getNotificationEndHour();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// If start equals end, the window is empty.
		if (start <= end) {
			return hour >= start && hour < end;
		}
		// Wraps past midnight: with start 22 and end 7, hours 23 and 3 are allowed and 12 is not.
		return hour >= start || hour < end;
	}
}
