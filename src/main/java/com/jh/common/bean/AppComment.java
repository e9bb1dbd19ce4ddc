package com.jh.common.bean;

/**
 * 应用评论，字段名与服务器返回的JSON一致
 */
public class AppComment {
	private String Commenter;
	private String SubName;
	private String Description;
	private String SubTime;

	/**
	 * Commenter can be set but has no getter here.
	 */
	public void setCommenter(String commenter) {
		this.Commenter = commenter;
	}

	public String getSubName() {
		return SubName;
	}

	public void setSubName(String subName) {
		this.SubName = subName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getSubTime() {
		return SubTime;
	}

	public void setSubTime(String subTime) {
		this.SubTime = subTime;
	}
}
