/*
 * Stand-in for the payment component's gold payment screen (hosted payment service, not rebuilt
 * here): it shows the payee and order it is given in the extra "payInfo", says that the order stays
 * unpaid and closes.
 */
package com.jh.paymentcomponent;

import android.app.Activity;
import android.os.Bundle;

import com.pelmedor.gold.util.ViewUtil;

import com.jh.paymentcomponent.model.PayeeData;

/**
 * 金币支付界面：显示收款方与订单，不能支付
 */
public class PaymentInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayeeData data = (PayeeData) getIntent().getSerializableExtra("payInfo");
		StringBuilder text = new StringBuilder();
		if (data != null) {
			if (data.getPayeeName() != null) {
				text.append("收款方：").append(data.getPayeeName()).append("\n");
			}
			if (data.getOutTradeId() != null) {
				text.append("订单号：").append(data.getOutTradeId()).append("\n");
			}
		}
		text.append("暂不支持金币支付，订单未支付");
		setContentView(ViewUtil.createMessageView(this, text.toString()));
	}
}
