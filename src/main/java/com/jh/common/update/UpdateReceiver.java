package com.jh.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jh.common.app.application.JHApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.UpdateReponse;
import com.jh.util.GsonUtil;

/**
 * 接收版本检查的应答：记录强制升级，停用或恢复应用
 */
public class UpdateReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.jh.common.update.UPDATE_STATE";
	private static final String RESPONSE = "response";

	public static UpdateReceiver newInstance() {
		return new UpdateReceiver();
	}

	public void registerReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(ACTION));
	}

	public static void sendUpdateState(Context context, UpdateReponse response) {
		Intent intent = new Intent(ACTION);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(RESPONSE, GsonUtil.format(response));
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UpdateReponse response = GsonUtil.parseMessage(intent.getStringExtra(RESPONSE), UpdateReponse.class);
		JHApplication.UpdateResponse = response;
		// An Invalid status stops here and leaves UpdateFlag unchanged.
		if (response.getUpdateStatus() == JHApplication.Invalid) {
			AppManager.getInstance().invalid();
			return;
		}
		// Any non-Invalid response re-enables an app that was previously disabled.
		if (new AppValidSetting(context).isInvalid()) {
			AppManager.getInstance().revalid();
		}
		JHApplication.UpdateFlag = response.getUpdateStatus();
	}
}
