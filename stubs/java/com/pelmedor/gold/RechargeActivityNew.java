/*
 * Stand-in for the gold-coin module's recharge screen (hosted gold and payment service, not rebuilt
 * here): it opens, says that recharging is not available and closes unpaid (result cancelled, never
 * the recharged result 1).
 */
package com.pelmedor.gold;

import android.app.Activity;
import android.os.Bundle;

import com.pelmedor.gold.util.ViewUtil;

/**
 * 金币充值界面：不能充值，关闭时结果为取消
 */
public class RechargeActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(ViewUtil.createMessageView(this, "暂不支持充值"));
	}
}
