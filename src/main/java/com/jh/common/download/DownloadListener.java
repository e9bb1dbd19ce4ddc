package com.jh.common.download;

/**
 * 下载进度与结果，在主线程回调
 */
public interface DownloadListener {
	void success(String srcUrl, String saveLocation);

	/**
	 * Sizes are bytes as floats. The total arrives before any progress and is not positive for a
	 * fresh download whose length the server does not give.
	 */
	void setDownAllSize(float downLoadAllSize);

	void setDownloadedSize(float downloadedSize);

	void failed(String srcUrl, Exception e);
}
