package com.jh.common.collect;

/**
 * 应用信息
 */
public class BehaviourAppInfoDTO {
	/**
	 * MainId is an int and RecodeTime is a String. Unset fields stay 0 or null respectively.
	 */
	private String UserId;
	private String AppId;
	private String AppVersion;
	private String AppSource;
	private String SessionId;
	private int MainId;
	private String RecodeTime;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setAppSource(String appSource) {
		AppSource = appSource;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		MainId = mainId;
	}

	public void setRecodeTime(String recodeTime) {
		RecodeTime = recodeTime;
	}
}
