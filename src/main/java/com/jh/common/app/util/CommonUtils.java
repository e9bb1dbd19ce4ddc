package com.jh.common.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 应用中心的图片、大小、次数和启动工具，以及主题样式
 */
public class CommonUtils {
	private static final String THEME_PREFERENCES = "theme_setting";
	private static final String THEME_INDEX = "themeIndex";
	/** 当前主题样式序号（启动页配置的FaceStyle，1到4），未设置时为0 */
	private static int themeIndex;

	/** 设置本次运行使用的主题样式 */
	public static void setThemeIndex(int index) {
		// The value is kept only in memory for this process. saveThemeIndex stores it for the next
		// start.
		themeIndex = index;
	}

	/** 保存主题样式，下次启动时使用 */
	public static void saveThemeIndex(Context context, int index) {
		// commit writes synchronously, and its result is not checked.
		context.getSharedPreferences(THEME_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(THEME_INDEX, index).commit();
	}

	/** 圆角的新图片，原图不变 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps the cut corners transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		// SRC_IN keeps the bitmap only where the rounded rect was drawn, so the rect must be drawn
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 文件大小，如"512B"、"12.5K"、"1.2M"；null为"0B" */
	public static String getFileSize(Long size) {
		if (size == null || size <= 0) {
			return "0B";
		}
		DecimalFormat format = new DecimalFormat("#.#");
		// 1023 gives "1023B", 1536 gives "1.5K" and 1048576 gives "1M". "#.#" drops a zero
		// decimal.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "K";
		}
		return format.format(size / (1024.0 * 1024)) + "M";
	}

	/** 下载次数，如"356次下载"、"1.2万次下载" */
	public static String getDownlaodSize(long count) {
		if (count < 10000) {
			return count + "次下载";
		}
		// 12345 gives "1.2万次下载". Negative counts stay below 10000 and keep their raw value.
		return new DecimalFormat("#.#").format(count / 10000.0) + "万次下载";
	}

	/** 释放界面持有的图片 */
	public static void releaseResources(View view) {
		if (view != null) {
			view.setBackgroundDrawable(null);
		}
	}

	public static int dp2px(Context context, float dp) {
		// Rounds to the nearest pixel. For example, 3dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 启动已安装的应用；没有可启动的界面时抛出异常 */
	public static void startApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			// Also thrown when the package is not installed.
			throw new IllegalArgumentException("no launcher activity: " + packageName);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
