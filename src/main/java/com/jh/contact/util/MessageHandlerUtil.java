package com.jh.contact.util;

import android.content.Context;

import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageControler;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在推送通道上登记聊天消息的处理：包里的聊天消息交给MessageControler
 */
public class MessageHandlerUtil {
	private static MessageHandlerUtil instance;
	private Context context;
	/**
	 * One handler instance is kept so that unregisterHandler removes exactly what registerHandler
	 * added.
	 */
	private final DefaultMessageHandler handler = new DefaultMessageHandler() {
		@Override
		public void handleMessage(MessagePacket messagePacket) {
			if (messagePacket == null || messagePacket.getMessages() == null) {
				return;
			}
			// Valid messages are collected first and handed over in one batch per packet.
			List<MessageBody> messages = new ArrayList<MessageBody>();
			for (JHMessage message : messagePacket.getMessages()) {
				// Each message is parsed on its own, so one bad message does not drop the rest of
				// the packet.
				try {
					MessageBody body = GsonUtil.parseMessage(message.getContent(), MessageBody.class);
					// Only types 1 to 3 that have a sender and a message id are kept.
					if (body != null && body.getFromid() != null && body.getMsgId() != null && body.getType() >= 1
							&& body.getType() <= 3) {
						messages.add(body);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty batch never reaches MessageControler.
			if (!messages.isEmpty()) {
				MessageControler.getInstance().receiveMessages(context, messages);
			}
		}
	};

	public static synchronized MessageHandlerUtil getInstance() {
		if (instance == null) {
			instance = new MessageHandlerUtil();
		}
		return instance;
	}

	public void registerHandler(Context context) {
		// The singleton keeps the application context so it does not hold an Activity. The field
		// is null until this is called.
		this.context = context.getApplicationContext();
		MessageClient.getInstance().regeditHandler(context, handler);
	}

	public void unregisterHandler(Context context) {
		MessageClient.getInstance().unregeditHandler(context, handler);
	}
}
