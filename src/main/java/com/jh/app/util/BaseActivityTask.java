package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * 界面的任务：给了提示文字时，从开始执行到结束显示加载框。同一个任务可以多次执行
 */
public abstract class BaseActivityTask extends BaseTask {
	private final BaseActivity activity;
	private final String loadMes;

	public BaseActivityTask(BaseActivity activity, String loadMes) {
		this.activity = activity;
		this.loadMes = loadMes;
	}

	void showLoading() {
		if (loadMes != null) {
			activity.showLoading(loadMes);
		}
	}

	@Override
	void finish(JHException error) {
		// The box is hidden before the cancel check in super.finish, so it also closes for a
		// cancelled task.
		if (loadMes != null) {
			activity.hideLoading();
		}
		super.finish(error);
	}

	public void cancel() {
	}
}
