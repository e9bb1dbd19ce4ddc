package com.jh.contact.domain;

import android.text.SpannableString;

import java.util.Date;

/**
 * 聊天消息实体：type 1文字 2语音 3图片；comMeg 0发送中 1已送达 2失败
 */
public class ChatMsgEntity implements Cloneable {
	private Date date;
	private String message;
	private int type;
	private int soundTime;
	/**
	 * Only 1 counts as delivered in isComMeg. Sending (0) and failed (2) both return false.
	 */
	private int comMeg;
	private boolean ourSelf;
	/**
	 * Received voice messages start unread, because toEntity sets read only for types other than
	 * 2.
	 */
	private boolean read;
	/**
	 * Set on receipt when the sender's chat was open at that moment.
	 */
	private boolean readFromNewlyContacts;
	private boolean show;
	private boolean play;
	private String userid;
	private ContactDTO contactDTO;
	private String msgid;
	private String uploadGuid;
	private String localPath;
	private int messageType;
	private int status;
	private String url;
	private String img;
	private String dateChar;
	/**
	 * This is a cached rendering of message, and transient keeps it out of any serialized form.
	 */
	private transient SpannableString spannableString;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public int getComMeg() {
		return comMeg;
	}

	public void setComMeg(int comMeg) {
		this.comMeg = comMeg;
	}

	public boolean isComMeg() {
		// This differs from getComMeg: it answers only whether the message was delivered.
		return comMeg == 1;
	}

	public boolean isOurSelf() {
		return ourSelf;
	}

	public void setOurSelf(boolean ourSelf) {
		this.ourSelf = ourSelf;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isReadFromNewlyContacts() {
		return readFromNewlyContacts;
	}

	public void setReadFromNewlyContacts(boolean readFromNewlyContacts) {
		this.readFromNewlyContacts = readFromNewlyContacts;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUploadGuid() {
		return uploadGuid;
	}

	public void setUploadGuid(String uploadGuid) {
		this.uploadGuid = uploadGuid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}
}
