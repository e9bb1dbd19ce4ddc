package com.jh.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 手机屏幕尺寸
 */
public class CellphonePropertiesUtils {

	public static class Screen {
		public int widthPixels;
		public int heightPixels;
	}

	/**
	 * Uses the current display metrics, so width and height follow the orientation.
	 */
	public static Screen getScreenPix(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.widthPixels = metrics.widthPixels;
		screen.heightPixels = metrics.heightPixels;
		return screen;
	}
}
