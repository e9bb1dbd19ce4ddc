/*
 * Stand-in for the sign-in component (login server, not rebuilt here). login accepts any non-empty
 * account and password and records the user, with a stable id made from the account, where the
 * app reads it: the session in SharedPreferencesUtil and the current ContextDTO, and announces it with
 * the local broadcast "com.jh.login.broadcast". reAnonymousLogin records a new guest.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.UUID;

public class ILoginService {
	/** 登录（或重新登录）后发出的本地广播 */
	public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";
	private static final ILoginService instance = new ILoginService();

	public static ILoginService getIntance() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences("login_service", Context.MODE_PRIVATE);
	}

	public String getAccount() {
		return getPreferences().getString("account", "");
	}

	public String getPassword() {
		return getPreferences().getString("password", "");
	}

	public String getLoginUserId() {
		return ContextDTO.getUserId();
	}

	/** 最近一次登录的用户id，从未登录时为空串 */
	public String getLastUserId() {
		return getPreferences().getString("lastUserId", "");
	}

	/** 登录名即登录时的账号 */
	public String getLoginUserName() {
		return getAccount();
	}

	public boolean isUserLogin() {
		return SharedPreferencesUtil.getInstance().isLogin();
	}

	public void login(Context context, String account, String password) throws JHException {
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			throw new JHException("login failed");
		}
		getPreferences().edit().putString("account", account).putString("password", password)
				.putString("lastUserId", userIdOf(account)).commit();
		startSession(userIdOf(account), account);
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOGIN_BROADCAST));
	}

	public void reAnonymousLogin(Context context) {
		String account = "guest" + UUID.randomUUID();
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
		util.saveAnonymousRegisterAccount(account);
		util.saveAnonymousRegisterPass(UUID.randomUUID().toString());
		util.saveAnonymousUserId(userIdOf(account));
		startSession(userIdOf(account), account);
	}

	public String getErrorDto(String stackTrace) {
		return stackTrace;
	}

	private static String userIdOf(String account) {
		return UUID.nameUUIDFromBytes(account.getBytes()).toString();
	}

	private static void startSession(String userId, String userName) {
		ContextDTO.ReturnInfo info = new ContextDTO.ReturnInfo(new ContextDTO(userId, userName, UUID.randomUUID().toString()));
		SharedPreferencesUtil.getInstance().saveSession(GsonUtil.format(info));
		info.getContextDTO();
	}
}
