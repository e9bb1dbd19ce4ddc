package com.jh.news.AtlastView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 瀑布流列表的基类：管理适配器与子视图、纵向滚动（拖动和惯性）及滚动监听；子类决定子视图的摆放
 * 第i个子视图始终对应适配器的第i项，滚动用View自身的scrollY，所以getScrollY()就是滚动距离
 */
public abstract class PLA_AbsListView extends AdapterView<ListAdapter> {

	/**
	 * 滚动监听，与系统AbsListView.OnScrollListener相同的含义
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * 子视图的布局参数，记住视图类型以便复用
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * The item's view type from the adapter. The next sync compares it to decide whether the
		 * child at the same index may be reused.
		 */
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** 内容总高度（含上下内边距），由onLayout算出 */
	private int contentHeight;
	/**
	 * -1 means no position is waiting for layout.
	 */
	private int pendingPosition = -1;
	private int pendingTop;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downY;
	private float lastY;
	private boolean dragging;

	/**
	 * Any data change rebuilds the children, because every item has its own child.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			syncChildren();
		}

		@Override
		public void onInvalidated() {
			syncChildren();
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(true);
	}

	/**
	 * 在(left, top)到right之间摆放全部子视图（内容坐标，不含滚动），返回最低子视图的底边
	 */
	protected abstract int layoutItems(int left, int top, int right);

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister from the old adapter so that its changes no longer rebuild this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Drop the old children first, so views from the previous adapter are never offered as
		// convertView to the new one.
		removeAllViewsInLayout();
		scroller.forceFinished(true);
		// super skips the clamp, which would still use the old content height.
		super.scrollTo(0, 0);
		pendingPosition = -1;
		syncChildren();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromTop(position, 0);
	}

	/**
	 * 把第position项滚到距列表顶部（加内边距）y像素处；尚未布局时等布局后再滚
	 */
	public void setSelectionFromTop(int position, int y) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		// Child tops are valid only after a completed layout. Otherwise the scroll is applied in
		// the next onLayout.
		if (getHeight() > 0 && !isLayoutRequested()
				&& position < getChildCount()) {
			scroller.forceFinished(true);
			scrollTo(0, getChildAt(position).getTop() - getPaddingTop() - y);
		} else {
			pendingPosition = position;
			pendingTop = y;
			requestLayout();
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
		reportScroll();
	}

	@Override
	public int getFirstVisiblePosition() {
		int top = getScrollY();
		int bottom = top + getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getBottom() > top
					&& child.getTop() < bottom) {
				return i;
			}
		}
		// Reports 0 when no child is visible.
		return 0;
	}

	@Override
	public int getLastVisiblePosition() {
		int top = getScrollY();
		int bottom = top + getHeight();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getBottom() > top
					&& child.getTop() < bottom) {
				return i;
			}
		}
		// Returns -1 when there are no children.
		return getChildCount() - 1;
	}

	/** 是否已在最顶部（供下拉刷新判断） */
	boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/** 是否已在最底部（供上拉加载判断） */
	boolean isAtBottom() {
		return getScrollY() >= getMaxScrollY();
	}

	private int getMaxScrollY() {
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * x is ignored because the list scrolls only vertically.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// 布局完成后才知道内容高度，此时把滚动限制在内容范围内；布局前的值留到布局后再校正
		if (getHeight() > 0 && !isLayoutRequested()) {
			y = Math.max(0, Math.min(y, getMaxScrollY()));
		}
		super.scrollTo(0, y);
	}

	/**
	 * 按适配器当前数据重建子视图，同类型的旧子视图交给适配器复用
	 */
	private void syncChildren() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			// Reuse happens only for the child at the same index with the same view type.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View convert = null;
			if (old != null && old.getLayoutParams() instanceof LayoutParams
					&& ((LayoutParams) old.getLayoutParams()).viewType == type) {
				convert = old;
			}
			View view = adapter.getView(i, convert, this);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			LayoutParams lp;
			if (params == null) {
				lp = generateDefaultLayoutParams();
			} else if (params instanceof LayoutParams) {
				lp = (LayoutParams) params;
			} else {
				lp = new LayoutParams(params);
			}
			lp.viewType = type;
			// The adapter returned the reused view, so it stays in place and only its params are
			// updated.
			if (view == old) {
				if (params != lp) {
					view.setLayoutParams(lp);
				}
				continue;
			}
			if (old != null) {
				removeViewInLayout(old);
			}
			// A view can have only one parent, so detach it first, even when it sits at another
			// index of this list.
			ViewParent parent = view.getParent();
			if (parent == this) {
				removeViewInLayout(view);
			} else if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
			// Adding after the old view is removed puts this view at index i, which keeps child i
			// paired with item i.
			addViewInLayout(view, i, lp, true);
		}
		// Trim children left over from a longer data set. With an empty adapter, all children are
		// removed.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int bottom = layoutItems(getPaddingLeft(), getPaddingTop(), r - l
				- getPaddingRight());
		contentHeight = bottom + getPaddingBottom();
		// Apply a scroll queued before layout. A stale position beyond the child count is dropped.
		if (pendingPosition >= 0 && pendingPosition < getChildCount()) {
			super.scrollTo(0, getChildAt(pendingPosition).getTop()
					- getPaddingTop() - pendingTop);
		}
		pendingPosition = -1;
		// The scrollTo override may skip its clamp while layout is in progress, so clamp here
		// against the new content height.
		int y = Math.max(0, Math.min(getScrollY(), getMaxScrollY()));
		if (y != getScrollY()) {
			super.scrollTo(0, y);
		}
		// Report after every layout, because data changes can move items without any scroll.
		reportScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	private void reportScroll() {
		if (scrollListener == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		// Counts every index from first to last, including items between them that lie outside the
		// viewport in the other column.
		int visible = getChildCount() == 0 ? 0 : last - first + 1;
		scrollListener.onScroll(this, first, visible, getCount());
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			// 惯性滚动中按下即接管，停止滚动
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.abortAnimation();
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Take the gesture only past the touch slop and only when content is taller than the
			// view, so taps and short lists reach the children.
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop
					&& getMaxScrollY() > 0) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downY = ev.getY();
			lastY = downY;
			// Returning true keeps the rest of the gesture coming here when no child took the down
			// event.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				startDrag(ev.getY());
			}
			if (dragging) {
				// A finger moving up gives a positive delta and scrolls the content down. scrollTo
				// clamps the result.
				int delta = (int) (lastY - ev.getY());
				lastY = ev.getY();
				scrollTo(0, getScrollY() + delta);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && velocityTracker != null) {
				// Velocity in pixels per second, capped at the system's maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity && getMaxScrollY() > 0) {
					// The velocity is negated because a downward finger fling decreases scrollY.
					// The range from 0 to the max scroll stops the fling at the edges.
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0,
							getMaxScrollY());
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void startDrag(float y) {
		dragging = true;
		lastY = y;
		// 纵向拖动时不让外层（如ViewPager）抢走事件
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			// The tracker is pooled, so trackVelocity obtains a new one on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		// At least the view height, so short content shows a full scrollbar thumb.
		return Math.max(contentHeight, getHeight());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
