/*
 * Stand-in for the payment component's gold payment screen (hosted payment service, not rebuilt
 * here): it shows the payee and order it is given in the extra "payInfo", says that the order stays
 * unpaid and closes.
 */
package com.jh.paymentcomponent;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		setContentView(createMessageView(text.toString()));
	}

	/**
	 * 一行说明和一个返回按钮
	 */
	private View createMessageView(String text) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView message = new TextView(this);
		message.setText(text);
		message.setTextSize(18);
		message.setGravity(Gravity.CENTER);
		layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}
}
