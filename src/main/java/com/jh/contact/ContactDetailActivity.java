package com.jh.contact;

import android.content.Intent;
import android.os.Bundle;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.view.ContactDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个联系人的聊天界面；离开时把最后一条消息作为"session"交回会话列表
 */
public class ContactDetailActivity extends BaseCollectActivity {
	/**
	 * These static fields are shared by every instance. onCreate overwrites contactDTO and resets
	 * reqEntity for each new chat.
	 */
	public static ContactDTO contactDTO;
	public static ChatMsgEntity reqEntity;
	public static Class marketMainActivity;
	private ContactDetailView contactDetailView;
	private MessageObserver observer = new MessageObserver() {
		@Override
		public void onMessage(List<MessageBody> messages) {
			final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
			for (MessageBody message : messages) {
				// Only messages from this contact are shown here. Others only update the session
				// list.
				if (contactDTO.getUserid().equals(message.getFromid())) {
					ChatMsgEntity entity = MessageControler.toEntity(message);
					entity.setContactDTO(contactDTO);
					entities.add(entity);
				}
			}
			if (!entities.isEmpty()) {
				// View updates go through the UI thread, since the observer is called from the
				// message saving callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contactDetailView.getSendMessCall().MessCall(entities);
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactDTO = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		reqEntity = null;
		FaceConversionUtil.getInstace().getFileText(this);
		contactDetailView = new ContactDetailView(this);
		setContentView(contactDetailView);
		// While this is set, incoming messages from this contact are marked readFromNewlyContacts.
		MessageControler.getInstance().setSessionId(contactDTO.getUserid());
		MessageControler.getInstance().registerObserver(observer);
	}

	@Override
	public void finish() {
		contactDetailView.msgAdapter.stopAnim();
		AudioTool.getInstance().StopPlayRecord();
		MessageControler.getInstance().setSessionId(null);
		MessageControler.getInstance().unregisterObserver(observer);
		// A session is handed back only if something was said and a last message exists.
		if (contactDTO.isTalked() && reqEntity != null) {
			Intent intent = new Intent();
			intent.putExtra("session", toSession());
			// If this was not started for a result, the session is sent by starting
			// marketMainActivity. Otherwise it goes back through setResult.
			if (getCallingActivity() == null && marketMainActivity != null) {
				intent.setClass(this, marketMainActivity);
				startActivity(intent);
			} else {
				setResult(RESULT_OK, intent);
			}
		}
		super.finish();
	}

	private NewlyContactsDto toSession() {
		NewlyContactsDto session = new NewlyContactsDto();
		session.setOthersideuserid(contactDTO.getUserid());
		session.setName(contactDTO.getName());
		session.setHeadsculpture(contactDTO.getUrl());
		session.setMsgType(reqEntity.getType());
		// Type 2 is voice and 3 is image; anything else is text. SessionAdapter shows placeholders
		// by the same codes.
		if (reqEntity.getType() == 2) {
			session.setSound(reqEntity.getMessage());
		} else if (reqEntity.getType() == 3) {
			session.setImg(reqEntity.getMessage());
		} else {
			session.setMsgContent(reqEntity.getMessage());
		}
		session.setDate(reqEntity.getDate());
		// Marked read because the user has just seen this conversation.
		session.setRead(true);
		session.setLoginUserId(ContextDTO.getCurrentUserId());
		return session;
	}
}
