package com.jh.news.favor.controller;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;

import org.json.JSONObject;

/**
 * 取消收藏：成功时新闻的error为空串，文章已删除时为"文章已删除"（也走success），其余情况走fail
 */
public class RemoveFavoriteTask extends NewsRequestTask {
	/** 服务器对已删除文章的提示 */
	public static final String DELETED = "文章已删除";

	public RemoveFavoriteTask(ReturnNewsDTO news, IAddResult result) {
		super(news, result);
	}

	@Override
	public void doTask() throws JHException {
		JSONObject json = post(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, body());
		boolean success = false;
		String message = "取消失败";
		if (json != null) {
			// Once an answer arrives, the message starts as the server text, possibly empty. The
			// default text stays only when no answer came.
			message = json.optString("Message", "");
			if (json.optBoolean("IsSuccess")) {
				success = true;
				message = "";
			} else if (DELETED.equals(message)) {
				success = true;
			}
		}
		news.setResult(success);
		news.setError(message);
		setSuccessFlag(success);
	}
}
