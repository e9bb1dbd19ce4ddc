package com.jh.common.bean;

import java.util.List;

/**
 * 应用详情
 */
public class AppPackageDetail {
	private String appPackageName;
	private String appUpdateTime;
	private String appUrl;
	/**
	 * Counts and sizes are strings and must be parsed before any arithmetic.
	 */
	private String commentCount;
	private String description;
	private String developer;
	private String icon;
	private String packetSize;
	private String praiseCount;
	private String version;
	private List<String> images;

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppUpdateTime() {
		return appUpdateTime;
	}

	public void setAppUpdateTime(String appUpdateTime) {
		this.appUpdateTime = appUpdateTime;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPacketSize() {
		return packetSize;
	}

	public void setPacketSize(String packetSize) {
		this.packetSize = packetSize;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		// The list is stored as given, not copied, so later changes to it show here.
		this.images = images;
	}
}
