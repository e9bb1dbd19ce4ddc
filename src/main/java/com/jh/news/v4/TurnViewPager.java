package com.jh.news.v4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 列表头部的焦点图轮播；手指在上面时不让外层的版块翻页和列表抢走滑动
 */
public class TurnViewPager extends ViewPager {

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			// The mask strips the pointer-index bits so multi-touch actions compare correctly.
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			// Ancestors are blocked from intercepting for the whole gesture and released on UP or
			// CANCEL.
			parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
