package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示；可以在任意线程调用show，提示总在主线程显示
 */
public class BaseToast {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String text;
	private int duration = Toast.LENGTH_SHORT;

	private BaseToast(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	public static BaseToast getInstance(Context context, int resId) {
		// The string is looked up here, on the calling thread, not when the toast is shown.
		return new BaseToast(context, context.getString(resId));
	}

	public static BaseToast getInstance(Context context, String text) {
		return new BaseToast(context, text);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void show() {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		// On the main thread the toast shows at once. From any other thread it is posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			handler.post(show);
		}
	}
}
