package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * 收到广告消息的界面；返回true表示已处理，不再交给其它界面
 */
public interface AdvertiseMessageHandler {

	/**
	 * Returning true stops the message from reaching handlers registered later.
	 */
	boolean hasMessage(AdvertiseMessageDto dto);
}
