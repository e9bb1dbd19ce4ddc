package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;

import org.json.JSONObject;

/**
 * 向服务器查询当前用户是否收藏了这条新闻：已收藏回调success，未收藏或查询失败回调fail
 */
public class GetCollectTask extends NewsRequestTask {

	public GetCollectTask(Context context, ReturnNewsDTO news, IAddResult result) {
		super(news, result);
	}

	@Override
	public void doTask() throws JHException {
		JSONObject json = post(HttpUtil.URL_GET_COLLECT_STATE, body());
		// IsSuccess and Data must both be true. "Not favorited" and "query failed" end up on the
		// same path.
		setSuccessFlag(json != null && json.optBoolean("IsSuccess") && json.optBoolean("Data"));
	}
}
