package com.jh.common.about.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 关于界面中一行的基类；行的图标和标题取自布局中的android:src和android:text
 */
public abstract class CommonView extends RelativeLayout {
	private int drawId;
	private String title;

	public CommonView(Context context) {
		// This constructor reads no attributes, leaving drawId 0 and title null.
		super(context);
	}

	public CommonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Indexes 0 and 1 below follow this array: src, then text.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src, android.R.attr.text });
		// This is 0 when android:src is missing. The title is null without android:text.
		drawId = a.getResourceId(0, 0);
		title = a.getString(1);
		a.recycle();
	}

	/**
	 * 子类在构造方法中调用，创建行的内容
	 */
	public abstract void initView();

	public Context getContexts() {
		return getContext();
	}

	public int getDrawIds() {
		return drawId;
	}

	public String getTitles() {
		return title;
	}
}
