/*
 * Stand-in for the gold-coin module (hosted gold service, not rebuilt here): its main screen opens,
 * says that there is no gold and closes on back or on its button.
 */
package com.pelmedor.gold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmedor.gold.util.ViewUtil;

/**
 * 金币主界面：没有金币服务，只显示暂无金币
 */
public class GoldMainActivity extends Activity {

	public static void startGoldApp(Context context) {
		Intent intent = new Intent(context, GoldMainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtil.createMessageView(this, "暂无金币"));
	}
}
