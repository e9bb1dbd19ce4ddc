package com.jh.news.disclose.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拉取当前用户的爆料（含回复）：lastDate为空时取最新的count条，否则取lastDate之后（direction为0）
 * 或之前（direction为1）的count条
 */
public class GetDiscloseInfoTask extends BaseTask {
	private String lastDate;
	private int count;
	private int direction;
	private IGetDisclosedInfoResult result;
	private List<DisclosedInfoDTO> list;

	public GetDiscloseInfoTask(String lastDate, int count, int direction, IGetDisclosedInfoResult result) {
		this.lastDate = lastDate;
		this.count = count;
		this.direction = direction;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("UserId", ContextDTO.getCurrentUserId());
		body.put("AppId", AppSystem.getInstance().getAppId());
		// LastDate is sent exactly as given. A null value asks for the newest count items, and any
		// other value is the start point for the direction.
		body.put("LastDate", lastDate);
		body.put("Count", count);
		body.put("Direction", direction);
		String answer = new JHHttpClient().request(HttpUtil.QUERY_REVELATIONS, GsonUtil.format(body));
		list = GsonUtil.parseList(answer, DisclosedInfoDTO.class);
		// An empty or unparsable answer leaves list null. It is replaced by an empty list so the
		// callback never receives null.
		if (list == null) {
			list = new ArrayList<DisclosedInfoDTO>();
		}
	}

	@Override
	public void success() {
		super.success();
		// result may be null, and then the outcome is only recorded by BaseTask.
		if (result != null) {
			result.success(list);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			result.fail();
		}
	}
}
