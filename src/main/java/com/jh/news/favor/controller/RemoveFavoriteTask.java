package com.jh.news.favor.controller;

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
 * 取消收藏：成功时新闻的error为空串，文章已删除时为"文章已删除"（也走success），其余情况走fail
 */
public class RemoveFavoriteTask extends BaseTask {
	/** 服务器对已删除文章的提示 */
	public static final String DELETED = "文章已删除";

	private ReturnNewsDTO news;
	private IAddResult result;

	public RemoveFavoriteTask(ReturnNewsDTO news, IAddResult result) {
		this.news = news;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", news.getNewsId());
		body.put("UserId", ContextDTO.getUserId());
		boolean success = false;
		String message = "取消失败";
		try {
			String answer = new JHHttpClient().request(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, GsonUtil.format(body));
			JSONObject json = new JSONObject(answer);
			message = json.optString("Message", "");
			if (json.optBoolean("IsSuccess")) {
				success = true;
				message = "";
			} else if (DELETED.equals(message)) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		news.setResult(success);
		news.setError(message);
		setSuccessFlag(success);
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
