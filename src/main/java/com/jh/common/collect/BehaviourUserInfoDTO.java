package com.jh.common.collect;

/**
 * 用户信息；UserType为"2"表示登录用户，"1"表示游客
 */
public class BehaviourUserInfoDTO {
	private String SessionId;
	private String UserId;
	private String AppId;
	/**
	 * This is a String, so compare it with "2" or "1", not with numbers.
	 */
	private String UserType;
	private String NetType;
	private String IUAccount;

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public void setNetType(String netType) {
		NetType = netType;
	}

	public void setIUAccount(String iUAccount) {
		IUAccount = iUAccount;
	}
}
