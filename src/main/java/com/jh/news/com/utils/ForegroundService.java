package com.jh.news.com.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.news.R;

/**
 * 离开应用后把进程保持在前台（显示一条通知），回到应用时停止
 */
public class ForegroundService extends Service {
	/**
	 * One fixed id, so repeated starts replace the same notification.
	 */
	private static final int NOTIFY_ID = 11240;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText("正在后台运行")
				.build();
		startForeground(NOTIFY_ID, notification);
		// The system does not restart this service after killing its process.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// true also removes the notification.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
