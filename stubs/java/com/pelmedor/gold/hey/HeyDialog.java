/*
 * Stand-in for the gold-coin module's "log in for gold" prompt (hosted gold service, not rebuilt
 * here): a plain dialog asking to log in; the log-in button hands over to the caller's callback,
 * the other one closes it.
 */
package com.pelmedor.gold.hey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 登录提示框
 */
public class HeyDialog {
	private Context context;
	private IClickHeyDialogCallBack callBack;

	public HeyDialog(Context context) {
		this.context = context;
	}

	public void setCallBack(IClickHeyDialogCallBack callBack) {
		this.callBack = callBack;
	}

	public void showHeyDialog() {
		new AlertDialog.Builder(context).setMessage("登录后才能领取金币，是否登录？")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callBack != null) {
							callBack.gotoLoginTask();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
