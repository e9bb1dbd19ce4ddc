package com.jh.news.v4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 栏目顶部可横向滚动的版块页签：点击切换版块页，选中的页签高亮，有新内容的页签显示红点
 */
public class PluginScrollViewNew extends HorizontalScrollView {
	private static final int COLOR_NORMAL = Color.parseColor("#333333");
	private static final int COLOR_SELECTED = Color.parseColor("#d81e06");

	private LinearLayout container;
	private ChildViewPager viewPager;
	/**
	 * Both sets are wrapped because hasNew(int) may run on a worker thread. Index i in partIds,
	 * buttons, points and the container's children always refers to the same tab.
	 */
	private final List<String> partIds = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * This set is not cleared when the tabs are rebuilt, so a red dot comes back for a part that
	 * is still flagged.
	 */
	private final Set<String> newPartIds = Collections.synchronizedSet(new HashSet<String>());
	private final List<TextView> buttons = new ArrayList<TextView>();
	private final List<View> points = new ArrayList<View>();
	/**
	 * Kept across setTestList. It falls back to 0 when the new list has fewer tabs.
	 */
	private int selected;

	public PluginScrollViewNew(Context context) {
		super(context);
		init(context);
	}

	public PluginScrollViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 按版块建页签
	 */
	public void setTestList(List<ReturnPartDTO> list) {
		// Clear every parallel list together so the indexes stay aligned.
		container.removeAllViews();
		buttons.clear();
		points.clear();
		partIds.clear();
		if (list == null) {
			return;
		}
		Context context = getContext();
		int padding = DensityUtil.dip2px(context, 12);
		int pointSize = DensityUtil.dip2px(context, 6);
		for (int i = 0; i < list.size(); i++) {
			ReturnPartDTO dto = list.get(i);
			partIds.add(dto.getPartId());

			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, 0, padding, 0);

			TextView button = new TextView(context);
			button.setText(dto.getPartName());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setGravity(Gravity.CENTER);
			item.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			View point = new View(context);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			point.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
			pointParams.gravity = Gravity.TOP;
			pointParams.topMargin = pointSize;
			item.addView(point, pointParams);
			// INVISIBLE rather than GONE keeps the dot's space, so the label does not shift when
			// the dot toggles.
			point.setVisibility(newPartIds.contains(dto.getPartId()) ? View.VISIBLE : View.INVISIBLE);

			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a pager, a click still highlights the tab.
					if (viewPager != null) {
						viewPager.setCurrentItem(index);
					}
					buttonSelected(index);
				}
			});
			container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			buttons.add(button);
			points.add(point);
		}
		if (selected >= buttons.size()) {
			selected = 0;
		}
		// On an empty list this is buttonSelected(0), which returns at once.
		buttonSelected(selected);
	}

	public void setViewPager(ChildViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 高亮第index个页签并滚动到能看见它
	 */
	public void buttonSelected(int index) {
		// An out-of-range index is ignored and leaves selected unchanged.
		if (index < 0 || index >= buttons.size()) {
			return;
		}
		selected = index;
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		final View item = container.getChildAt(index);
		// Posted so it runs after layout, when getLeft and getRight hold real values for newly
		// built tabs. Example: item 300..400, scrollX 0, width 360 scrolls to 40.
		post(new Runnable() {
			@Override
			public void run() {
				int left = item.getLeft();
				int right = item.getRight();
				if (left < getScrollX()) {
					smoothScrollTo(left, 0);
				} else if (right > getScrollX() + getWidth()) {
					smoothScrollTo(right - getWidth(), 0);
				}
			}
		});
	}

	/**
	 * 标记版块有新内容
	 */
	public void hasNew(String partId) {
		newPartIds.add(partId);
		// A part that is not shown keeps its flag and gets its dot on the next rebuild.
		int index = partIds.indexOf(partId);
		if (index >= 0 && index < points.size()) {
			points.get(index).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 第index个页签是否标记了新内容；可在工作线程调用
	 */
	public boolean hasNew(int index) {
		// Lock the list's own monitor so the size check and get() are not split by another
		// thread's clear().
		synchronized (partIds) {
			return index >= 0 && index < partIds.size() && newPartIds.contains(partIds.get(index));
		}
	}

	/**
	 * 清除版块的新内容标记
	 */
	public void resetNew(String partId) {
		newPartIds.remove(partId);
		int index = partIds.indexOf(partId);
		if (index >= 0 && index < points.size()) {
			points.get(index).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 滚回第一个页签
	 */
	public void scrollToFirst() {
		smoothScrollTo(0, 0);
		// buttonSelected's posted scroll is a no-op here once the first tab is in view.
		buttonSelected(0);
	}
}
