package com.jh.common.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.test.R;
import com.jh.dialog.SystemAlertDialog;

/**
 * 强制升级：不可取消的提示框，确定后下载新版本
 */
public class ForceUpdate {
	private static final ForceUpdate instance = new ForceUpdate();
	private Dialog dialog;

	public static ForceUpdate getInstance() {
		return instance;
	}

	public void forceUpdate(final UpdateReponse response) {
		// At most one dialog at a time; calls made while it shows are ignored.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		// The application context is used, so starting the download needs FLAG_ACTIVITY_NEW_TASK.
		final Context context = AppSystem.getInstance().getContext();
		dialog = SystemAlertDialog.showSystemDialog(context, context.getString(R.string.new_version_found),
				response.getDescription(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDownLoadUrl()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}, null, false);
	}
}
