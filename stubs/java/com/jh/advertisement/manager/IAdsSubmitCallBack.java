/*
 * Stand-in for the ads component (ads network, not rebuilt here): result of an ad statistics
 * submission. Nothing submits in this app, so it is never called.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;

/**
 * 广告统计提交回调
 */
public interface IAdsSubmitCallBack {
	void loadAdsSuccess(String ADId);

	void loadAdsFailed(String errMsg);

	void loadAdsSuccessOO(AdsSubmitRequestDTO req);
}
