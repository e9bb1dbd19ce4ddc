package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.news.com.utils.NewsApplication;

/**
 * 登录状态变化（登录、重新登录）的本地广播：丢掉缓存的用户，下次使用时按新用户重新读取
 */
public class LogoutReceiver extends BroadcastReceiver {
	/**
	 * The context is not used.
	 */
	public LogoutReceiver(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Clearing the cached user makes the next use load the new user.
		NewsApplication.setUser(null);
	}
}
