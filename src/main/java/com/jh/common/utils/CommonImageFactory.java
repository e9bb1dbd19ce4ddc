package com.jh.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class CommonImageFactory {

	/** 按宽高缩小后存一份，返回它的路径；原图不存在或不能解码时为null */
	public static String compressPic(int width, int height, String srcPath, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		// Uses the smaller ratio, so neither side drops below the target; e.g. 4000x3000 to
		// 800x800 gives min(5, 3) = 3. A width or height of 0 counts as 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1)));
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		// Named after the source file, so sources with the same name overwrite each other's copy.
		File out = new File(context.getCacheDir(), "compress_" + new File(srcPath).getName());
		try {
			FileOutputStream stream = new FileOutputStream(out);
			// PNG is lossless; the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			return out.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
