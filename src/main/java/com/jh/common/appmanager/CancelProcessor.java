package com.jh.common.appmanager;

import android.app.Activity;
import android.content.Intent;

/**
 * 退出处理：cancel以退出标记重新打开本Activity，清除其上的界面，process收到该标记时关闭Activity
 */
public class CancelProcessor {
	private static final String EXIT = "com.jh.common.appmanager.exit";
	private Activity activity;

	public CancelProcessor(Activity activity) {
		this.activity = activity;
	}

	public boolean process(Intent intent) {
		if (intent != null && intent.getBooleanExtra(EXIT, false)) {
			activity.finish();
			return true;
		}
		return false;
	}

	public void cancel() {
		Intent intent = new Intent(activity, activity.getClass());
		// CLEAR_TOP closes the activities above. SINGLE_TOP hands the intent to the running
		// instance, whose process call then finishes it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXIT, true);
		activity.startActivity(intent);
	}
}
