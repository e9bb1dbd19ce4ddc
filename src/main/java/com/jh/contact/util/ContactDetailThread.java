/*
 * Runnable that inserts chat messages into the local chat store, either one message or a batch,
 * depending on which constructor was used.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;

import java.util.List;

public class ContactDetailThread implements Runnable {

	private ChatMsgEntity chatMsgEntity;
	private Context context;
	private List<ChatMsgEntity> entities;
	public ContactDetailThread(ChatMsgEntity chatMsgEntity,Context context) {
		this.chatMsgEntity = chatMsgEntity;
		this.context = context;
	}
	
	public ContactDetailThread(List<ChatMsgEntity> entities,Context context) {
		this.entities = entities;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// If both were set, the single message wins. With neither set, the run does nothing,
			// and insert errors are only printed.
			if(chatMsgEntity != null){
				ContactDetailHelper.getInstance(context).insert(chatMsgEntity);
			}else if(entities != null){
				ContactDetailHelper.getInstance(context).insert(entities);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
