package com.jh.common.bean;

/**
 * 在线用户
 */
public class OnLineUserDTO {
	/**
	 * The lower-case name matches the userid key in the list JSON.
	 */
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
