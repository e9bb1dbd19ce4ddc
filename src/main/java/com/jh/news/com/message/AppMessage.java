/*
 * Holds the fields of one app message as a mutable bean: part id, part name, title, business id,
 * three int type codes, a show flag and a first part id, each read and written through a plain
 * getter and setter with no checks.
 */
package com.jh.news.com.message;

public class AppMessage {

	private String PartId;
	private String PartName;
	private String Title;
	private String BizId;
	private int appType;
	private int childType;
	private int NewsType;
	private boolean IsShow;

	/**
	 * The getter keeps the field name IsShow and adds the usual is prefix, giving isIsShow.
	 */
	public boolean isIsShow() {
		return IsShow;
	}

	public void setIsShow(boolean isShow) {
		IsShow = isShow;
	}

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		PartId = partId;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		PartName = partName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getChildType() {
		return childType;
	}

	public void setChildType(int childType) {
		this.childType = childType;
	}

	public String getBizId() {
		return BizId;
	}

	public void setBizId(String bizId) {
		BizId = bizId;
	}

	public int getNewsType() {
		return NewsType;
	}

	public void setNewsType(int newsType) {
		NewsType = newsType;
	}

	/**
	 * Declared after the other accessors but, like the other strings, stays null until its setter
	 * is called.
	 */
	private String FirstPartId;

	public String getFirstPartId() {
		return FirstPartId;
	}

	public void setFirstPartId(String firstPartId) {
		FirstPartId = firstPartId;
	}

}
