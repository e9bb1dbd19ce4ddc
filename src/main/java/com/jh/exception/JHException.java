package com.jh.exception;

/**
 * 框架异常，未检查异常，任务和网络请求失败时抛出
 */
public class JHException extends RuntimeException {

	/**
	 * Unchecked, so BaseTask.doTask can throw it as a task failure.
	 */
	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause);
	}
}
