package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询当前用户是否赞过这条新闻；查询失败按未赞处理，取消后不再回调
 */
public class QueryPraiseTask extends BaseTask {
	/** 查询点赞状态 */
	private static final String URL_QUERY_PRAISE = HttpUtil.URL_BASE
			+ "/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/QueryNewsPraise";

	private int position;
	private IQueryCallback callback;
	private String newsId;
	private boolean praised;
	/**
	 * volatile because cancelTask and the background doTask can run on different threads.
	 */
	private volatile boolean canceled;

	public QueryPraiseTask(int position, IQueryCallback callback, String newsId) {
		this.position = position;
		this.callback = callback;
		this.newsId = newsId;
	}

	/**
	 * 取消：结果回来时不再通知回调
	 */
	public void cancelTask() {
		canceled = true;
	}

	@Override
	public void doTask() throws JHException {
		// Cancelled before start: no request is sent, and success reports nothing.
		if (canceled) {
			return;
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", newsId);
		body.put("UserId", ContextDTO.getUserId());
		try {
			String answer = new JHHttpClient().request(URL_QUERY_PRAISE, GsonUtil.format(body));
			JSONObject json = new JSONObject(answer);
			// Praised only when both IsSuccess and Data are true.
			praised = json.optBoolean("IsSuccess") && json.optBoolean("Data");
		} catch (Exception e) {
			e.printStackTrace();
			// Errors count as not praised instead of failing the task.
			praised = false;
		}
	}

	@Override
	public void success() {
		super.success();
		// Checked again because cancelling can happen while the request runs.
		if (!canceled && callback != null) {
			callback.success(position, praised);
		}
	}
}
