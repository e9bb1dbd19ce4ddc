package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把收到的广告消息交给登记的界面
 */
public class MessageManager {
	private static MessageManager instance;
	/**
	 * Copy-on-write lets a handler add or remove itself during dispatch without breaking the loop.
	 */
	private final List<AdvertiseMessageHandler> handlers = new CopyOnWriteArrayList<AdvertiseMessageHandler>();

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void addHandler(AdvertiseMessageHandler handler) {
		// Registering the same handler twice has no effect.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(AdvertiseMessageHandler handler) {
		handlers.remove(handler);
	}

	/** 依次交给登记的界面，直到有一个处理了；返回是否有界面收到 */
	public boolean dispatch(AdvertiseMessageDto dto) {
		for (AdvertiseMessageHandler handler : handlers) {
			if (handler.hasMessage(dto)) {
				break;
			}
		}
		// Returns true whenever any handler is registered, even if all of them returned false. The
		// caller then skips the notification.
		return !handlers.isEmpty();
	}
}
