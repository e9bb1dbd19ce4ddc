package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 登录状态、会话与匿名账号的存储
 */
public class SharedPreferencesUtil {
	private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();
	private static final String LOGIN_TAG = "loginTag";
	private static final String SESSION = "session";
	private static final String ANONYMOUS_ACCOUNT = "anonymousAccount";
	private static final String ANONYMOUS_PASS = "anonymousPass";
	private static final String ANONYMOUS_USER_ID = "anonymousUserId";

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	/**
	 * All values live in the "login" file of the AppSystem context, which is looked up again on
	 * every call.
	 */
	private SharedPreferences getPreferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		return getPreferences().getBoolean(LOGIN_TAG, false);
	}

	public void saveLoginTag(boolean login) {
		// commit() blocks until written, so a following read sees the new value.
		getPreferences().edit().putBoolean(LOGIN_TAG, login).commit();
	}

	public String getSession() {
		// null when no session has been saved.
		return getPreferences().getString(SESSION, null);
	}

	public void saveSession(String session) {
		getPreferences().edit().putString(SESSION, session).commit();
	}

	public String getAnonymousUserId() {
		// Empty string when no anonymous user has been saved.
		return getPreferences().getString(ANONYMOUS_USER_ID, "");
	}

	public void saveAnonymousRegisterAccount(String account) {
		getPreferences().edit().putString(ANONYMOUS_ACCOUNT, account).commit();
	}

	public void saveAnonymousRegisterPass(String pass) {
		getPreferences().edit().putString(ANONYMOUS_PASS, pass).commit();
	}

	public void saveAnonymousUserId(String userId) {
		getPreferences().edit().putString(ANONYMOUS_USER_ID, userId).commit();
	}
}
