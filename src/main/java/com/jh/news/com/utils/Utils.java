package com.jh.news.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;

import com.jh.news.start.activity.InitAcitivity;

/**
 * 屏幕与重新启动应用
 */
public class Utils {

	/** 默认屏幕 */
	public static Display getScreenWidthAndHeight(Activity activity) {
		// Callers read the width and height from the returned Display.
		return activity.getWindowManager().getDefaultDisplay();
	}

	/** 从启动页重新进入应用 */
	public static void startInitActivity(Context context) {
		Intent intent = new Intent(context, InitAcitivity.class);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
