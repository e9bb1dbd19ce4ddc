package com.jh.common.bean;

/**
 * 分页获取应用评论的请求
 */
public class GetAppPackeageDTO {
	/**
	 * pageNumber and pageSize are ints and read as 0 when their setters are not called.
	 */
	private String appPackageId;
	private int pageNumber;
	private int pageSize;

	public void setAppPackageId(String appPackageId) {
		this.appPackageId = appPackageId;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
