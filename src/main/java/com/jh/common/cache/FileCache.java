package com.jh.common.cache;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存目录：有外部存储时在外部缓存目录，否则在内部缓存目录
 */
public class FileCache {
	private static FileCache instance;
	private File root;

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache();
		}
		File external = context.getExternalCacheDir();
		instance.root = external != null ? external : context.getCacheDir();
		return instance;
	}

	/** 缓存中other目录下fileName的完整路径，目录不存在时创建 */
	public String createOtherFile(String fileName) {
		File dir = new File(root, "other");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
