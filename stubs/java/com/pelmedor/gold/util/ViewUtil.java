/*
 * Stand-in for the gold-coin module's view helper (hosted gold service, not rebuilt here): a
 * working progress spinner per screen, shown and dismissed by the payment flow.
 */
package com.pelmedor.gold.util;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.Context;

import com.jh.common.dialog.ProgressDialog;

/**
 * 进度框：每个界面一个
 */
public class ViewUtil {
	private static final Map<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	public static void showProgressView(Context context, int strRes) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		ProgressDialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialogs.put(context, dialog);
		}
		dialog.setMessage(context.getString(strRes));
		dialog.show();
	}

	public static void dimissProgressView(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
