/*
 * Serializable record of one app entry for download handling. It holds the app's names, ids,
 * version, size, icon, url and save path, along with download progress and a status. The status
 * setter keeps the previous status, so callers can tell what an entry moved from.
 */
package com.jh.common.bean;

import java.io.Serializable;

public class AppsBean implements Serializable {
	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String AppName;
	public String AppPackageId;
	public String AppPackageName;
	public String ApplicationId;
	public String DownLoadCount;
	public String VersionCode;
	/**
	 * Total size is kept as text and starts as "0" rather than null.
	 */
	public String TotalBytes="0";
	public String Icon;
	public String AppUrl;
	public String AppPackageCode;
	public String id;
	public String savePath;
	public String PublicVersion;
	private boolean isRefreshProgress = true;
	public enum DownLoadStatus {
		/**
		 * setStatus accepts any of these values in any order; no transition is enforced.
		 */
		DOWNLOAD, OPEN, UPDATE, DOWNLOADING,INSTALL,FAIL
	}
	public boolean isRefreshProgress() {
		return isRefreshProgress;
	}
	public void setRefreshProgress(boolean isRefreshProgress) {
		this.isRefreshProgress = isRefreshProgress;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppPackageId() {
		return AppPackageId;
	}
	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}
	public String getAppPackageName() {
		return AppPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}
	public String getApplicationId() {
		return ApplicationId;
	}
	public void setApplicationId(String applicationId) {
		ApplicationId = applicationId;
	}
	public String getDownLoadCount() {
		return DownLoadCount;
	}
	public void setDownLoadCount(String downLoadCount) {
		DownLoadCount = downLoadCount;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}
	
	public String getTotalBytes() {
		return TotalBytes;
	}
	public void setTotalBytes(String totalBytes) {
		TotalBytes = totalBytes;
	}
	public String getAppUrl() {
		return AppUrl;
	}
	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}
	public String getAppPackageCode() {
		return AppPackageCode;
	}
	public void setAppPackageCode(String appPackageCode) {
		AppPackageCode = appPackageCode;
	}
	/**
	 * Both begin as DOWNLOAD, so getBeforeStatus equals getStatus until the first setStatus call.
	 */
	private DownLoadStatus status = DownLoadStatus.DOWNLOAD;
	private DownLoadStatus beforeStatus = DownLoadStatus.DOWNLOAD;
	public DownLoadStatus getStatus() {
		return status;
	}
	/**
	 * Each call shifts the current status into beforeStatus. Starting at DOWNLOAD,
	 * setStatus(DOWNLOADING) then setStatus(INSTALL) leaves status INSTALL and beforeStatus
	 * DOWNLOADING. Setting the same value twice makes both equal.
	 */
	public void setStatus(DownLoadStatus status) {
		this.beforeStatus = this.status;
		this.status = status;
	}
	
	public DownLoadStatus getBeforeStatus() {
		return beforeStatus;
	}
	
	/**
	 * Stored as given, with no range check, and starts at 0.
	 */
	private int downloadProcessValue;
	
	public int getDownloadProcessValue() {
		return downloadProcessValue;
	}
	public void setDownloadProcessValue(int downloadProcessValue) {
		this.downloadProcessValue = downloadProcessValue;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public String getPublicVersion() {
		return PublicVersion;
	}
	public void setPublicVersion(String publicVersion) {
		PublicVersion = publicVersion;
	}
	
}
