package com.jh.news.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 每页都由同一个布局（setViewId）生成的ViewPager适配器，一项数据一页；
 * 每生成一页就交给ILoadProNextPartInfo去填内容。子类给出数据类型，例如栏目或热点
 */
public abstract class ViewPagerAdapter<T> extends PagerAdapter {
	protected Context context;
	protected List<T> parts;
	protected int viewId;
	protected ILoadProNextPartInfo loadInfo;
	/** 已生成的页 */
	private final HashMap<Integer, View> views = new HashMap<Integer, View>();

	/**
	 * 生成一页后调用，view为这一页
	 */
	public interface ILoadProNextPartInfo {
		void loadPart(int position, View view);
	}

	public ViewPagerAdapter(List<T> parts, Context context) {
		this.parts = parts;
		this.context = context;
	}

	public void setParts(List<T> parts) {
		this.parts = parts;
	}

	public List<T> getParts() {
		return parts;
	}

	/** 每页的布局 */
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	/** 第position页；还没生成或已销毁时为null */
	public View getView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return parts == null ? 0 : parts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(container, position);
		// The page is stored and attached before loadPart, so getView(position) already returns it
		// inside the callback.
		views.put(position, view);
		container.addView(view);
		if (loadInfo != null) {
			loadInfo.loadPart(position, view);
		}
		return view;
	}

	/** 生成一页，默认由setViewId的布局生成 */
	protected View createView(ViewGroup container, int position) {
		// The page is not attached here because instantiateItem adds it. viewId must be set before
		// the pager builds its first page.
		return LayoutInflater.from(context).inflate(viewId, container, false);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Drops the entry only if it still maps to this page, not to a newer page at the same
		// position.
		if (views.get(position) == object) {
			views.remove(position);
		}
	}

	/**
	 * 数据变了（setParts之后）：忘掉已生成的页，接下来的notifyDataSetChanged按新数据重建所有页；
	 * 之后由调用者把pager翻到position
	 */
	public void resetData(ViewPager pager, int position) {
		views.clear();
	}

	/**
	 * After resetData clears the map, every old page reports POSITION_NONE, so
	 * notifyDataSetChanged destroys and rebuilds them all.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 页的内容与位置绑定，数据变化后全部重建
		return views.containsValue(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}
}
