package com.jh.common.app.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads the result back to 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
