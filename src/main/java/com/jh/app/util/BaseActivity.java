package com.jh.app.util;

import com.jh.fragment.JHFragmentActivity;

/**
 * 框架Activity基类，对话框、采集与退出由JHFragmentActivity提供
 */
public class BaseActivity extends JHFragmentActivity {

	/** 子类在setContentView之后自己调用，查找和初始化界面 */
	public void init() {
	}

	/** 可以在任意线程调用：doTask在工作线程执行，其余回调在主线程 */
	public void excuteTask(final BaseTask task) {
		// Only a BaseActivityTask has a loading box. runOnUiThread shows it at once on the main
		// thread and posts it from any other thread.
		if (task instanceof BaseActivityTask) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((BaseActivityTask) task).showLoading();
				}
			});
		}
		getExcutor().addTask(task);
	}

	/** 同一任务已在排队或运行时不再执行 */
	public void executeExclude(BaseTask task) {
		getExcutor().executeTaskIfNotExist(task);
	}

	/** excuteTask使用的执行器，默认是共用的执行器 */
	protected ConcurrenceExcutor getExcutor() {
		return ConcurrenceExcutor.getInstance();
	}
}
