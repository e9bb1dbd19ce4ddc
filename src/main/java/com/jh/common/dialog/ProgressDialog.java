package com.jh.common.dialog;

import android.content.Context;

/**
 * 转圈的加载提示框
 */
public class ProgressDialog extends android.app.ProgressDialog {

	/**
	 * Spinner is the default style of android.app.ProgressDialog.
	 */
	public ProgressDialog(Context context) {
		super(context);
	}
}
