package com.jh.news.com.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 新闻界面的加载提示框：可以带提示文字、设置能否取消、隐藏转圈和调整内容边距
 */
public class ProgressDialog extends com.jh.common.dialog.ProgressDialog {
	private int progressBarVisibility = View.VISIBLE;
	/**
	 * Null until setProgressDialogLLPadding is called. Until then, the bar's parent keeps its own
	 * padding.
	 */
	private int[] padding;

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
	}

	public ProgressDialog(Context context, String message, boolean cancelable) {
		this(context, cancelable);
		setMessage(message);
	}

	/** 转圈的可见性，View.VISIBLE或View.GONE */
	public void setProgressBarVisible(int visibility) {
		progressBarVisibility = visibility;
		// The values are stored, so calls made before the dialog is shown take effect in onStart.
		applyViews();
	}

	/** 转圈和文字所在布局的内边距，像素 */
	public void setProgressDialogLLPadding(int left, int top, int right, int bottom) {
		padding = new int[] { left, top, right, bottom };
		applyViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		applyViews();
	}

	private void applyViews() {
		if (getWindow() == null) {
			return;
		}
		// peekDecorView returns null before the window content exists. findProgressBar then
		// returns null and nothing is changed.
		ProgressBar bar = findProgressBar(getWindow().peekDecorView());
		if (bar == null) {
			return;
		}
		bar.setVisibility(progressBarVisibility);
		// The padding goes on the bar's direct parent.
		if (padding != null && bar.getParent() instanceof View) {
			((View) bar.getParent()).setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	/**
	 * Depth-first search, and the first ProgressBar found wins.
	 */
	private static ProgressBar findProgressBar(View view) {
		if (view instanceof ProgressBar) {
			return (ProgressBar) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ProgressBar bar = findProgressBar(group.getChildAt(i));
				if (bar != null) {
					return bar;
				}
			}
		}
		return null;
	}
}
