package com.jh.news.v4.ads;

/**
 * 轮播广告加载结果
 */
public interface ITurnADsLoad {
	/**
	 * LoadADsTask calls this from success, and LoadADsFailed from fail.
	 */
	void LoadADsSuccess();

	void LoadADsFailed();
}
