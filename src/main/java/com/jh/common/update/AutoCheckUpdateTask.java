package com.jh.common.update;

import android.content.Context;

import com.jh.common.app.application.JHApplication;

/**
 * 后台检查新版本
 */
public class AutoCheckUpdateTask extends ClickUpdateTask {

	public AutoCheckUpdateTask(Context context) {
		super(context);
	}

	/**
	 * Only Normal and ForceUpdate count. Returns false when no info was stored.
	 */
	public boolean hasUpdate() {
		return getUpdateinfo() != null && (getUpdateinfo().getUpdateStatus() == JHApplication.Normal
				|| getUpdateinfo().getUpdateStatus() == JHApplication.ForceUpdate);
	}
}
