package com.jh.net;

import com.jh.exception.JHException;

/**
 * 网络读写失败，JHHttpClient重试后仍连不上或读不到应答时抛出（未检查异常）
 */
public class JHIOException extends JHException {

	public JHIOException(String message) {
		super(message);
	}

	/**
	 * request() passes the IOException from its last attempt here.
	 */
	public JHIOException(Throwable cause) {
		super(cause);
	}
}
