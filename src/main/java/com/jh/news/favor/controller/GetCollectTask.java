package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器查询当前用户是否收藏了这条新闻：已收藏回调success，未收藏或查询失败回调fail
 */
public class GetCollectTask extends BaseTask {
	private Context context;
	private ReturnNewsDTO news;
	private IAddResult result;

	public GetCollectTask(Context context, ReturnNewsDTO news, IAddResult result) {
		this.context = context;
		this.news = news;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", news.getNewsId());
		body.put("UserId", ContextDTO.getUserId());
		boolean collected = false;
		try {
			String answer = new JHHttpClient().request(HttpUtil.URL_GET_COLLECT_STATE, GsonUtil.format(body));
			JSONObject json = new JSONObject(answer);
			collected = json.optBoolean("IsSuccess") && json.optBoolean("Data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSuccessFlag(collected);
	}

	@Override
	public void success() {
		super.success();
		if (result != null) {
			result.success(news);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			result.fail(news);
		}
	}
}
