package com.jh.news.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.news.R;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 新闻阅读页的ViewPager适配器：一篇新闻一页（网页正文、原文链接、广告、最新评论、推荐阅读），
 * 生成一页后交给IShowContent显示内容；另记下每页网页里的图片地址
 */
public class ContentViewPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Held by reference. getCount reads its size each time, so call notifyDataSetChanged after
	 * changing the list.
	 */
	private List<ReturnNewsDTO> newsList;
	private IShowContent showContent;
	/** 已生成的页 */
	private HashMap<Integer, View> tmpViews = new HashMap<Integer, View>();
	/** 每页网页中的图片地址 */
	private HashMap<Integer, ArrayList<String>> imageLists = new HashMap<Integer, ArrayList<String>>();

	/** 这一轮新建、还没显示内容的页 */
	private final TreeMap<Integer, View> pending = new TreeMap<Integer, View>();

	/**
	 * 一页生成后调用，显示第position篇新闻
	 */
	public interface IShowContent {
		/**
		 * Called from finishUpdate in ascending position order, once per newly built page that is
		 * still the current page for its position.
		 */
		void showContent(int position, View pageView);
	}

	public ContentViewPagerAdapter(Context context, List<ReturnNewsDTO> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	public void setShowContent(IShowContent showContent) {
		this.showContent = showContent;
	}

	/**
	 * Returns the live map, not a copy. Changes made through it affect getView and the check in
	 * finishUpdate.
	 */
	public HashMap<Integer, View> getTmpViews() {
		return tmpViews;
	}

	/** 第position页；还没生成或已销毁时为null */
	public View getView(int position) {
		return tmpViews.get(position);
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	/** 清空第position页记下的图片地址 */
	public void clearList(int position) {
		// Empties the list in place, so a list obtained earlier from getViewList is emptied too. A
		// position with nothing recorded is left alone.
		ArrayList<String> list = imageLists.get(position);
		if (list != null) {
			list.clear();
		}
	}

	/** 给第position页记下一张图片地址 */
	public void addItem(int position, String imgUrl) {
		ArrayList<String> list = imageLists.get(position);
		if (list == null) {
			list = new ArrayList<String>();
			imageLists.put(position, list);
		}
		list.add(imgUrl);
	}

	/** 第position页的图片地址 */
	public ArrayList<String> getViewList(int position) {
		// Creates and stores an empty list on first request, so the result is never null and can
		// be added to directly.
		ArrayList<String> list = imageLists.get(position);
		if (list == null) {
			list = new ArrayList<String>();
			imageLists.put(position, list);
		}
		return list;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = createPage();
		// 先记下这一页，等这一轮的页都建好再显示内容：ViewPager从左往右建页，显示时会通过getView取当前页
		tmpViews.put(position, page);
		container.addView(page);
		pending.put(position, page);
		return page;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Keys are copied first because entries are removed from pending inside the loop. TreeMap
		// order means pages are shown left to right, for example 2, then 3, then 4.
		List<Integer> positions = new ArrayList<Integer>(pending.keySet());
		for (Integer position : positions) {
			View page = pending.remove(position);
			// Skips a page that was destroyed, or replaced at the same position, before this round
			// finished.
			if (showContent != null && tmpViews.get(position) == page) {
				showContent.showContent(position, page);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);
		// Removes the entry only if it is still this page, so destroying an old page does not drop
		// a newer one built for the same position.
		if (tmpViews.get(position) == page) {
			tmpViews.remove(position);
		}
	}

	/** 生成一页的控件 */
	private View createPage() {
		// The ids set below are how IShowContent finds the parts of a page; changing one breaks
		// that lookup. Every optional section starts hidden and is shown by the caller when its
		// data arrives.
		FrameLayout page = new FrameLayout(context);

		ScrollView scroll = new ScrollView(context);
		page.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout content = new RelativeLayout(context);
		content.setId(R.id.news_content_content);
		content.setVisibility(View.GONE);
		scroll.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout column = vertical();
		content.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.setId(R.id.activity_news_content_webview);
		column.addView(webView, matchWrap());

		TextView readOriginal = text("阅读原文", 14);
		readOriginal.setId(R.id.read_original_paper);
		readOriginal.setTextColor(Color.rgb(0x33, 0x66, 0xcc));
		readOriginal.setVisibility(View.GONE);
		column.addView(readOriginal, matchWrap());

		AdsViewForIndieApp adsView = new AdsViewForIndieApp(context, null);
		adsView.setId(R.id.adsview);
		adsView.setVisibility(View.GONE);
		column.addView(adsView, matchWrap());

		column.addView(commentBlock(), matchWrap());

		LinearLayout refresh = new LinearLayout(context);
		refresh.setId(R.id.refreshallcomment_ll);
		refresh.setGravity(Gravity.CENTER_VERTICAL);
		refresh.setVisibility(View.GONE);
		refresh.addView(text("评论加载失败", 14), new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button refreshButton = new Button(context);
		refreshButton.setId(R.id.refreshallcomment);
		refreshButton.setText("刷新");
		refresh.addView(refreshButton, wrap());
		column.addView(refresh, matchWrap());

		LinearLayout actions = new LinearLayout(context);
		actions.setGravity(Gravity.CENTER_VERTICAL);
		Button lookAll = new Button(context);
		lookAll.setId(R.id.lookallcomment);
		lookAll.setText("查看全部评论");
		actions.addView(lookAll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView report = text("举报", 14);
		report.setId(R.id.report);
		report.setGravity(Gravity.CENTER);
		actions.addView(report, wrap());
		column.addView(actions, matchWrap());

		LinearLayout recommend = vertical();
		recommend.setId(R.id.recommendread);
		recommend.setVisibility(View.GONE);
		recommend.addView(text("推荐阅读", 16), matchWrap());
		ListView recommendList = new ListView(context);
		recommendList.setId(R.id.recommendread_list);
		recommendList.setVisibility(View.GONE);
		recommend.addView(recommendList, matchWrap());
		column.addView(recommend, matchWrap());

		LinearLayout loading = new LinearLayout(context);
		loading.setId(R.id.news_content_loading);
		loading.setGravity(Gravity.CENTER);
		loading.setOrientation(LinearLayout.VERTICAL);
		loading.setVisibility(View.GONE);
		ImageView loadingImage = new ImageView(context);
		loadingImage.setId(R.id.news_content_loading_image);
		loadingImage.setImageResource(android.R.drawable.ic_popup_sync);
		loading.addView(loadingImage, wrap());
		loading.addView(text("正在加载...", 14), wrap());
		// The loading and failure overlays are added after the scroll view, so they draw above the
		// content.
		page.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout failed = new LinearLayout(context);
		failed.setId(R.id.news_content_loading_faild);
		failed.setGravity(Gravity.CENTER);
		// Clickable so the whole overlay takes the retry tap instead of letting it fall through.
		failed.setClickable(true);
		failed.setVisibility(View.GONE);
		failed.addView(text("加载失败，点击重新加载", 14), wrap());
		page.addView(failed, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	/** 最新评论：评论数、头像、名字、时间、位置、内容；没有评论时隐藏 */
	private View commentBlock() {
		LinearLayout block = vertical();
		block.setId(R.id.next_to_comment);
		block.setVisibility(View.GONE);
		int pad = dip(8);
		block.setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(context);
		header.addView(text("最新评论", 16), new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView number = text("", 14);
		number.setId(R.id.activity_news_content_item_number);
		header.addView(number, wrap());
		block.addView(header, matchWrap());

		LinearLayout row = new LinearLayout(context);
		ImageView photo = new ImageView(context);
		photo.setId(R.id.activity_news_content_comment_photo_image);
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(photo, new LinearLayout.LayoutParams(dip(40), dip(40)));
		LinearLayout texts = vertical();
		texts.setPadding(pad, 0, 0, 0);
		TextView name = text("", 14);
		name.setId(R.id.activity_news_content_comment_name);
		texts.addView(name, matchWrap());
		TextView time = text("", 12);
		time.setId(R.id.activity_news_content_comment_time);
		texts.addView(time, matchWrap());
		LinearLayout location = new LinearLayout(context);
		location.setId(R.id.news_comment_ll);
		location.setVisibility(View.GONE);
		TextView locationText = text("", 12);
		locationText.setId(R.id.news_comment_tv_location);
		location.addView(locationText, wrap());
		texts.addView(location, matchWrap());
		TextView content = text("", 15);
		content.setId(R.id.activity_news_content_comment_content);
		texts.addView(content, matchWrap());
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		block.addView(row, matchWrap());
		return block;
	}

	private LinearLayout vertical() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	private TextView text(String value, int sp) {
		TextView view = new TextView(context);
		view.setText(value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		int pad = dip(4);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	private int dip(int value) {
		// Rounds to the nearest pixel: 8dp at density 1.3125 is 10.5, giving 11 pixels rather than
		// 10.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns a new instance on every call, so no two views share one LayoutParams object.
	 */
	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static LinearLayout.LayoutParams wrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
