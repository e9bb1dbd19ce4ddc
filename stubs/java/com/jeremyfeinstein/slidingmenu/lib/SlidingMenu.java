/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not on Maven Central): a
 * small working replacement. It holds the behind (menu) view on the left and the above (content)
 * view; the menu shows by sliding the content right by the behind width, and a horizontal swipe
 * opens or closes it when the touch mode allows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：左侧为菜单视图，上层为内容视图，显示菜单时内容右移菜单宽度
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;

	private FrameLayout mViewBehind;
	private FrameLayout mViewAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindWidth;
	private boolean mMenuShowing;
	private Drawable mShadowDrawable;
	private int mShadowWidth;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mTapOnContent;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 7 / 10;
		mViewBehind = new FrameLayout(context);
		mViewBehind.setVisibility(View.GONE);
		addView(mViewBehind, new FrameLayout.LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewAbove = new FrameLayout(context);
		addView(mViewAbove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * 设置内容视图（上层）
	 */
	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置菜单视图（下层）
	 */
	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 只支持左侧菜单
	 */
	public void setMode(int mode) {
		// Only LEFT is accepted here; the library also takes RIGHT and LEFT_RIGHT.
		if (mode != LEFT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT");
		}
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		ViewGroup.LayoutParams params = mViewBehind.getLayoutParams();
		params.width = width;
		mViewBehind.setLayoutParams(params);
		if (mMenuShowing) {
			mViewAbove.animate().cancel();
			mViewAbove.setTranslationX(width);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * 关闭菜单，显示内容
	 */
	public void showContent(boolean animate) {
		mMenuShowing = false;
		mViewAbove.animate().cancel();
		if (animate) {
			mViewAbove.animate().translationX(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (!mMenuShowing) {
						mViewBehind.setVisibility(View.GONE);
					}
					invalidate();
				}
			});
		} else {
			mViewAbove.setTranslationX(0);
			mViewBehind.setVisibility(View.GONE);
		}
		invalidate();
	}

	/**
	 * 打开菜单
	 */
	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mViewBehind.setVisibility(View.VISIBLE);
		mViewAbove.animate().cancel();
		if (animate) {
			mViewAbove.animate().translationX(mBehindWidth).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		} else {
			mViewAbove.setTranslationX(mBehindWidth);
		}
		invalidate();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mMenuShowing && mTouchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 菜单打开时点击内容区域关闭菜单
			mTapOnContent = mMenuShowing && ev.getX() >= mBehindWidth;
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				if ((dx > 0 && !mMenuShowing) || (dx < 0 && mMenuShowing)) {
					mDragging = true;
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				float dx = ev.getX() - mDownX;
				if (Math.abs(dx) > mTouchSlop) {
					mDragging = true;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (mDragging) {
				if (dx > 0 && !mMenuShowing && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
					showMenu(true);
				} else if (dx < 0 && mMenuShowing) {
					showContent(true);
				}
			} else if (mTapOnContent) {
				showContent(true);
			}
			mDragging = false;
			mTapOnContent = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTapOnContent = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容视图左边缘的阴影
		if (mShadowDrawable != null && mShadowWidth > 0 && mViewBehind.getVisibility() == View.VISIBLE) {
			int left = (int) mViewAbove.getTranslationX();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
