package com.jh.news.imageandtest.bean;

/**
 * 报纸（应用）请求头：按PaperId查询一级栏目
 */
public class PaperDto {
	/**
	 * Null until set; nothing here checks the value.
	 */
	private String PaperId;

	public String getPaperId() {
		return PaperId;
	}

	public void setPaperId(String paperId) {
		PaperId = paperId;
	}
}
