/*
 * Fetches the start-screen image information for the current app package as a background task, and
 * hands the parsed AppPackFaceStartImgDTO to the subclass through the abstract
 * success(AppPackFaceStartImgDTO).
 */
package com.jh.common.about.service;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.ApprovalAddress;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 获取启动画面draw在task的封装
 */

public abstract class GetFaceTask extends BaseTask {

	/** 启动画面信息 */
	private AppPackFaceStartImgDTO reponse;

	@Override
	public void doTask() throws JHException {
		String appPackageId = AppSystem.getInstance().getAppPackageId();
		// The request body is a hand-built JSON object holding only the package id.
		String request = "{\"packId\":\"" + appPackageId + "\"}";

		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			String result = client.request(ApprovalAddress.getInstance().getGetFaceUrl(), request);
			//response为空，加载默认图
			if(result == null){
				setSuccessFlag(false);
			}else if(result != null && result.equals("[]")){
				setSuccessFlag(false);
			}else{
				reponse = GsonUtil.parseMessage(result, AppPackFaceStartImgDTO.class);
			}
		} catch (ContextDTO.UnInitiateException e) {
			fail(e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void success() {
		super.success();
		success(reponse);
	}

	public abstract void success(AppPackFaceStartImgDTO reponse);

}
