package com.jh.news.praise.controller;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询文章作者所属机构与作者用户：success收到服务器原样的JSON文本
 * {"IsSuccess":bool,"Data":{"OrgId":"…","UserId":"…"}}
 */
public class GetAuthorInfosTask extends BaseTask {
	/** 查询文章作者信息 */
	private static final String URL_GET_AUTHOR_INFOS = HttpUtil.URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNews3SV.svc/GetAuthorInfos";

	private Context context;
	private String newsId;
	private IAddResult result;
	private String answer;

	public GetAuthorInfosTask(Context context, String newsId, IAddResult result) {
		this.context = context;
		this.newsId = newsId;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("NewsId", newsId);
		// The raw reply is passed on unparsed; callers must check IsSuccess themselves.
		answer = new JHHttpClient().request(URL_GET_AUTHOR_INFOS, GsonUtil.format(body));
		// Only an empty reply counts as failure; a reply with IsSuccess false still reaches
		// success.
		if (TextUtils.isEmpty(answer)) {
			setSuccessFlag(false);
		}
	}

	@Override
	public void success() {
		super.success();
		// result may be null; the reply is then dropped.
		if (result != null) {
			result.success(answer);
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
