package com.jh.news.v4;

import android.content.Context;

import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;

import java.util.List;

/**
 * 焦点图轮播的页：每条焦点图一页，页由setViewId的布局生成后交给ILoadProNextPartInfo填内容
 */
public class TurnViewPagerAdapter extends ViewPagerAdapter<HotSpotNewsDTO> {

	/**
	 * parts is the hot-spot list, one page per item. All paging comes from ViewPagerAdapter.
	 */
	public TurnViewPagerAdapter(List<HotSpotNewsDTO> parts, Context context) {
		super(parts, context);
	}
}
