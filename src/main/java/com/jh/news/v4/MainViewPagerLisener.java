package com.jh.news.v4;

import android.support.v4.view.ViewPager;

/**
 * 栏目版块翻页的监听：选中页和滚动状态交给IDoTaskOnPageSelected
 */
public class MainViewPagerLisener implements ViewPager.OnPageChangeListener {
	/**
	 * May be null. Page events that arrive before setDoTask are dropped, and scroll offsets are
	 * never forwarded.
	 */
	private IDoTaskOnPageSelected doTask;

	public MainViewPagerLisener() {
	}

	public void setDoTask(IDoTaskOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (doTask != null) {
			doTask.doTaskOnPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (doTask != null) {
			doTask.doTaskonPageScrollStateChanged(state);
		}
	}

	/**
	 * 翻页后要做的事
	 */
	public interface IDoTaskOnPageSelected {
		void doTaskOnPageSelected(int position);

		void doTaskonPageScrollStateChanged(int state);
	}
}
