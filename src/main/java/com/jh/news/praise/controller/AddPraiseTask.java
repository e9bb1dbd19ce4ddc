package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 赞一条新闻：成功回调success(新闻)，失败回调fail(提示文字)
 */
public class AddPraiseTask extends BaseTask {
	private ReturnNewsDTO news;
	private IAddResult result;
	private boolean praise;
	private String message;

	public AddPraiseTask(ReturnNewsDTO news, IAddResult result) {
		this(news, result, true, "赞失败");
	}

	/** praise为false时取消赞 */
	AddPraiseTask(ReturnNewsDTO news, IAddResult result, boolean praise, String message) {
		this.news = news;
		this.result = result;
		this.praise = praise;
		this.message = message;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", news.getNewsId());
		body.put("UserId", ContextDTO.getUserId());
		body.put("IsPraise", praise);
		boolean success = false;
		try {
			String answer = new JHHttpClient().request(HttpUtil.URL_MANAGE_PRAISE, GsonUtil.format(body));
			JSONObject json = new JSONObject(answer);
			success = json.optBoolean("IsSuccess");
			if (!success && json.optString("Message", "").length() > 0) {
				message = json.optString("Message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
			result.fail(message);
		}
	}
}
