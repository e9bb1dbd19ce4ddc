package com.jh.news.v4.ads;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.v4.PartDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块轮播图中的广告编排；广告网络不可用，没有广告，轮播图保持原样
 */
public class ADsArrangementManager {
	private static ADsArrangementManager instance;

	private final List<AdvertiseResponseDTO> partTurnADs = new ArrayList<AdvertiseResponseDTO>();
	private int adOrderIndex;

	private ADsArrangementManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized ADsArrangementManager getInstance() {
		if (instance == null) {
			instance = new ADsArrangementManager();
		}
		return instance;
	}

	/**
	 * 已加载的轮播广告（没有时为空列表）
	 */
	public List<AdvertiseResponseDTO> getPartTurnADs() {
		// Returns a copy, so callers cannot change the stored list.
		return new ArrayList<AdvertiseResponseDTO>(partTurnADs);
	}

	/**
	 * 把广告排进版块的轮播图；没有广告时轮播图不变
	 */
	public void setHotNews(List<AdvertiseResponseDTO> ads, List<HotSpotNewsDTO> hots, PartDTO part) {
		// Null or empty input returns without touching hots or part.
		if (ads == null || ads.isEmpty() || hots == null || part == null) {
			return;
		}
		// 广告只来自广告网络，这里从不会有广告
	}

	/**
	 * 下一条要排入的广告序号
	 */
	public void setAdOrderIndex(int adOrderIndex) {
		this.adOrderIndex = adOrderIndex;
	}
}
