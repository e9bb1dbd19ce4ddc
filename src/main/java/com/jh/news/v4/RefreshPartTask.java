package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 刷新一个版块：getNetData()为true时从服务器取第一页新闻和焦点图，并带回栏目的版块列表（变了时替换），
 * 保存后结束顶部刷新，在主线程回调doTaskSuccess；为false时直接用已有数据回调
 */
public class RefreshPartTask extends LoadMoreNewsTask {
	/**
	 * These fields carry the results of doTask on the worker to success on the main thread.
	 */
	private boolean netData;
	private List<ReturnNewsDTO> newNews;
	private List<HotSpotNewsDTO> newHots;
	private List<PartDTO> newParts;
	private boolean hasMessage;
	private boolean hasChangePart;

	public RefreshPartTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pullToRefreshView, String paperId, int type) {
		super(context, position, parts, view, pullToRefreshView, paperId, type);
	}

	/**
	 * 是否要向服务器请求；默认总是请求（下拉刷新）。子类可先用内存或本地库中的数据
	 */
	protected boolean getNetData() {
		return true;
	}

	@Override
	public void doTask() throws JHException {
		if (part == null) {
			throw new JHException("no part");
		}
		netData = getNetData();
		if (!netData) {
			isEmptyData = !partHasNews(parts.get(position));
			return;
		}
		checkNet();
		String partId = part.getPartId();
		PartListDTO result = HttpRequestUtil.getPartNews(paperId, partId, type, 1);
		PartDTO newPart = findPart(result, partId);
		// A response without this part counts as empty data, not an error.
		newNews = newPart == null ? new ArrayList<ReturnNewsDTO>() : newPart.getDefaultNews();
		newHots = newPart == null ? new ArrayList<HotSpotNewsDTO>() : newPart.getHotSpot();
		isEmptyData = newNews.isEmpty() && newHots.isEmpty();

		Set<String> oldIds = newsIds(part.getDefaultNews());
		hasMessage = false;
		// True when at least one fetched id is not among the part's current news. Null entries are
		// skipped.
		for (ReturnNewsDTO news : newNews) {
			if (news != null && !oldIds.contains(news.getNewsId())) {
				hasMessage = true;
				break;
			}
		}

		// Only a different id sequence counts as a change. Order matters, so [a,b] to [b,a] is a
		// change.
		hasChangePart = result != null && result.getPartList() != null && !result.getPartList().isEmpty()
				&& !samePartIds(parts, result.getPartList());
		if (hasChangePart) {
			// 版块列表变了：沿用仍在的版块（保留它们的新闻），加入新的版块
			newParts = new ArrayList<PartDTO>();
			for (PartDTO each : result.getPartList()) {
				int index = getPartIndex(each.getPartId(), parts);
				// The refreshed part takes the server copy. Other surviving parts keep their
				// loaded objects and news. New parts come from the server.
				newParts.add(index < 0 || each.getPartId().equals(partId) ? each : parts.get(index));
			}
			PartListDTO partListDTO = new PartListDTO();
			partListDTO.setPaperId(paperId);
			partListDTO.setModifyTime(result.getModifyTime());
			partListDTO.setPartList(newParts);
			PartListDBHelper.getInstance().insertPartList(partListDTO);
		}
		// An empty result never overwrites the stored news.
		if (!isEmptyData) {
			PartListDBHelper.getInstance().insertNewsIntoPart(newNews, partId);
			PartListDBHelper.getInstance().insertHotNewsIntoPart(newHots, partId);
		}
		if (result != null && result.getModifyTime() != null) {
			HomeSharedPrefreshUtil.getInstance().setLastModifyTime(paperId, result.getModifyTime().getTime());
		}
	}

	@Override
	public void success() {
		hideLoading();
		if (pullToRefreshView != null) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
		// Snapshot taken before parts is replaced, so doTaskSuccess can compare old and new.
		List<PartDTO> preParts = parts == null ? null : new ArrayList<PartDTO>(parts);
		if (netData) {
			if (!isEmptyData) {
				rearrangeHotsNews(part, newHots);
				part.getHotSpot().clear();
				part.getHotSpot().addAll(newHots);
				part.getDefaultNews().clear();
				part.getDefaultNews().addAll(newNews);
			}
			if (hasChangePart) {
				// Put back the in-memory part object, now holding the fresh lists, so the list
				// keeps the same instance.
				for (int i = 0; i < newParts.size(); i++) {
					if (newParts.get(i).getPartId().equals(part.getPartId())) {
						newParts.set(i, part);
					}
				}
				// Mutated in place, so everything holding this list sees the new parts.
				parts.clear();
				parts.addAll(newParts);
			}
		}
		doTaskSuccess(preParts, parts, position, hasMessage, hasChangePart);
	}

	private static boolean samePartIds(List<PartDTO> oldParts, List<PartDTO> newParts) {
		if (oldParts == null || oldParts.size() != newParts.size()) {
			return false;
		}
		for (int i = 0; i < oldParts.size(); i++) {
			String oldId = oldParts.get(i).getPartId();
			// A null old id never matches.
			if (oldId == null || !oldId.equals(newParts.get(i).getPartId())) {
				return false;
			}
		}
		return true;
	}
}
