package com.jh.common.bean;

/**
 * 检查新版本的应答；UpdateStatus取JHApplication.UpdateFlag的四个值
 */
public class UpdateReponse {
	/**
	 * The server's fields have getters only, and only Description can be replaced. PackageSize is
	 * a long, so sizes over 2,147,483,647 bytes fit.
	 */
	private boolean IsSuccess;
	private int UpdateStatus;
	private String Description;
	private String NewVersion;
	private long PackageSize;
	private String DownLoadUrl;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public int getUpdateStatus() {
		return UpdateStatus;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getNewVersion() {
		return NewVersion;
	}

	public long getPackageSize() {
		return PackageSize;
	}

	public String getDownLoadUrl() {
		return DownLoadUrl;
	}
}
