package com.jh.common.bean;

/**
 * 分页搜索应用的请求；名称为空时是全部应用
 */
public class SearchApplicatioDTO {
	/**
	 * The ints default to 0 and the two names to null when their setters are not called.
	 */
	private int hostType;
	private int pageNumber;
	private int pageSize;
	private String categoryName;
	private String appPackageName;

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
}
