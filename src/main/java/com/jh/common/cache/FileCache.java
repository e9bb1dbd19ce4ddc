package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;

import java.io.File;

/**
 * 文件缓存目录：有外部存储时在外部缓存目录，否则在内部缓存目录
 */
public class FileCache {
	/**
	 * Set only through getInstance. The public constructor builds a separate object every time.
	 */
	private static FileCache instance;
	private File root;
	private File internal;

	public enum FileEnum {
		TEMP, IMAGE
	}

	public FileCache() {
		this(AppSystem.getInstance().getContext());
	}

	private FileCache(Context context) {
		File external = context.getExternalCacheDir();
		internal = context.getCacheDir();
		// Without external storage, root is the internal directory itself. Size and clear code
		// must not handle it twice.
		root = external != null ? external : internal;
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	/** 缓存中other目录下fileName的完整路径，目录不存在时创建 */
	public String createOtherFile(String fileName) {
		return path("other", fileName);
	}

	/** 地址在某类缓存目录中对应的文件路径，同一地址总是同一路径；不创建文件 */
	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		// The directory is the lower-case enum name, e.g. IMAGE gives image/. path creates that
		// directory even though the file itself is not created.
		return path(type.name().toLowerCase(), Md5Util.getMD5Str(url));
	}

	/**
	 * 缓存文件的总字节数：本缓存目录，以及内部缓存目录（图片加载的文件缓存在其中）
	 */
	public long getFileCacheSize() {
		long size = sizeOf(root);
		// Skipped when root already is the internal directory, so nothing is counted twice.
		if (internal != null && !internal.equals(root)) {
			size += sizeOf(internal);
		}
		return size;
	}

	/** 删除getFileCacheSize计入的全部缓存文件 */
	public void clear() {
		deleteChildren(root);
		if (internal != null && !internal.equals(root)) {
			deleteChildren(internal);
		}
	}

	private static void deleteChildren(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a directory can only be deleted once it is empty. The
				// root and internal directories themselves are kept.
				deleteChildren(child);
				child.delete();
			}
		}
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error, and such a directory counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private String path(String dirName, String fileName) {
		File dir = new File(root, dirName);
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
