package com.jh.common.image;

import android.content.Context;

/**
 * 图片内存缓存的大小，即ImageLoader在内存中保存的图片所占字节数
 */
public class MemoryCache {
	private static final MemoryCache instance = new MemoryCache();

	private MemoryCache() {
	}

	/**
	 * The context is ignored; every call returns the same instance.
	 */
	public static MemoryCache getInstance(Context context) {
		return instance;
	}

	public long getMemoryCacheSize() {
		return ImageLoader.getMemoryCacheSize();
	}
}
