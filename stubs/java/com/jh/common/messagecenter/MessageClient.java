/*
 * Stand-in for the push socket client library (push server, not rebuilt here): keeps the message
 * handlers registered with it; dispatch is the one call through which an incoming packet, from a
 * test or the start, reaches every registered handler.
 */
package com.jh.common.messagecenter;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
	private static final MessageClient instance = new MessageClient();
	private final CopyOnWriteArrayList<DefaultMessageHandler> handlers = new CopyOnWriteArrayList<DefaultMessageHandler>();

	public static MessageClient getInstance() {
		return instance;
	}

	public void regeditHandler(Context context, DefaultMessageHandler handler) {
		handlers.addIfAbsent(handler);
	}

	public void unregeditHandler(Context context, DefaultMessageHandler handler) {
		handlers.remove(handler);
	}

	/** Hands the packet to every registered handler, on the calling thread. */
	public void dispatch(MessagePacket packet) {
		for (DefaultMessageHandler handler : handlers) {
			handler.handleMessage(packet);
		}
	}
}
