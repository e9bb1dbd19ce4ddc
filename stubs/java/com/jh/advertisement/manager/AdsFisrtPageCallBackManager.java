/*
 * Stand-in for the ads component (ads network, not rebuilt here): holds the one registered
 * 在加载请求后向它报告没有广告 callback; the screen registers itself and the stand-in reports to it.
 */
package com.jh.advertisement.manager;

/**
 * 启动页广告回调的登记处：AdsViewForIndieApp
 */
public class AdsFisrtPageCallBackManager {
	private static final AdsFisrtPageCallBackManager instance = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack currentActivity;

	public static AdsFisrtPageCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		currentActivity = callBack;
	}

	public IAdsFisrtPageCallBack getCurrentActivity() {
		return currentActivity;
	}
}
