package com.jh.common.bean;

import android.util.Base64;

import com.jh.common.app.application.AppSystem;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * 当前会话：登录后保存的用户与会话标识
 */
public class ContextDTO {
	/**
	 * The session that every static getter reads. Only ReturnInfo.getContextDTO assigns it, so it
	 * is null until then.
	 */
	private static ContextDTO current;

	private String UserId;
	private String UserName;
	private String SessionId;

	public ContextDTO(String userId, String userName, String sessionId) {
		UserId = userId;
		UserName = userName;
		SessionId = sessionId;
	}

	/**
	 * Returns null while no session has been set.
	 */
	public static String getUserId() {
		return current == null ? null : current.UserId;
	}

	public static String getCurrentUserId() {
		return getUserId();
	}

	public static String getUserName() {
		return current == null ? null : current.UserName;
	}

	public static String getSessionId() {
		return current == null ? null : current.SessionId;
	}

	/**
	 * 当前会话的JSON（UserId、UserName、SessionId）经Base64编码（不换行），作为网页请求头ApplicationContext的值；
	 * 没有会话时为空串
	 */
	public static String getEncodedString() {
		if (current == null) {
			return "";
		}
		try {
			// UTF-8 is a charset every Java platform must support, so the empty-string fallback
			// below is not reached.
			return Base64.encodeToString(GsonUtil.format(current).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 带当前会话的请求客户端；Application未初始化时抛出UnInitiateException
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		// Throws before the application context exists. Each call returns a new client.
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException();
		}
		return new JHHttpClient();
	}

	public static class UnInitiateException extends Exception {
	}

	/**
	 * 登录服务返回的会话信息
	 */
	public static class ReturnInfo {
		private ContextDTO Context;

		public ReturnInfo(ContextDTO context) {
			Context = context;
		}

		/**
		 * 把会话设为当前会话
		 */
		public ContextDTO getContextDTO() {
			// Side effect: this replaces the session for all static getters. A null Context clears
			// it, so the getters return null again.
			current = Context;
			return Context;
		}
	}
}
