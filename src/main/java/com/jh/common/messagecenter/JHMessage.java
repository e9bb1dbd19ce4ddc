package com.jh.common.messagecenter;

/**
 * 推送来的一条消息，content为JSON文本
 */
public class JHMessage {
	/**
	 * Raw JSON text; nothing in this class parses it.
	 */
	private String content;

	public JHMessage() {
	}

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
