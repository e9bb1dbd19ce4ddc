package com.jh.common.bean;

/**
 * 分页获取推荐、排行、分类的请求
 */
public class RecommendApplicationDTO {
	/**
	 * All three are ints, and any left unset reads as 0.
	 */
	private int hostType;
	private int pageSize;
	private int pageNumber;

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
