package com.jh.news.start.preferences;

import android.content.Context;

/**
 * 首次使用引导进行到的阶段，保存在设置中（默认0）
 */
public class LoadingHelper {
	private static final String PREFERENCES = "loading_helper";
	private static final String STAGE = "stage";

	public static int getUserPreferences(Context context) {
		// Returns 0 until a stage has been saved.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(STAGE, 0);
	}

	public static void setUserPreferences(Context context, int stage) {
		// commit() writes synchronously, so the stage is stored when this returns.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(STAGE, stage).commit();
	}
}
