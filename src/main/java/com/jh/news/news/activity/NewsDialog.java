package com.jh.news.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：一段文字，左右两个按钮（默认"确定"/"取消"，点了只关闭提示框）
 */
public class NewsDialog extends Dialog {
	private final TextView messageView;
	private final Button leftButton;
	private final Button rightButton;

	/**
	 * @param cancelable 能否用返回键或点外面关闭
	 */
	public NewsDialog(Context context, String message, boolean cancelable) {
		super(context);
		// The back key and a tap outside both follow the same flag.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The bottom padding is half of the other sides, e.g. 16dp at the sides and top, 8dp at
		// the bottom.
		root.setPadding(pad, pad, pad, pad / 2);

		messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, 0, 0, pad);
		root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		leftButton = new Button(context);
		leftButton.setText("确定");
		rightButton = new Button(context);
		rightButton.setText("取消");
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The default listener only dismisses; a listener set later replaces it, so it must call
		// dismiss() itself to close the dialog.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		leftButton.setOnClickListener(dismiss);
		rightButton.setOnClickListener(dismiss);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
	}

	/** 左边（确认）按钮的文字 */
	public void setLeftMsg(String text) {
		leftButton.setText(text);
	}

	/** 右边（取消）按钮的文字 */
	public void setRightMsg(String text) {
		rightButton.setText(text);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
}
