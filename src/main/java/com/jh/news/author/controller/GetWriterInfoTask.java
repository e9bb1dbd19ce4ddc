package com.jh.news.author.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询文章作者的用户Id（与GetAuthorInfosTask同一个查询，取Data.UserId）；
 * 没有作者或请求出错时回调fail
 */
public class GetWriterInfoTask extends BaseTask {
	/** 查询文章作者信息 */
	private static final String URL_GET_AUTHOR_INFOS = HttpUtil.URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNews3SV.svc/GetAuthorInfos";

	private Context context;
	private String newsId;
	private IAddResult result;
	private String authorId;

	public GetWriterInfoTask(Context context, String newsId, IAddResult result) {
		this.context = context;
		this.newsId = newsId;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", newsId);
		// A network failure after the retries arrives here as JHIOException and is not wrapped.
		String answer = new JHHttpClient().request(URL_GET_AUTHOR_INFOS, GsonUtil.format(body));
		try {
			JSONObject json = new JSONObject(answer);
			JSONObject data = json.optJSONObject("Data");
			// authorId stays null when IsSuccess is false, Data is missing or UserId is empty.
			// That raises the error below.
			if (json.optBoolean("IsSuccess") && data != null) {
				String id = data.optString("UserId", "");
				authorId = id.length() == 0 ? null : id;
			}
		} catch (Exception e) {
			// JSON parse errors are rethrown as JHException.
			throw new JHException(e);
		}
		if (authorId == null) {
			throw new JHException("没有作者");
		}
	}

	public String getAuthorId() {
		return authorId;
	}

	@Override
	public void success() {
		super.success();
		// result may be null, in which case only the base class handles the outcome.
		if (result != null) {
			result.success(authorId);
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
