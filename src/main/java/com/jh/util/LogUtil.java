package com.jh.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "JH";

	public static void println(String msg) {
		// valueOf turns a null message into "null", since Log.d rejects a null message.
		Log.d(TAG, String.valueOf(msg));
	}
}
