package com.jh.news.v4.table;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.util.DensityUtil;

/**
 * 商城支付结果：显示支付成功或失败、订单号和支付方式
 */
public class LoadStoreAppActivity extends Activity {
	/** 0成功，-1失败 */
	public static final String PAYCODE = "paycode";
	public static final String OUT_TRADE_ID = "outTradeId";
	/** 1现金，2支付宝 */
	public static final String PAY_TYPE = "payType";

	private TextView resultView;
	private TextView orderView;
	private TextView typeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 20dp converted to pixels for this screen's density.
		int padding = DensityUtil.dip2px(this, 20);
		layout.setPadding(padding, padding, padding, padding);

		resultView = new TextView(this);
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		layout.addView(resultView);
		orderView = new TextView(this);
		layout.addView(orderView);
		typeView = new TextView(this);
		layout.addView(typeView);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);

		// A missing pay code defaults to -1, and any code but 0 shows as a failure.
		int payCode = getIntent().getIntExtra(PAYCODE, -1);
		String outTradeId = getIntent().getStringExtra(OUT_TRADE_ID);
		// 0 when missing; any type other than 1 or 2 hides the line instead of showing an empty
		// label.
		int payType = getIntent().getIntExtra(PAY_TYPE, 0);
		resultView.setText(payCode == 0 ? "支付成功" : "支付失败");
		// Without an order number the line is hidden.
		if (outTradeId != null) {
			orderView.setText("订单号：" + outTradeId);
		} else {
			orderView.setVisibility(View.GONE);
		}
		if (payType == 1) {
			typeView.setText("支付方式：现金");
		} else if (payType == 2) {
			typeView.setText("支付方式：支付宝");
		} else {
			typeView.setVisibility(View.GONE);
		}
	}
}
