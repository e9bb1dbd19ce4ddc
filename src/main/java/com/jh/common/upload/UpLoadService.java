package com.jh.common.upload;

import com.jh.common.app.application.AddressConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 上传文件到文件服务器，返回文件的远程地址；记录进行中的上传，可以全部取消
 */
public class UpLoadService {
	/**
	 * Total attempts, including the first.
	 */
	private static final int RETRY_TIMES = 3;
	private static final int BLOCK = 4096;
	private static final UpLoadService instance = new UpLoadService();
	/** 进行中的上传 */
	private final Set<Upload> uploads = Collections.synchronizedSet(new HashSet<Upload>());

	/** 一次上传：取消时断开连接 */
	private static class Upload {
		/**
		 * Volatile because cancel() runs on another thread than the upload.
		 */
		volatile boolean cancelled;
		volatile HttpURLConnection connection;

		void cancel() {
			// Set before disconnecting so the write loop sees it. disconnect() breaks a blocked
			// read or write.
			cancelled = true;
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static UpLoadService getInstance() {
		return instance;
	}

	/**
	 * 在调用者线程上传，失败时最多重试到3次
	 */
	public void syncRetryUploadTask(String filePath, String fileName, String guid, UploadListener listener) {
		Exception error = null;
		Upload task = new Upload();
		// Registered before the file is read, so cancelAll also reaches an upload that is still
		// reading.
		uploads.add(task);
		try {
			byte[] data = readFile(filePath);
			String url = AddressConfig.getInstance().getAddress("FileServerAddress")
					+ "FileServerSV.svc/UploadFile?fileName=" + URLEncoder.encode(fileName, "UTF-8")
					+ "&guid=" + guid;
			// Only IOException is retried. The file is read once and reused for every attempt.
			// Cancellation stops further attempts.
			for (int i = 0; i < RETRY_TIMES && !task.cancelled; i++) {
				try {
					// Progress restarts from zero on each attempt.
					listener.setUpAllSize(data.length);
					String src = upload(url, data, listener, task);
					// Removed before the callback, so getTaskSize no longer counts this upload
					// inside success().
					uploads.remove(task);
					listener.success(filePath, src);
					return;
				} catch (IOException e) {
					error = e;
				}
			}
		} catch (IOException e) {
			error = e;
		}
		uploads.remove(task);
		// After cancellation, failed() always gets "upload cancelled" instead of the last network
		// error.
		if (task.cancelled) {
			error = new IOException("upload cancelled");
		}
		listener.failed(filePath, error);
	}

	/** 进行中的上传个数 */
	public int getTaskSize() {
		return uploads.size();
	}

	/** 取消全部进行中的上传，它们以failed结束 */
	public void cancelAll() {
		// Iterating a synchronizedSet needs a lock on the set itself.
		synchronized (uploads) {
			for (Upload task : uploads) {
				task.cancel();
			}
		}
	}

	private String upload(String url, byte[] data, UploadListener listener, Upload task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Published before any I/O so cancel() can disconnect it.
		task.connection = conn;
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A fixed length lets the body stream out without being buffered in full first.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			for (int sent = 0; sent < data.length;) {
				if (task.cancelled) {
					throw new IOException("upload cancelled");
				}
				// Sent in 4096-byte blocks; e.g. 10000 bytes goes as 4096, 4096, 1808, and
				// progress reports 4096, 8192, 10000.
				int len = Math.min(BLOCK, data.length - sent);
				out.write(data, sent, len);
				sent += len;
				listener.setUploadedSize(sent);
			}
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			// The trimmed response body is the remote file address.
			return new String(readAll(conn.getInputStream()), "UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}

	private byte[] readFile(String filePath) throws IOException {
		return readAll(new FileInputStream(filePath));
	}

	private byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[BLOCK];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			return result.toByteArray();
		} finally {
			in.close();
		}
	}
}
