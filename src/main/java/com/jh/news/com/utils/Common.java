package com.jh.news.com.utils;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class Common {

	/** 名为name的drawable资源id，没有时为0 */
	public static int getDrawableResId(Context context, String name) {
		// name has no file extension, for example "icon" for icon.png.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
