package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.cache.FileCache;
import com.jh.common.app.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：内存缓存、文件缓存（cache/images），网络图片在后台线程下载，本地路径直接解码
 */
public class ImageLoader {
	private static ImageLoader instance;
	/**
	 * The limit is one eighth of the max heap, in bytes, to match sizeOf; e.g. a 256 MB heap
	 * allows 32 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * The last url requested for each view. Weak keys let dropped views fall out.
	 */
	private static final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private static final ConcurrenceExcutor excutor = new ConcurrenceExcutor(3);
	private final Context context;
	private final File cacheDir;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
		cacheDir = new File(this.context.getCacheDir(), "images");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public static void load(Context context, ImageView imageView, String url, int defaultResId) {
		load(context, imageView, url, defaultResId, 0, 0);
	}

	public static void load(Context context, final ImageView imageView, final String url, int defaultResId,
			final int width, final int height) {
		synchronized (views) {
			views.put(imageView, url);
		}
		// A null url skips the cache and falls through to the default image.
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default is shown before the empty-url check, so a null or empty url leaves the
		// default in place.
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		final ImageLoader loader = getInstance(context);
		excutor.addTask(new BaseTask() {
			Bitmap loaded;

			@Override
			public void doTask() {
				loaded = loader.getBitmap(url, width, height);
			}

			@Override
			public void success() {
				synchronized (views) {
					// Only the latest url for the view is shown, so a reused view never gets an
					// older, slower image.
					if (loaded != null && url.equals(views.get(imageView))) {
						imageView.setImageBitmap(loaded);
					}
				}
			}
		});
	}

	/** 下载并缓存，不显示 */
	public void preLoadImage(String url, int width, int height) {
		if (url != null && memoryCache.get(url) == null) {
			getBitmap(url, width, height);
		}
	}

	/** 内存中图片所占字节数 */
	static long getMemoryCacheSize() {
		return memoryCache.size();
	}

	/** 清空内存缓存和文件缓存（设置中显示的缓存大小随之为0） */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// Also clears FileCache, so the cache size shown in settings drops with it.
		FileCache.getInstance(context).clear();
	}

	private Bitmap getBitmap(String url, int width, int height) {
		try {
			// http urls are stored in cacheDir under the MD5 of the url; any other string is read
			// as a local path.
			File file = url.startsWith("http") ? new File(cacheDir, Md5Util.getMD5Str(url)) : new File(url);
			if (!file.exists() && url.startsWith("http")) {
				download(url, file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while the next halving still covers the request. E.g.
			// 4000x3000 for 1000x700 gives 4, since 4000/8 is below 1000. A width or height of 0
			// decodes at full size.
			while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null) {
				// The cache key is the url alone, whatever size was requested.
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void download(String url, File file) throws Exception {
		cacheDir.mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		InputStream in = connection.getInputStream();
		// Data goes to a .part file first, so the final name exists only after a complete
		// download; the exists() check relies on this.
		File part = new File(file.getPath() + ".part");
		FileOutputStream out = new FileOutputStream(part);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		connection.disconnect();
		part.renameTo(file);
	}
}
