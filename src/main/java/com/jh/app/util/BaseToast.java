package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class BaseToast {

	public static Toast getInstance(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast getInstance(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
