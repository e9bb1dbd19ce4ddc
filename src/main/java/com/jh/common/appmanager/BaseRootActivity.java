package com.jh.common.appmanager;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToast;

/**
 * 应用根界面（启动页）的基类。退出应用时AppManager把根界面当作IRootCancel关闭，由JHFragmentActivity的
 * CancelProcessor实现；excuteTask使用共用的任务执行器，界面关闭后任务的回调照样送达
 */
public class BaseRootActivity extends BaseActivity implements IRootCancel {

	public void showToast(int resId) {
		// May be called from any thread, because BaseToast shows the toast on the main thread.
		BaseToast.getInstance(this, resId).show();
	}
}
