package com.jh.common.download;

/**
 * 下载任务不能加入队列
 */
public class DownloadException extends Exception {

	/**
	 * Thrown by the resumable executeAdvanceDownloadTask when the url is already queued.
	 */
	public DownloadException(String message) {
		super(message);
	}
}
