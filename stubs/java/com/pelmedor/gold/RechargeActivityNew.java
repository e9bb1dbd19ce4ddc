/*
 * Stand-in for the gold-coin module's recharge screen (hosted gold and payment service, not rebuilt
 * here): it opens, says that recharging is not available and closes unpaid (result cancelled, never
 * the recharged result 1).
 */
package com.pelmedor.gold;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 金币充值界面：不能充值，关闭时结果为取消
 */
public class RechargeActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(createMessageView("暂不支持充值"));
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
