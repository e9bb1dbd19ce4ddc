package com.jh.common.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jh.common.bean.UpdateReponse;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.test.R;

/**
 * 有新版本时的通知，点击后下载
 */
public class UpdateNotify {
	private static final UpdateNotify instance = new UpdateNotify();
	/**
	 * Fixed id, so a newer update notice replaces an older one.
	 */
	private static final int NOTIFY_ID = 11230;

	public static UpdateNotify getInstance() {
		return instance;
	}

	public void notifyUpdateMessage(Context context, UpdateReponse response) {
		String title = context.getString(R.string.new_version_found);
		// requestCode 0 with the same id means the pending intent is reused with the latest
		// download url.
		NotifyManager.getManager().notifyMessageToActivity(title, context.getApplicationInfo().icon, title,
				response.getNewVersion(), new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDownLoadUrl())), 0, NOTIFY_ID,
				null);
	}
}
