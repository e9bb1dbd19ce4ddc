package com.jh.util;

import android.util.Base64;

/**
 * Base64编码，结果不换行，可以直接放进地址参数
 */
public class Base64Util {

	public static String encode(byte[] data) {
		// e.g. bytes {1, 2, 3} encode to "AQID".
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
