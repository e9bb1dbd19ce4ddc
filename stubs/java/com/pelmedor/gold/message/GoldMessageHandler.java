/*
 * Stand-in for the gold-coin module's push-message handler (hosted gold service, not rebuilt here):
 * no gold messages exist, so it handles nothing.
 */
package com.pelmedor.gold.message;

import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.MessagePacket;

/**
 * 金币消息处理：没有金币消息
 */
public class GoldMessageHandler extends DefaultMessageHandler {

	@Override
	public void handleMessage(MessagePacket messagePacket) {
	}
}
