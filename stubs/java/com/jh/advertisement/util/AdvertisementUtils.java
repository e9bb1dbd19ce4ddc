/*
 * Stand-in for the ads component (ads network, not rebuilt here): screen size and on-screen checks
 * that the ad views use; they measure the device for real.
 */
package com.jh.advertisement.util;

import android.content.Context;
import android.view.View;

/**
 * 广告工具：屏幕尺寸与视图是否在屏幕内
 */
public class AdvertisementUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 视图左上角是否落在屏幕内且不被底部栏遮住
	 */
	public static boolean isViewInScreen(View view, int bottomBarHeight) {
		if (view == null || !view.isShown()) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int screenWidth = getScreenWidth(view.getContext());
		int screenHeight = getScreenHeight(view.getContext());
		return location[0] >= 0 && location[0] < screenWidth && location[1] >= 0
				&& location[1] <= screenHeight - bottomBarHeight;
	}
}
