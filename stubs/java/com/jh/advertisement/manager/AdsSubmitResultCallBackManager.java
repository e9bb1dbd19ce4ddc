/*
 * Stand-in for the ads component (ads network, not rebuilt here): holds the one registered
 * statistics callback; nothing is submitted, so it is never called.
 */
package com.jh.advertisement.manager;

/**
 * 广告统计提交回调的登记处：不提交统计，回调从不调用
 */
public class AdsSubmitResultCallBackManager {
	private static final AdsSubmitResultCallBackManager instance = new AdsSubmitResultCallBackManager();
	private IAdsSubmitCallBack currentActivity;

	public static AdsSubmitResultCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsSubmitCallBack callBack) {
		currentActivity = callBack;
	}

	public IAdsSubmitCallBack getCurrentActivity() {
		return currentActivity;
	}
}
