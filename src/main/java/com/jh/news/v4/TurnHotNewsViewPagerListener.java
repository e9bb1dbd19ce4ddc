package com.jh.news.v4;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 焦点图翻页的监听：把选中的页和数据交给IDoTaskTurnOnPageSelected
 */
public class TurnHotNewsViewPagerListener<T> implements ViewPager.OnPageChangeListener {
	private List<T> list;
	private IDoTaskTurnOnPageSelected doTask;

	public TurnHotNewsViewPagerListener() {
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public void setDoTask(IDoTaskTurnOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Hands over the whole list and the new position. The list is null until setList is called.
	 */
	@Override
	public void onPageSelected(int position) {
		if (doTask != null) {
			doTask.doTask(list, position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 焦点图翻到某页后要做的事
	 */
	public interface IDoTaskTurnOnPageSelected {
		<T> void doTask(List<T> list, int position);
	}
}
