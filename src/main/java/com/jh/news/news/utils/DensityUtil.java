package com.jh.news.news.utils;

import android.content.Context;

/**
 * dip与像素换算，同com.jh.util.DensityUtil
 */
public class DensityUtil {

	/**
	 * Delegates unchanged; for example, 12 dp at density 2.0 is about 24 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		return com.jh.util.DensityUtil.dip2px(context, dpValue);
	}
}
