/*
 * Stand-in for the ads component (ads network, not rebuilt here): holds the one registered
 * 在加载请求后向它报告没有广告 callback; the screen registers itself and the stand-in reports to it.
 */
package com.jh.advertisement.manager;

/**
 * 正文页广告回调的登记处：AdsViewForIndieApp
 */
public class AdsContentPageCallBackManager {
	private static final AdsContentPageCallBackManager instance = new AdsContentPageCallBackManager();
	private IAdsContentPageCallBack currentActivity;

	public static AdsContentPageCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsContentPageCallBack callBack) {
		currentActivity = callBack;
	}

	public IAdsContentPageCallBack getCurrentActivity() {
		return currentActivity;
	}
}
