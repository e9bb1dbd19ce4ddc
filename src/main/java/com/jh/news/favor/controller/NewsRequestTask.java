package com.jh.news.favor.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 以一条新闻和当前用户请求新闻服务器的任务：成功把这条新闻交给回调，失败交出failure()
 */
public abstract class NewsRequestTask extends BaseTask {
	protected final ReturnNewsDTO news;
	protected final IAddResult result;

	protected NewsRequestTask(ReturnNewsDTO news, IAddResult result) {
		this.news = news;
		this.result = result;
	}

	/** 请求体{NewsId, UserId}，可再加字段 */
	protected Map<String, Object> body() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", news.getNewsId());
		body.put("UserId", ContextDTO.getUserId());
		return body;
	}

	/** 发送请求体，返回应答；请求或解析失败时为null */
	protected JSONObject post(String url, Map<String, Object> body) {
		try {
			// Any exception, including a network error or a non-JSON answer, becomes null.
			// Subclasses decide failure from that value.
			return new JSONObject(new JHHttpClient().request(url, GsonUtil.format(body)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void success() {
		super.success();
		// result may be null, and then the task only records its outcome.
		if (result != null) {
			result.success(news);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			// failure() lets subclasses hand over something other than the news item.
			result.fail(failure());
		}
	}

	/** 失败时交给回调的内容，默认是这条新闻 */
	protected Object failure() {
		return news;
	}
}
