package com.jh.news.AtlastView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 两列瀑布流列表：每项放进当前最矮的一列，列宽为可用宽度的一半，项高取其布局参数或自身测量高度
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMN_COUNT = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Uses the same split as layoutItems. A width of 720 with padding 10 and 10 gives two
		// columns of 350.
		int columnWidth = getColumnWidth(width);
		int[] bottoms = new int[COLUMN_COUNT];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int heightSpec;
			// A positive fixed height is used exactly. MATCH_PARENT, WRAP_CONTENT and 0 let the
			// child choose its own height.
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height,
						MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			}
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth,
					MeasureSpec.EXACTLY), heightSpec);
			// Uses the same shortest-column rule and child order as layoutItems, so the measured
			// height equals the laid-out height.
			int column = shortestColumn(bottoms);
			bottoms[column] += child.getMeasuredHeight();
		}
		int content = tallest(bottoms) + getPaddingTop() + getPaddingBottom();
		int height;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			height = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			height = Math.min(content, size);
		} else {
			height = content;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected int layoutItems(int left, int top, int right) {
		int columnWidth = (right - left) / COLUMN_COUNT;
		int[] bottoms = new int[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			bottoms[i] = top;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int column = shortestColumn(bottoms);
			int x = left + column * columnWidth;
			int y = bottoms[column];
			child.layout(x, y, x + child.getMeasuredWidth(),
					y + child.getMeasuredHeight());
			bottoms[column] = y + child.getMeasuredHeight();
		}
		// A bottom in content coordinates that includes the top padding. onLayout adds the bottom
		// padding.
		return tallest(bottoms);
	}

	private int getColumnWidth(int width) {
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight())
				/ COLUMN_COUNT);
	}

	/**
	 * Ties go to the lower index. Heights 100, 50, 80 go to columns 0, 1, 1, leaving bottoms 100
	 * and 130.
	 */
	private static int shortestColumn(int[] bottoms) {
		int column = 0;
		for (int i = 1; i < bottoms.length; i++) {
			if (bottoms[i] < bottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	private static int tallest(int[] bottoms) {
		int max = bottoms[0];
		for (int i = 1; i < bottoms.length; i++) {
			max = Math.max(max, bottoms[i]);
		}
		return max;
	}
}
