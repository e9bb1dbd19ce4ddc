package com.jh.contact.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 推送来的一条广告消息；content的第一条是列表中显示的内容
 */
public class AdvertiseMessageDto implements Serializable {
	/**
	 * Keep this value when changing fields, so serialized copies still load.
	 */
	private static final long serialVersionUID = 1L;
	private String loginUserId;
	private String fromid;
	private String msgid;
	private Date date;
	private boolean read;
	private String iconPath;
	private String userName;
	private int status;
	/**
	 * May be null or empty. Callers must check before taking the first entry that the list
	 * displays.
	 */
	private List<MessageDetal> content;

	/**
	 * One item of the advertisement, holding text, an image and a link. It has only getters here.
	 */
	public static class MessageDetal implements Serializable {
		private static final long serialVersionUID = 1L;
		private String text;
		private String img;
		private String url;

		public String getText() {
			return text;
		}

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getFromid() {
		return fromid;
	}

	public String getMsgid() {
		return msgid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStatus() {
		return status;
	}

	public List<MessageDetal> getContent() {
		return content;
	}
}
