package com.jh.common.upload;

/**
 * 文件上传的进度与结果
 */
public interface UploadListener {
	void success(String path, String uploadSrc);

	/**
	 * Bytes sent so far in the current attempt.
	 */
	void setUploadedSize(float size);

	void failed(String path, Exception e);

	void setUpAllSize(float size);
}
