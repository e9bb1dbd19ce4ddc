package com.jh.common.about.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个列表，在其上方加头部提示、下方加尾部提示
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * The direction of the current gesture. onTouchEvent keeps it until the finger lifts.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView headerView;
	private TextView footerView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean noRefresh;
	private boolean noAddMore;
	private boolean footViewVisible = true;
	private boolean refreshing;
	private String lastUpdated;
	private String headerText;
	private int pullState = PULL_NONE;
	private float downY;
	private int touchSlop;
	private int refreshDistance;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 60dp in pixels, rounded; at density 2 this is 120 px. A pull must pass this distance to
		// trigger a refresh.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerView = createLabel();
		// The labels are added after inflation, so the header sits above the inflated list and the
		// footer after it. Without XML inflation both stay null, which showLabel and hideLabel
		// allow.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView = createLabel();
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLabel() {
		TextView label = new TextView(getContext());
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		label.setPadding(0, padding, 0, padding);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.GRAY);
		label.setVisibility(View.GONE);
		return label;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void setFootViewVisible(boolean visible) {
		footViewVisible = visible;
		if (!visible) {
			hideLabel(footerView);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		pullState = PULL_NONE;
		hideLabel(headerView);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		pullState = PULL_NONE;
		hideLabel(footerView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so that both methods measure from the same downY.
			downY = event.getRawY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			pullState = checkPull(event.getRawY() - downY);
			// Returning true takes the rest of the gesture away from the list once a pull is
			// found.
			return pullState != PULL_NONE;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getRawY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			pullState = PULL_NONE;
			// Taking DOWN keeps the following events coming here when no child takes them.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once chosen, the direction stays for the rest of the gesture.
			if (pullState == PULL_NONE) {
				pullState = checkPull(dy);
			}
			if (pullState == PULL_DOWN) {
				showLabel(headerView, dy > refreshDistance ? "松开刷新" : "下拉刷新");
			} else if (pullState == PULL_UP && footViewVisible) {
				showLabel(footerView, "加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only hides the label and never refreshes.
			boolean release = event.getAction() == MotionEvent.ACTION_UP;
			if (pullState == PULL_DOWN) {
				if (release && dy > refreshDistance) {
					headerRefreshing();
				} else {
					hideLabel(headerView);
				}
			} else if (pullState == PULL_UP) {
				// dy is negative when pulling up.
				if (release && -dy > refreshDistance) {
					footerRefreshing();
				} else {
					hideLabel(footerView);
				}
			}
			pullState = PULL_NONE;
			return true;
		default:
			return true;
		}
	}

	private int checkPull(float dy) {
		// No new pull starts until the refresh in progress is completed.
		if (refreshing) {
			return PULL_NONE;
		}
		if (dy > touchSlop && !noRefresh && headerListener != null && isListAtTop()) {
			return PULL_DOWN;
		}
		if (-dy > touchSlop && !noAddMore && footerListener != null && isListAtBottom()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	/**
	 * 显示刷新中的头部并通知onHeaderRefresh，也可由代码直接调用
	 */
	public void headerRefreshing() {
		// refreshing stays true until onHeaderRefreshComplete or onFooterRefreshComplete is
		// called.
		refreshing = true;
		showLabel(headerView, "正在刷新...");
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/**
	 * 头部第二行显示的上次更新时间；null或空串不显示
	 */
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
		if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
			// Redrawn with the stored headerText so the time line is added or dropped.
			showLabel(headerView, headerText);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		if (footViewVisible) {
			showLabel(footerView, "正在加载...");
		}
		// footerListener is not null here, because PULL_UP is only chosen when it is set.
		footerListener.onFooterRefresh(this);
	}

	private AdapterView<?> findAdapterView() {
		// The first AdapterView child is the list. The header and footer TextViews are skipped.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				return (AdapterView<?>) child;
			}
		}
		return null;
	}

	private boolean isListAtTop() {
		AdapterView<?> list = findAdapterView();
		if (list == null) {
			return false;
		}
		// An empty list counts as being at the top, so it can be refreshed. It never counts as
		// being at the bottom.
		if (list.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only when the first item's top is not above the list's top
		// padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isListAtBottom() {
		AdapterView<?> list = findAdapterView();
		if (list == null || list.getChildCount() == 0) {
			return false;
		}
		// Any visible part of the last item counts as the bottom.
		return list.getLastVisiblePosition() == list.getCount() - 1;
	}

	private void showLabel(TextView label, String text) {
		if (label == headerView) {
			// Kept without the time line so that setLastUpdated can rebuild the text.
			headerText = text;
			if (lastUpdated != null && lastUpdated.length() > 0) {
				text = text + "\n最近更新：" + lastUpdated;
			}
		}
		if (label != null) {
			label.setText(text);
			label.setVisibility(View.VISIBLE);
		}
	}

	private void hideLabel(TextView label) {
		if (label != null) {
			label.setVisibility(View.GONE);
		}
	}
}
