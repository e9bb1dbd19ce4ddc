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

/**
 * 上传文件到文件服务器，返回文件的远程地址
 */
public class UpLoadService {
	private static final int RETRY_TIMES = 3;
	private static final int BLOCK = 4096;
	private static final UpLoadService instance = new UpLoadService();

	public static UpLoadService getInstance() {
		return instance;
	}

	/**
	 * 在调用者线程上传，失败时最多重试到3次
	 */
	public void syncRetryUploadTask(String filePath, String fileName, String guid, UploadListener listener) {
		Exception error = null;
		try {
			byte[] data = readFile(filePath);
			String url = AddressConfig.getInstance().getAddress("FileServerAddress")
					+ "FileServerSV.svc/UploadFile?fileName=" + URLEncoder.encode(fileName, "UTF-8")
					+ "&guid=" + guid;
			for (int i = 0; i < RETRY_TIMES; i++) {
				try {
					listener.setUpAllSize(data.length);
					String src = upload(url, data, listener);
					listener.success(filePath, src);
					return;
				} catch (IOException e) {
					error = e;
				}
			}
		} catch (IOException e) {
			error = e;
		}
		listener.failed(filePath, error);
	}

	private String upload(String url, byte[] data, UploadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			for (int sent = 0; sent < data.length;) {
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
