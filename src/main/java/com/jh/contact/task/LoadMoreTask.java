/*
 * Background task that loads one page of chat messages between the current user and another user
 * from the local database, using a date and a page size, and hands the list to a callback on
 * success.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.exception.JHException;

import java.util.Date;
import java.util.List;

public class LoadMoreTask extends BaseTask {
	
	private ICallBack<List<ChatMsgEntity>> callBack;
	private List<ChatMsgEntity> chatMessages;
	private Date date;
	private int pageSize;
	private String userId;
	
	public LoadMoreTask() {
	}
	
	public LoadMoreTask(String userId,Date date,int pageSize,ICallBack<List<ChatMsgEntity>> callBack) {
		this.date = date;
		this.pageSize = pageSize;
		this.userId = userId;
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		// Query failures are only printed, which leaves chatMessages unchanged (null on a fresh
		// task).
		try {
			chatMessages = ContactDetailHelper
					.getInstance(AppSystem.getInstance().getContext())
					.queryAdviewsChatMsg(ContextDTO.getCurrentUserId(),userId,date,
							pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		super.success();
		// The no-argument constructor leaves callBack null, so in that case nothing is delivered.
		if(callBack != null){
			callBack.success(chatMessages);
		}
	}
}
