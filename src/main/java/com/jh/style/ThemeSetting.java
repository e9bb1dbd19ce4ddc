package com.jh.style;

import android.app.Activity;

/**
 * 在onCreate之前设置应用的主题
 */
public class ThemeSetting {

	public static void setTheme(Activity activity) {
		int theme = activity.getApplicationInfo().theme;
		// 0 means the manifest sets no application theme; the current one stays.
		if (theme != 0) {
			activity.setTheme(theme);
		}
	}
}
