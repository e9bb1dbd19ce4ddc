package com.jh.news.praise.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 取本应用的一级栏目：success收到List&lt;SideiItemDto&gt;（可能为空），请求出错回调fail
 */
public class GetFirstLevelPartTask extends BaseTask {
	private Context context;
	private IAddResult result;
	private List<SideiItemDto> parts;
	private String error;

	public GetFirstLevelPartTask(Context context, IAddResult result) {
		this.context = context;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		PaperDto header = new PaperDto();
		// The app id is sent as the paper id of the request.
		header.setPaperId(AppSystem.getInstance().getAppId());
		try {
			parts = HttpRequestUtil.GetOneLevelPartDto(header);
		} catch (Exception e) {
			e.printStackTrace();
			// Kept so fail reports this text instead of the message it is given.
			error = "get firstPart error";
			setSuccessFlag(false);
			return;
		}
		// No parts is a success with an empty list, so callers never receive null.
		if (parts == null) {
			parts = new ArrayList<SideiItemDto>();
		}
	}

	@Override
	public void success() {
		super.success();
		if (result != null) {
			result.success(parts);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			// errorMessage is used only when this task did not record its own text.
			result.fail(error != null ? error : errorMessage);
		}
	}
}
