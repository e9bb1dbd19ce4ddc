package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 状态栏通知，点击后打开intent指定的界面
 */
public class NotifyManager {
	private static final NotifyManager manager = new NotifyManager();
	private Context context;

	public static NotifyManager getManager() {
		return manager;
	}

	public void init(Context context) {
		// init must run before notifyMessageToActivity, otherwise context is null.
		this.context = context.getApplicationContext();
	}

	public void notifyMessageToActivity(String ticker, int icon, String title, String text, Intent intent, int requestCode,
			int notifyId, Bundle extras) {
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Needed because the activity is started from a notification, outside any activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With FLAG_UPDATE_CURRENT, the same requestCode and a matching intent reuse the
		// PendingIntent with the new extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setTicker(ticker).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).setAutoCancel(true).build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later call with the same notifyId replaces this notification.
		notificationManager.notify(notifyId, notification);
	}
}
