package com.jh.news.praise.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDTO;

/**
 * 取一级栏目首页的版块与新闻：类型0用一个参数的请求，2、3把栏目类型一起传；
 * success收到PartListDTO，出错或没有结果回调fail
 */
public class GetFirstInPageContentTask extends BaseTask {
	private Context context;
	private String partId;
	private int orderStatus;
	private IAddResult result;
	private PartListDTO partListDTO;

	public GetFirstInPageContentTask(Context context, String partId, int orderStatus, IAddResult result) {
		this.context = context;
		this.partId = partId;
		this.orderStatus = orderStatus;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		try {
			// 0 uses the one-argument request; every other value, not only 2 and 3, sends the type
			// as well.
			if (orderStatus == 0) {
				partListDTO = HttpRequestUtil.getPartListDTO(partId);
			} else {
				partListDTO = HttpRequestUtil.getPartListDTO(partId, orderStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes a null result and so a fail callback, instead of propagating.
			partListDTO = null;
		}
		if (partListDTO == null) {
			setSuccessFlag(false);
		}
	}

	@Override
	public void success() {
		super.success();
		if (result != null) {
			result.success(partListDTO);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (result != null) {
			// The caller always gets this fixed text, never errorMessage.
			result.fail("get pageContent error");
		}
	}
}
