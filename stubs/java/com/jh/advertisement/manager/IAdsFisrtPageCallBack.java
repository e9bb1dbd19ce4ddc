/*
 * Stand-in for the ads component (ads network, not rebuilt here): result of the splash-page ad
 * load. Only loadAdsFailed is ever called.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 启动页广告加载回调
 */
public interface IAdsFisrtPageCallBack {
	void loadAdsSuccess(AdvertiseResponseDTO bean, String plateId);

	void loadAdsFailed(String errMsg);
}
