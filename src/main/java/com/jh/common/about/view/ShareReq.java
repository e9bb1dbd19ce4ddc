package com.jh.common.about.view;

/**
 * 获取分享内容的请求
 */
public class ShareReq {
	private String AppId;
	private String AppPackageId;

	/**
	 * There are no getters. The fields keep the capitalised names of the request.
	 */
	public ShareReq(String appId, String appPackageId) {
		AppId = appId;
		AppPackageId = appPackageId;
	}
}
