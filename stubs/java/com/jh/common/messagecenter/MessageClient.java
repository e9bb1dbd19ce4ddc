/*
 * Stand-in for the push socket client library (push server, not rebuilt here): keeps the message
 * handlers registered with it; dispatch is the one call through which an incoming packet, from a
 * test or the start, reaches every registered handler. Like the real client it lives in one
 * process: handlers registered by an application that has since been replaced are forgotten.
 */
package com.jh.common.messagecenter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageClient {
	private static final MessageClient instance = new MessageClient();
	private final Map<DefaultMessageHandler, Context> handlers = new ConcurrentHashMap<DefaultMessageHandler, Context>();

	public static MessageClient getInstance() {
		return instance;
	}

	public void regeditHandler(Context context, DefaultMessageHandler handler) {
		Context application = context.getApplicationContext();
		handlers.values().removeIf(owner -> owner != application);
		handlers.put(handler, application);
	}

	public void unregeditHandler(Context context, DefaultMessageHandler handler) {
		handlers.remove(handler);
	}

	/** Hands the packet to every registered handler, on the calling thread. */
	public void dispatch(MessagePacket packet) {
		for (DefaultMessageHandler handler : handlers.keySet()) {
			handler.handleMessage(packet);
		}
	}
}
