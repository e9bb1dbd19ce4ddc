/*
 * Callback that receives a batch of message bodies in one notification.
 */
package com.jh.contact.service;

import com.jh.contact.domain.MessageBody;

import java.util.List;

/** 
 * 消息通知 
 */
public interface MessageObserver {
	void onMessage(List<MessageBody> msgList);
}
