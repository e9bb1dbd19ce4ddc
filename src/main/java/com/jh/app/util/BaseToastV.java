package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 绑定Context的提示，由BaseToast显示
 */
public class BaseToastV {
	private Context context;

	private BaseToastV(Context context) {
		this.context = context;
	}

	public static BaseToastV getInstance(Context context) {
		return new BaseToastV(context);
	}

	public void showToastShort(String text) {
		// Each call builds its own BaseToast, so these methods may be called from any thread.
		BaseToast.getInstance(context, text).show();
	}

	public void showToastLong(String text) {
		BaseToast toast = BaseToast.getInstance(context, text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
