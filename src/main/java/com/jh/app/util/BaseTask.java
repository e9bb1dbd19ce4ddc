package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * ConcurrenceExcutor执行的任务：doTask在工作线程运行，prepareTask、success、fail在主线程运行
 */
public abstract class BaseTask {
	private boolean successFlag = true;
	private boolean failed;
	/**
	 * Volatile so that a cancel made on another thread is seen by the worker thread that checks
	 * it.
	 */
	private volatile boolean cancelled;

	public abstract void doTask() throws JHException;

	public void prepareTask(Void... params) {
	}

	public void success() {
	}

	/**
	 * 任务失败；在doTask中调用后不再回调success
	 */
	public void fail(String errorMessage) {
		failed = true;
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}

	/**
	 * 设为false时任务结束后回调fail而不是success
	 */
	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	/**
	 * 取消任务：还未运行的不再运行，运行中的结束后不再回调success和fail
	 */
	public void cancelTask() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	void reset() {
		// This runs before every run, so a task that is run again does not keep the last run's
		// failure.
		successFlag = true;
		failed = false;
	}

	/**
	 * 按doTask的结果回调success或fail
	 */
	void finish(JHException error) {
		// A cancelled task gets neither success nor fail.
		if (cancelled) {
			return;
		}
		if (error != null) {
			fail(error);
		} else if (!failed) {
			if (successFlag) {
				success();
			} else {
				fail((String) null);
			}
		}
	}
}
