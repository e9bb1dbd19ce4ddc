package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;

import org.json.JSONObject;

/**
 * 收藏文章：结果写入新闻的result/error，成功与失败都把这条新闻交给回调
 */
public class AddFavoriteTask extends NewsRequestTask {

	public AddFavoriteTask(Context context, ReturnNewsDTO news, IAddResult result) {
		super(news, result);
	}

	@Override
	public void doTask() throws JHException {
		JSONObject json = post(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, body());
		// A null answer means the request or parse failed, and it counts as failure.
		boolean success = json != null && json.optBoolean("IsSuccess");
		String message = "收藏失败";
		// The server Message replaces the default text only on failure and only when it is not
		// empty. On success, error is always an empty string.
		if (json != null && !success && json.optString("Message", "").length() > 0) {
			message = json.optString("Message");
		}
		news.setResult(success);
		news.setError(success ? "" : message);
		setSuccessFlag(success);
	}
}
