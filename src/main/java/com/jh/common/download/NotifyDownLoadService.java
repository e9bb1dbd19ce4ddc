package com.jh.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.jh.common.app.util.AppInstallUtil;

/**
 * 在状态栏显示进度的下载；下载完成后点击通知安装
 */
public class NotifyDownLoadService {
	private static int nextId = 0x4400;

	public void downNotifyTask(final Context context, String url, final String savePath, final DownloadListener listener,
			String notifyTitle) {
		final int id;
		synchronized (NotifyDownLoadService.class) {
			// Taken under the class lock so concurrent calls get distinct notification ids.
			id = nextId++;
		}
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress bar stays indeterminate until a positive total is known.
		final Notification.Builder builder = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(notifyTitle).setOngoing(true).setProgress(100, 0, true);
		manager.notify(id, builder.build());
		DownloadService.getInstance().executeDownloadTask(url, savePath, new DownloadListener() {
			private float allSize;

			@Override
			public void setDownAllSize(float size) {
				allSize = size;
				listener.setDownAllSize(size);
			}

			@Override
			public void setDownloadedSize(float size) {
				if (allSize > 0) {
					// Example: 512 of 2,048 bytes shows 25%.
					manager.notify(id, builder.setProgress(100, (int) (size * 100 / allSize), false).build());
				}
				listener.setDownloadedSize(size);
			}

			@Override
			public void success(String src, String saveLocation) {
				// The id doubles as the request code, so each notification keeps its own install
				// intent under FLAG_UPDATE_CURRENT.
				PendingIntent install = PendingIntent.getActivity(context, id, AppInstallUtil.getInstallIntent(saveLocation),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// No longer ongoing, so the user can dismiss it, and tapping it also cancels it.
				manager.notify(id, builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载完成，点击安装")
						.setContentIntent(install).setAutoCancel(true).build());
				listener.success(src, saveLocation);
			}

			@Override
			public void failed(String src, Exception e) {
				manager.notify(id, builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败").build());
				listener.failed(src, e);
			}
		});
	}
}
