package com.jh.news.disclose.controller;

import com.jh.news.disclose.model.DisclosedInfoDTO;

import java.util.List;

/**
 * 拉取爆料列表的结果回调，在主线程调用
 */
public interface IGetDisclosedInfoResult {
	/**
	 * From GetDiscloseInfoTask the list may be empty but is never null.
	 */
	void success(List<DisclosedInfoDTO> disclosedInfoList);

	void fail();
}
