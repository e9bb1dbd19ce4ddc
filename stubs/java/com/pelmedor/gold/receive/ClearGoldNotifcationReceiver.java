/*
 * Stand-in for the gold-coin module's receiver of the log-in broadcast (hosted gold service, not
 * rebuilt here): it would clear the gold-reward notices; there are none, so it does nothing.
 */
package com.pelmedor.gold.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 登录后清除金币通知：没有金币通知
 */
public class ClearGoldNotifcationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
