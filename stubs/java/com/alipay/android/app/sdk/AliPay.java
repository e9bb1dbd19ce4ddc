/*
 * Stand-in for the AliPay mobile SDK (billing, not on Maven Central): pay never charges; it answers
 * at once the SDK's result for a payment the user cancelled (resultStatus 6001), so the caller takes
 * its unpaid branch.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * 支付宝支付：不付款，结果为用户取消
 */
public class AliPay {
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消支付操作};result={}";
	private Activity activity;
	private Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 支付订单，返回 resultStatus={状态码};memo={说明};result={结果}
	 */
	public String pay(String orderInfo) {
		// Always cancelled; the real SDK takes payment.
		return CANCELLED;
	}
}
