package com.jh.common.messagecenter;

/**
 * 消息包处理者，子类覆盖handleMessage
 */
public class DefaultMessageHandler {

	public DefaultMessageHandler() {
	}

	/**
	 * Does nothing by default; subclasses override it to act on the packet.
	 */
	public void handleMessage(MessagePacket messagePacket) {
	}
}
