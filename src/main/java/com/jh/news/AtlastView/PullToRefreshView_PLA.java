package com.jh.news.AtlastView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jh.common.about.view.PullToRefreshView;

/**
 * 包住瀑布流列表的下拉刷新、上拉加载容器
 * 瀑布流列表本身是AdapterView，父类能找到它；但它靠scrollY滚动，所以只在列表真正到顶（到底）时才交给父类处理下拉（上拉）
 */
public class PullToRefreshView_PLA extends PullToRefreshView {

	private float downY;

	public PullToRefreshView_PLA(Context context) {
		super(context);
	}

	public PullToRefreshView_PLA(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Screen coordinates, compared against this down point on each move.
			downY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			PLA_AbsListView list = findListView();
			if (list != null) {
				float dy = event.getRawY() - downY;
				// While the list can still scroll in the drag direction, return false so the
				// events go to the list.
				if (dy > 0 && !list.isAtTop()) {
					return false;
				}
				if (dy < 0 && !list.isAtBottom()) {
					return false;
				}
			}
		}
		// A dy of 0, a missing list and other actions are left to the parent container.
		return super.onInterceptTouchEvent(event);
	}

	private PLA_AbsListView findListView() {
		// Only direct children are searched.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PLA_AbsListView) {
				return (PLA_AbsListView) child;
			}
		}
		return null;
	}
}
