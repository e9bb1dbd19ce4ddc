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
 * 收藏文章：结果写入新闻的result/error，成功与失败都把这条新闻交给回调
 */
public class AddFavoriteTask extends BaseTask {
	private Context context;
	private ReturnNewsDTO news;
	private IAddResult result;

	public AddFavoriteTask(Context context, ReturnNewsDTO news, IAddResult result) {
		this.context = context;
		this.news = news;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", news.getNewsId());
		body.put("UserId", ContextDTO.getUserId());
		boolean success = false;
		String message = "收藏失败";
		try {
			String answer = new JHHttpClient().request(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, GsonUtil.format(body));
			JSONObject json = new JSONObject(answer);
			success = json.optBoolean("IsSuccess");
			if (!success && json.optString("Message", "").length() > 0) {
				message = json.optString("Message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		news.setResult(success);
		news.setError(success ? "" : message);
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
