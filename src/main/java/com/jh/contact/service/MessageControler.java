package com.jh.contact.service;

import android.content.Context;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天消息的处理：收到的消息去掉已保存过的，保存其余的，再通知登记的观察者；记录当前打开的会话
 */
public class MessageControler {
	private static MessageControler instance;
	private String sessionId;
	/**
	 * Copy-on-write lets observers unregister, for example in finish, while a notification loop is
	 * iterating.
	 */
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

	public static synchronized MessageControler getInstance() {
		if (instance == null) {
			instance = new MessageControler();
		}
		return instance;
	}

	/** 当前打开的会话的对方id，没有时为null */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void registerObserver(MessageObserver observer) {
		// A repeated registration is ignored, so each observer gets every batch once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void receiveMessages(final Context context, final List<MessageBody> messages) {
		// Per the class rule, messages already saved are removed from this same list. finish
		// therefore returns early when all of them were duplicates.
		ContactDetailHelper.getInstance(context).hasRepeatMsg(messages, new DBExecutorHelper.FinishDBTask() {
			@Override
			public void finish(Object data) {
				if (messages.isEmpty()) {
					return;
				}
				List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
				try {
					for (MessageBody message : messages) {
						ChatMsgEntity entity = toEntity(message);
						// True when the sender's chat is the one currently open.
						entity.setReadFromNewlyContacts(message.getFromid().equals(sessionId));
						entities.add(entity);
						// The session row is written per message. The chat records are written in
						// one batch afterwards.
						NewlyContactsHelper.getInstance(context).insert(entity);
					}
					ContactDetailHelper.getInstance(context).insert(entities);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (MessageObserver observer : observers) {
					// Observers get the raw MessageBody list, on the thread that runs this
					// callback.
					observer.onMessage(messages);
				}
			}
		});
	}

	/** 收到的消息转为当前用户的聊天记录 */
	public static ChatMsgEntity toEntity(MessageBody message) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(message.getFromid());
		contact.setName(message.getUserName());
		contact.setUrl(message.getIconPath());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setOurSelf(false);
		entity.setContactDTO(contact);
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setDate(new Date(message.getDate()));
		entity.setType(message.getType());
		entity.setMessage(message.getMessage());
		entity.setSoundTime(message.getSoundtime());
		entity.setMsgid(message.getMsgId());
		// Received messages count as delivered. Voice stays unread until played.
		entity.setComMeg(1);
		entity.setShow(true);
		entity.setRead(message.getType() != 2);
		return entity;
	}
}
