package com.jh.contact.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.contact.R;
import com.jh.contact.domain.AdvertiseMessageDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有界面接收的广告消息以状态栏通知提示，点击打开marketMainActivity的消息页；记住通知过的消息
 */
public class NotificationUtilAdviews {
	/**
	 * Must be set before ads arrive. While it is null, ads are only recorded and no notification
	 * is shown.
	 */
	public static Class marketMainActivity;
	/**
	 * One fixed id means each new ad replaces the previous status bar entry, and a single cancel
	 * removes it.
	 */
	private static final int NOTIFY_ID = 0x4600;
	private static NotificationUtilAdviews instance;
	private final List<AdvertiseMessageDto> notified = new ArrayList<AdvertiseMessageDto>();
	private int icon = R.drawable.icon;
	private Context context;

	public static synchronized NotificationUtilAdviews getInstance() {
		if (instance == null) {
			instance = new NotificationUtilAdviews();
		}
		return instance;
	}

	public void setNotificationIcon(int icon) {
		this.icon = icon;
	}

	public synchronized void notifyAdvertise(Context context, AdvertiseMessageDto dto) {
		this.context = context.getApplicationContext();
		// Recorded even when no notification can be shown, so isNotificationChatMsg still reports
		// it.
		notified.add(dto);
		if (marketMainActivity != null) {
			Intent intent = new Intent(context, marketMainActivity);
			intent.putExtra("isMessage", true);
			// Uses the first content item, so dto content must be non-empty.
			NotifyManager.getManager().notifyMessageToActivity(dto.getUserName(), icon, dto.getUserName(),
					dto.getContent().get(0).getText(), intent, NOTIFY_ID, NOTIFY_ID, null);
		}
	}

	public synchronized boolean isNotificationChatMsg() {
		return !notified.isEmpty();
	}

	public synchronized List<AdvertiseMessageDto> getNotificationChatMsgList() {
		// Returns a copy, so callers can iterate it without the lock.
		return new ArrayList<AdvertiseMessageDto>(notified);
	}

	public synchronized void cancelNotification() {
		notified.clear();
		// The context is null until the first notifyAdvertise call; before that there is nothing
		// to cancel.
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}
}
