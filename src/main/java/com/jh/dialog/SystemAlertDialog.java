package com.jh.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.jh.common.test.R;

/**
 * 可由Application的Context弹出的系统提示框
 */
public class SystemAlertDialog {

	public static AlertDialog showSystemDialog(Context context, String title, String message,
			DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.confirm, oklistener).setCancelable(cancelable);
		// Without a cancel listener, the dialog has only the OK button.
		if (cancelListener != null) {
			builder.setNegativeButton(R.string.cancel, cancelListener);
		}
		AlertDialog dialog = builder.create();
		// The window type must be set before show.
		setSystemWindow(dialog, context);
		dialog.show();
		return dialog;
	}

	/**
	 * 不是Activity的Context需要系统窗口才能显示对话框
	 */
	public static void setSystemWindow(Dialog dialog, Context context) {
		if (!(context instanceof Activity)) {
			// Android 8 (API 26) and later require TYPE_APPLICATION_OVERLAY, and this needs the
			// overlay permission.
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
