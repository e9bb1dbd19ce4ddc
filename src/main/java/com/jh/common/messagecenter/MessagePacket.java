package com.jh.common.messagecenter;

import java.util.List;

/**
 * 一次推送的消息包
 */
public class MessagePacket {
	/**
	 * null until set; the list is kept as passed.
	 */
	private List<JHMessage> messages;

	public MessagePacket() {
	}

	public MessagePacket(List<JHMessage> messages) {
		this.messages = messages;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<JHMessage> messages) {
		this.messages = messages;
	}
}
