package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;

/**
 * 保存一条消息的发送状态
 */
public class ContactDetailComMegStateThread implements Runnable {
	/**
	 * Runs off the UI thread; a failed update is only logged, so it never ends the thread that
	 * runs it.
	 */
	private ChatMsgEntity entity;
	private Context context;

	public ContactDetailComMegStateThread(ChatMsgEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// Saves the entity's current send state, so the entity must already hold the final
			// state when this runs.
			ContactDetailHelper.getInstance(context).updateIsCommegState(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
