package com.jh.contact.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 最近会话的一行；同一个对方只有一行，所以equals只比较对方id
 */
public class NewlyContactsDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The user who owns this row. toSession sets it to the current user.
	 */
	private String loginUserId;
	private String othersideuserid;
	private boolean read;
	private String headsculpture;
	private String name;
	private int type;
	private String msgId;
	private String img;
	private String url;
	/**
	 * toSession sets only one of sound, img and msgContent, chosen by msgType (2, 3, otherwise
	 * text).
	 */
	private String sound;
	private String msgContent;
	private int msgType;
	private Date date;

	/**
	 * Only othersideuserid counts. contains, remove and indexOf match a row for the same person
	 * whatever its date or content. Two rows with null ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewlyContactsDto)) {
			return false;
		}
		String other = ((NewlyContactsDto) o).othersideuserid;
		return othersideuserid == null ? other == null : othersideuserid.equals(other);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals, so hash-based collections also hold one row per other user.
		return othersideuserid == null ? 0 : othersideuserid.hashCode();
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
