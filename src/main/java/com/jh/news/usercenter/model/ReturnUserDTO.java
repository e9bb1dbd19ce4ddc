package com.jh.news.usercenter.model;

import java.io.Serializable;

/**
 * 用户信息；Result为最近一次修改操作是否成功，不是服务器字段
 */
public class ReturnUserDTO implements Serializable {
	/**
	 * Field names are the JSON keys of the server answer and of the user JSON that User saves, so
	 * renaming a field stops it from being filled.
	 */
	private String UserId;
	private String UserName;
	private String Photo;
	/** 性别，数字文本，1为女 */
	private String Sex;
	/** 个性签名 */
	private String Personalized;
	/**
	 * transient keeps it out of Java serialization, so a deserialized copy always reads false.
	 */
	private transient boolean Result;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getPersonalized() {
		return Personalized;
	}

	public void setPersonalized(String personalized) {
		Personalized = personalized;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}
}
