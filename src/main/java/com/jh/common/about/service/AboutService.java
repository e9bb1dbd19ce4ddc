/*
 * Sends the update-check, user-feedback and share-content requests as JSON bodies through
 * JHHttpClient, and returns the reply for the update and share calls. Each request object is
 * serialized with GsonUtil and posted to an address from ApprovalAddress or AddressConfig. The
 * shared web client comes from ContextDTO, or a new JHHttpClient is used when ContextDTO throws
 * UnInitiateException. Each public method waits for its reply before returning.
 */
package com.jh.common.about.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.ApprovalAddress;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTOSend;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class AboutService {

	/**
	 * Uses the shortest limits of the three calls (5 seconds to connect, 10 to read, retry count
	 * 1), then parses the reply into UpdateReponse.
	 */
	public UpdateReponse getVersion(UpdateReq reqInfo) {
		String result = null;
		UpdateReponse reponseInfo = null;
		String serviceUrl = ApprovalAddress.getInstance().getUpdateUrl();
		JHHttpClient client;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			// 没有在Application中初始化不影响检查更新
			client = new JHHttpClient();
		}
		client.setConnectTimeout(5*1000);
		client.setReadTimeout(10000);
		client.setRetryTimes(1);
		result = client.request(serviceUrl, GsonUtil.format(reqInfo));
		reponseInfo = GsonUtil.parseMessage(result, UpdateReponse.class);
		return reponseInfo;
	}

	/**
	 * Fills an AppFeedbackDTO from ContextDTO's user, AppSystem's app and package ids and the
	 * device model, then submits it synchronously through sendFeedBack.
	 */
	public String setUserFeed(String description) {
		AppFeedbackDTO appFeekback = new AppFeedbackDTO();
		/** 用户ID */
		appFeekback.setUserId(ContextDTO.getUserId());
		/** 用户名称 */
		appFeekback.setUserName(ContextDTO.getUserName());
		/** 问题描述 */
		appFeekback.setDescription(description);
		appFeekback.setPhone(ContextDTO.getUserName());
		/** 邮箱地址 */
		appFeekback.setEmail("");
		/** IM */
		appFeekback.setIM("");
		/** 应用ID */
		appFeekback.setAppId(AppSystem.getInstance().getAppId());
		/** 应用型号ID */
		appFeekback.setAppPackageId(AppSystem.getInstance().getAppPackageId());
		/** 手机型号 */
		appFeekback.setPhoneModel(Build.MODEL);
		/** 手机操作系统 */
		appFeekback.setPhoneOS("android");
		appFeekback.setProcessState("0");
		Context context = AppSystem.getInstance().getContext();
		// A failed package lookup is only printed, so the feedback is still sent without a client
		// version.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			/** 应用客户端版本 */
			appFeekback.setClientVersion(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sendFeedBack(appFeekback);
		return null;
	}

	public String getShareContent(String str, ShareReq reqInfo) {
		return getAppShareContent(reqInfo);
	}

	/**
	 * 发送反馈
	 */
	private String sendFeedBack(AppFeedbackDTO appFeekback) {
		String result = null;
		AddressConfig addConfig = AddressConfig.getInstance();
		// This endpoint is the CBC base address from AddressConfig plus a fixed service path,
		// while the other two URLs come whole from ApprovalAddress.
		String serviceUrl = addConfig.getCBCAddress() + "Pelmedor.AMP.App.SV.AppFeedbackSV.svc/SubmitAppFeekback";
		FeedBackDTOSend feedBackDTO = new FeedBackDTOSend();
		feedBackDTO.setFeedback(appFeekback);
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			client = new JHHttpClient();
		}
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		result = client.request(serviceUrl, GsonUtil.format(feedBackDTO));
		return result;
	}

	/**
	 * 获取分享内容
	 */
	private String getAppShareContent(ShareReq reqInfo) {
		String result = null;
		String serviceUrl = ApprovalAddress.getInstance().getGetShareUrl();
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			client = new JHHttpClient();
			e.printStackTrace();
		}
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		// Any exception from the logging or the request is printed and swallowed, leaving result
		// null for the caller.
		try {
			LogUtil.println("serviceUrl:"+serviceUrl);
			LogUtil.println("reqInfo:"+GsonUtil.format(reqInfo));
			result = client.request(serviceUrl, GsonUtil.format(reqInfo));
			LogUtil.println("result:"+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
