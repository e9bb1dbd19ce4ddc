package com.jh.contact.domain;

/**
 * 手机通讯录中的一条联系人
 */
public class ContactInfo {
	/**
	 * The number is kept as text, so leading zeros and a plus sign survive.
	 */
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
