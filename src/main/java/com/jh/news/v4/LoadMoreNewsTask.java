package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 上拉加载版块的下一页新闻：追加到版块的新闻列表并保存，结束底部刷新后回调doTaskSuccess
 */
public class LoadMoreNewsTask extends BaseTask {
	/** 无网络时fail收到的消息 */
	public static final String NO_NET = "no_net";

	protected Context context;
	protected int position;
	protected List<PartDTO> parts;
	/** parts.get(position) */
	protected PartDTO part;
	protected View view;
	protected PullToRefreshView pullToRefreshView;
	protected String paperId;
	protected int type;
	/** 服务器没有返回新的内容 */
	protected boolean isEmptyData;

	private List<ReturnNewsDTO> moreNews;

	public LoadMoreNewsTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pullToRefreshView, String paperId, int type) {
		this.context = context;
		this.position = position;
		this.parts = parts;
		this.view = view;
		this.pullToRefreshView = pullToRefreshView;
		this.paperId = paperId;
		this.type = type;
		// An out-of-range position leaves part null, and doTask then fails with "no part".
		if (parts != null && position >= 0 && position < parts.size()) {
			part = parts.get(position);
		}
	}

	/**
	 * 版块有新闻
	 */
	public static boolean partHasNews(PartDTO part) {
		return part != null && part.getDefaultNews() != null && !part.getDefaultNews().isEmpty();
	}

	/**
	 * 有焦点图
	 */
	public static boolean hasTurnNews(List<HotSpotNewsDTO> hots) {
		return hots != null && !hots.isEmpty();
	}

	/**
	 * 版块在列表中的位置，没有时为-1
	 */
	public static int getPartIndex(String partId, List<PartDTO> parts) {
		if (partId == null || parts == null) {
			return -1;
		}
		for (int i = 0; i < parts.size(); i++) {
			PartDTO part = parts.get(i);
			if (part != null && partId.equals(part.getPartId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		showLoading();
	}

	@Override
	public void doTask() throws JHException {
		if (part == null) {
			throw new JHException("no part");
		}
		checkNet();
		// Works on a copy so the shared list is not changed off the main thread. success() appends
		// to the real list.
		List<ReturnNewsDTO> old = new ArrayList<ReturnNewsDTO>(part.getDefaultNews());
		// The page comes from the count already loaded. 40 news ask for page 3, and 45 also give
		// 45/20+1 = 3, so a partial page is asked again and repeats are dropped by id.
		int pageIndex = old.size() / HttpRequestUtil.PAGE_SIZE + 1;
		PartListDTO result = HttpRequestUtil.getPartNews(paperId, part.getPartId(), type, pageIndex);
		PartDTO newPart = findPart(result, part.getPartId());
		moreNews = new ArrayList<ReturnNewsDTO>();
		if (newPart != null) {
			// Keeps only news whose id is new. Other parts in the answer are ignored.
			Set<String> ids = newsIds(old);
			for (ReturnNewsDTO news : newPart.getDefaultNews()) {
				if (news != null && !ids.contains(news.getNewsId())) {
					moreNews.add(news);
				}
			}
		}
		// True when nothing new came back. The database is then left untouched.
		isEmptyData = moreNews.isEmpty();
		if (!isEmptyData) {
			old.addAll(moreNews);
			// The whole list is saved because insertNewsIntoPart replaces the part's stored news.
			PartListDBHelper.getInstance().insertNewsIntoPart(old, part.getPartId());
		}
	}

	@Override
	public void success() {
		super.success();
		hideLoading();
		if (pullToRefreshView != null) {
			pullToRefreshView.onFooterRefreshComplete();
		}
		// Copies the list only. It holds the same PartDTO objects, so they also receive the
		// appended news.
		List<PartDTO> preParts = parts == null ? null : new ArrayList<PartDTO>(parts);
		if (moreNews != null && !moreNews.isEmpty()) {
			part.getDefaultNews().addAll(moreNews);
		}
		// Loading more always reports no new message and an unchanged part list.
		doTaskSuccess(preParts, parts, position, false, false);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		hideLoading();
		if (pullToRefreshView != null) {
			pullToRefreshView.onFooterRefreshComplete();
			// Both header and footer are ended because a failure can follow either kind of
			// refresh.
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 把新的焦点图整理后再放进版块（例如保留原有的广告）
	 */
	protected void rearrangeHotsNews(PartDTO part, List<HotSpotNewsDTO> newHots) {
	}

	/**
	 * 主线程上，数据已放进parts之后调用
	 *
	 * @param preParts 加载前的版块列表
	 * @param parts 加载后的版块列表
	 * @param hasMessage 有新内容
	 * @param hasChangePart 版块列表变了
	 */
	protected void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts, int position, boolean hasMessage,
			boolean hasChangePart) {
	}

	/**
	 * 开始加载时调用；页面的加载图由界面自己显示
	 */
	protected void showLoading() {
	}

	/**
	 * 结束时隐藏页面上记下的加载图（view的R.id.InLoading_ll标记）
	 */
	protected void hideLoading() {
		if (view != null) {
			Object loading = view.getTag(R.id.InLoading_ll);
			if (loading instanceof View) {
				((View) loading).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 无网络时以"no_net"失败
	 */
	protected void checkNet() {
		if (context != null && !NetStatus.hasNet(context)) {
			// fail receives NO_NET, so callers can tell a missing network from other errors.
			throw new JHException(NO_NET);
		}
	}

	static PartDTO findPart(PartListDTO partListDTO, String partId) {
		if (partListDTO == null || partListDTO.getPartList() == null) {
			return null;
		}
		int index = getPartIndex(partId, partListDTO.getPartList());
		// null when the answer does not contain this part.
		return index < 0 ? null : partListDTO.getPartList().get(index);
	}

	static Set<String> newsIds(List<ReturnNewsDTO> news) {
		Set<String> ids = new HashSet<String>();
		for (ReturnNewsDTO dto : news) {
			if (dto != null) {
				ids.add(dto.getNewsId());
			}
		}
		return ids;
	}
}
