package com.jh.contact.domain;

import java.io.Serializable;

/**
 * 联系人，字段名与用户服务返回的JSON一致
 */
public class ContactDTO implements Serializable {
	/**
	 * Passed between activities as the Serializable "ContactDTO" extra. Keep this value stable
	 * across field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String userid;
	private String name;
	private String url;
	private String userAccount;
	private boolean normal;
	/**
	 * ContactDetailActivity returns a session on finish only when this is true.
	 */
	private boolean talked;
	private String msgId;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public boolean isTalked() {
		return talked;
	}

	public void setTalked(boolean talked) {
		this.talked = talked;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
