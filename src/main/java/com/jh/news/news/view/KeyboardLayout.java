package com.jh.news.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化判断软键盘弹出（-3）或收起（-2），初次布局为-1
 */
public class KeyboardLayout extends RelativeLayout {
	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;

	private boolean mHasInit;
	private boolean mHasKeybord;
	/**
	 * Largest bottom seen so far; a smaller one means the keyboard is taking space.
	 */
	private int mHeight;
	private onKybdsChangeListener mListener;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	/** 软键盘是否弹出 */
	public boolean ismHasKeybord() {
		return mHasKeybord;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			// The first layout only sets the reference and reports INIT, never SHOW or HIDE.
			mHeight = b;
			notifyState(KEYBOARD_STATE_INIT);
		} else {
			// Only grows: bottoms 800 then 500 keep 800, so 500 reports SHOW.
			mHeight = mHeight < b ? b : mHeight;
		}
		if (mHasInit && mHeight > b) {
			// 比最大高度矮了，软键盘弹出
			if (!mHasKeybord) {
				// The flag makes SHOW fire once per opening, not on every shorter layout.
				mHasKeybord = true;
				notifyState(KEYBOARD_STATE_SHOW);
			}
		} else if (mHasInit && mHasKeybord && mHeight == b) {
			// HIDE fires only when the full height returns exactly; a partial return still counts
			// as shown.
			mHasKeybord = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (mListener != null) {
			mListener.onKeyBoardStateChange(state);
		}
	}
}
