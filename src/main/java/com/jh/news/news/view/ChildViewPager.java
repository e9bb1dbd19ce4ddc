package com.jh.news.news.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可横向滑动的父控件（侧滑菜单）里的ViewPager：自己能翻页时不让父控件拦截横向滑动，
 * 在第一页向右滑、最后一页向左滑时交给父控件
 */
public class ChildViewPager extends ViewPager {
	private float downX;
	private float downY;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The pager claims the gesture on down; the parent gets it back only once a move shows
			// it should.
			disallowParent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Mainly horizontal moves are decided by page position; mainly vertical ones go to the
			// parent.
			if (Math.abs(dx) > Math.abs(dy)) {
				PagerAdapter adapter = getAdapter();
				// With no adapter, count is 0 and count - 1 is -1, so every leftward swipe counts
				// as being at the last page.
				int count = adapter == null ? 0 : adapter.getCount();
				boolean atFirst = getCurrentItem() == 0 && dx > 0;
				boolean atLast = getCurrentItem() >= count - 1 && dx < 0;
				disallowParent(!(atFirst || atLast));
			} else {
				disallowParent(false);
			}
			break;
		// Released at the end of every gesture so the next one starts undecided.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disallowParent(false);
			break;
		default:
			break;
		}
		// The event is always passed on; this method only steers the parent's interception.
		return super.dispatchTouchEvent(ev);
	}

	private void disallowParent(boolean disallow) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
