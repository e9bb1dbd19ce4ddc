package com.jh.news.v4;

import android.content.Context;

import com.jh.news.news.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 栏目的版块页：每个版块一页
 */
public class HomeViewPagerAdapter extends ViewPagerAdapter<PartDTO> {

	/**
	 * @param parts 版块，可为null（之后用setParts给出）
	 */
	public HomeViewPagerAdapter(List<PartDTO> parts, Context context) {
		// All paging behaviour is in ViewPagerAdapter. This class only fixes the item type to
		// PartDTO.
		super(parts, context);
	}
}
