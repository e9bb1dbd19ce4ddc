package com.jh.common.messagecenter.notification;

import android.app.ProgressDialog;
import android.content.Context;

import com.jh.dialog.SystemAlertDialog;

/**
 * 可由Application的Context弹出的进度框
 */
public class SystemProgressDialog extends ProgressDialog {

	public SystemProgressDialog(Context context) {
		super(context);
	}

	public static SystemProgressDialog showDialog(Context context, String msg, boolean cancelable) {
		SystemProgressDialog dialog = new SystemProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		// Must come before show(), so the dialog can appear from a non-Activity context.
		SystemAlertDialog.setSystemWindow(dialog, context);
		dialog.show();
		return dialog;
	}
}
