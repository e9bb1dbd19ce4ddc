package com.jh.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.jh.common.test.R;

/**
 * Activity的对话框管理：加载框和按编号管理的提示框，同一编号的提示框创建一次后重复使用
 */
public class DialogProcessor {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	private Activity activity;
	private ProgressDialog loading;
	private SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<DialogInterface.OnClickListener>();
	private SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	public DialogProcessor(Activity activity) {
		this.activity = activity;
	}

	public void showLoading(String msg) {
		if (loading == null) {
			loading = new ProgressDialog(activity);
		}
		loading.setMessage(msg);
		loading.show();
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * 显示编号为dialogCode的提示框，确定时回调oklistener
	 */
	public void showDialog(int dialogCode, String title, String message, DialogInterface.OnClickListener oklistener) {
		// The listener is replaced on every call. A reused dialog's OK button always runs the
		// latest listener for that code.
		listeners.put(dialogCode, oklistener);
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		// Each code is built once and then reused.
		Dialog dialog = dialogs.get(dialogCode);
		if (dialog == null) {
			dialog = onCreateDialog(dialogCode, args);
			dialogs.put(dialogCode, dialog);
		}
		// The title and message are reapplied because a reused dialog keeps its old text.
		onPrepareDialog(dialogCode, dialog, args);
		dialog.show();
	}

	/**
	 * 不是由showDialog显示的编号返回null
	 */
	public Dialog onCreateDialog(final int id, Bundle args) {
		// Unknown codes give null.
		if (listeners.indexOfKey(id) < 0) {
			return null;
		}
		return new AlertDialog.Builder(activity).setTitle(args.getString(TITLE)).setMessage(args.getString(MESSAGE))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is looked up at click time, not when the dialog is built.
						DialogInterface.OnClickListener listener = listeners.get(id);
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Only dialogs built by onCreateDialog are cast to AlertDialog.
		if (listeners.indexOfKey(id) >= 0) {
			((AlertDialog) dialog).setTitle(args.getString(TITLE));
			((AlertDialog) dialog).setMessage(args.getString(MESSAGE));
		}
	}

	public void dismissDialog1(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses everything and clears both maps, so the next showDialog builds new dialogs.
	 */
	public void destory() {
		hideLoading();
		for (int i = 0; i < dialogs.size(); i++) {
			dialogs.valueAt(i).dismiss();
		}
		dialogs.clear();
		listeners.clear();
	}
}
