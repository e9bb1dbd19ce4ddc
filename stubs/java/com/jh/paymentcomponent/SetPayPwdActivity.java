/*
 * Stand-in for the payment component's set-payment-password screen (hosted payment service, not
 * rebuilt here): it opens, says that no payment password can be set and closes.
 */
package com.jh.paymentcomponent;

import android.app.Activity;
import android.os.Bundle;

import com.pelmedor.gold.util.ViewUtil;

/**
 * 设置支付密码界面：不能设置
 */
public class SetPayPwdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtil.createMessageView(this, "暂不支持设置支付密码"));
	}
}
