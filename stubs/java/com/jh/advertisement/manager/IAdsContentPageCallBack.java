/*
 * Stand-in for the ads component (ads network, not rebuilt here): result of an article-page ad
 * load. Only loadAdsFailed is ever called.
 */
package com.jh.advertisement.manager;

import java.util.List;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 正文页广告加载回调
 */
public interface IAdsContentPageCallBack {
	void loadAdsSuccess(List<AdvertiseResponseDTO> advertisementInfos, int pos);

	void loadAdsFailed(String errMsg);
}
