/*
 * Runnable that saves a chat message's state through the chat detail helper; a null message is
 * skipped and database errors are only printed.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;

public class ContactDetailStateThread implements Runnable {

	private ChatMsgEntity chatMsgEntity;
	private Context context;
	public ContactDetailStateThread(ChatMsgEntity chatMsgEntity,Context context) {
		this.chatMsgEntity = chatMsgEntity;
		this.context = context;
	}

	@Override
	public void run() {
		if(chatMsgEntity != null){
			try {
				ContactDetailHelper.getInstance(context)
						.updateState(chatMsgEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
