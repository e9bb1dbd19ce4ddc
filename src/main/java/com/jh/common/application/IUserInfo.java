package com.jh.common.application;

/**
 * 获取当前用户信息的回调
 */
public interface IUserInfo {
	void userInfo(String userId, String userName, String photo);
}
