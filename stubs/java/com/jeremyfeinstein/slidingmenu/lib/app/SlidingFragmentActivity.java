/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not on Maven Central): a
 * FragmentActivity whose window content is a SlidingMenu; setContentView fills its above (content)
 * view and setBehindContentView its behind (menu) view, so the ids of both layouts are in the
 * window. As root activity it answers the app's exit through CancelProcessor (IRootCancel).
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jh.common.appmanager.CancelProcessor;
import com.jh.common.appmanager.IRootCancel;

/**
 * 带侧滑菜单的FragmentActivity
 */
public class SlidingFragmentActivity extends FragmentActivity implements IRootCancel {
	private SlidingMenu mSlidingMenu;
	private boolean mMenuAttached;
	private CancelProcessor processor;

	/**
	 * Also runs the app's CancelProcessor on every intent, which the library's activity does not
	 * do.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processor = new CancelProcessor(this);
		processor.process(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (processor != null) {
			processor.process(intent);
		}
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view);
		attachSlidingMenu();
	}

	/**
	 * 设置菜单（下层）视图
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
		attachSlidingMenu();
	}

	/**
	 * 打开或关闭菜单
	 */
	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void cancel() {
		processor.cancel();
	}

	private void attachSlidingMenu() {
		if (!mMenuAttached) {
			mMenuAttached = true;
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
