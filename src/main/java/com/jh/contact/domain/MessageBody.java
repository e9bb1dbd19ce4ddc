package com.jh.contact.domain;

/**
 * 推送通道上收发的聊天消息
 */
public class MessageBody {
	/**
	 * Epoch milliseconds. toEntity wraps it in a Date.
	 */
	private long date;
	/**
	 * Must not be null: receiveMessages calls equals on it directly.
	 */
	private String fromid;
	private int soundtime;
	private String message;
	/**
	 * Same codes as ChatMsgEntity: type 2 is voice and arrives unread, and soundtime is its
	 * length.
	 */
	private int type;
	private String iconPath;
	private String userName;
	private String msgId;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
