package com.jh.common.cache;

import android.os.Environment;

/**
 * 外部存储的状态
 */
public class JHExternalStorage {
	/** 剩余空间少于这个数时算已满 */
	private static final long MIN_FREE_BYTES = 10 * 1024 * 1024;

	/**
	 * True only when mounted read-write. MEDIA_MOUNTED_READ_ONLY counts as not visible.
	 */
	public static boolean isVisible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean canWrite() {
		return Environment.getExternalStorageDirectory().canWrite();
	}

	public static boolean isFull() {
		// The limit is 10 * 1024 * 1024 = 10,485,760 bytes.
		return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES;
	}
}
