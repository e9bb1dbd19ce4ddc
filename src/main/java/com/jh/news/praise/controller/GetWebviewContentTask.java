package com.jh.news.praise.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 取文章正文HTML：success收到HTML文本；请求失败时交给success一个空串，由界面显示"加载失败"
 */
public class GetWebviewContentTask extends BaseTask {
	private Context context;
	private ReturnNewsDTO news;
	private String fromWhere;
	private IAddResult result;
	private String html;

	public GetWebviewContentTask(Context context, ReturnNewsDTO news, String fromWhere, IAddResult result) {
		this.context = context;
		this.news = news;
		this.fromWhere = fromWhere;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		try {
			// Empty request body; the address is the browse address followed by the news id.
			html = new JHHttpClient().request(HttpUtil.URL_NEWS_BROWSER + news.getNewsId(), "");
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request becomes an empty string, so success still runs and the caller shows
			// 加载失败.
			html = "";
		}
		// A null reply is handled the same way as an empty one.
		if (html == null) {
			html = "";
		}
	}

	@Override
	public void success() {
		super.success();
		if (result != null) {
			result.success(html);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			result.fail(errorMessage);
		}
	}
}
