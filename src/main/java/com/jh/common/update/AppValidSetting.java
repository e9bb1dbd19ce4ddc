package com.jh.common.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用是否被停用
 */
public class AppValidSetting {
	private static final String INVALID = "invalid";
	private SharedPreferences preferences;

	public AppValidSetting(Context context) {
		preferences = context.getSharedPreferences("app_valid", Context.MODE_PRIVATE);
	}

	public void invalidApp() {
		preferences.edit().putBoolean(INVALID, true).commit();
	}

	public void revalidApp() {
		preferences.edit().putBoolean(INVALID, false).commit();
	}

	public boolean isInvalid() {
		// The app counts as valid when nothing has been saved.
		return preferences.getBoolean(INVALID, false);
	}
}
