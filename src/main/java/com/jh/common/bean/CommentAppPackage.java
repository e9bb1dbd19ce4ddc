package com.jh.common.bean;

/**
 * 提交应用评论的请求
 */
public class CommentAppPackage {
	/**
	 * Wrapped by CommentAppPackageDTO as its commentDTO. Setters only; any field not set stays
	 * null.
	 */
	private String appId;
	private String appPackageId;
	private String commenter;
	private String description;
	private String headerIcon;
	private String userId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		this.appPackageId = appPackageId;
	}

	public void setCommenter(String commenter) {
		this.commenter = commenter;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
