package com.jh.news.praise.controller;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.NewsRequestTask;
import com.jh.news.news.model.ReturnNewsDTO;

import org.json.JSONObject;

import java.util.Map;

/**
 * 赞一条新闻：成功回调success(新闻)，失败回调fail(提示文字)
 */
public class AddPraiseTask extends NewsRequestTask {
	private boolean praise;
	private String message;

	public AddPraiseTask(ReturnNewsDTO news, IAddResult result) {
		// Adds a praise, with the general failure text.
		this(news, result, true, "赞失败");
	}

	/** praise为false时取消赞 */
	AddPraiseTask(ReturnNewsDTO news, IAddResult result, boolean praise, String message) {
		super(news, result);
		this.praise = praise;
		this.message = message;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = body();
		// Adding and removing use the same address; IsPraise chooses which.
		body.put("IsPraise", praise);
		JSONObject json = post(HttpUtil.URL_MANAGE_PRAISE, body);
		boolean success = json != null && json.optBoolean("IsSuccess");
		// The server's Message replaces the default text only when it is non-empty.
		if (json != null && !success && json.optString("Message", "").length() > 0) {
			message = json.optString("Message");
		}
		setSuccessFlag(success);
	}

	@Override
	protected Object failure() {
		// Passed to fail: the default text or the server's message.
		return message;
	}
}
