package com.jh.common.bean;

/**
 * 检查新版本的请求
 */
public class UpdateReq {
	/**
	 * All three are fixed in the constructor. VersionCode is a String, not an int.
	 */
	private String AppId;
	private String AppPackageId;
	private String VersionCode;

	public UpdateReq(String appId, String appPackageId, String versionCode) {
		AppId = appId;
		AppPackageId = appPackageId;
		VersionCode = versionCode;
	}
}
