package com.jh.common.appmanager;

import android.content.Context;

/**
 * 应用被停用和恢复使用的通知
 */
public interface IAppInvalid {
	void invalid(Context context);

	void revalid(Context context);
}
