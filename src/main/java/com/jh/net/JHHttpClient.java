package com.jh.net;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问WCF JSON服务的客户端：以POST发送JSON，返回应答文本
 */
public class JHHttpClient {

	/**
	 * 服务器应答会话失效时调用
	 */
	public interface SessionInvalideHandler {
		void process();
	}

	/**
	 * Number of extra attempts after the first one, so 1 means up to two POSTs per request.
	 */
	private static int globalRetryTimes = 1;
	private static int globalConnectTimeout = 30000;
	private static int globalReadTimeout = 30000;
	private static SessionInvalideHandler sessionHandler;

	/**
	 * Copied from the globals when the client is created, so changing a global later affects only
	 * clients built afterwards.
	 */
	private int retryTimes = globalRetryTimes;
	private int connectTimeout = globalConnectTimeout;
	private int readTimeout = globalReadTimeout;

	public static void setGlobalRetryTimes(int retryTimes) {
		globalRetryTimes = retryTimes;
	}

	public static void setGlobalConnectTimeout(int timeout) {
		globalConnectTimeout = timeout;
	}

	public static void setGlobalReadTimeout(int timeout) {
		globalReadTimeout = timeout;
	}

	public static void setSessionHandler(SessionInvalideHandler handler) {
		sessionHandler = handler;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * 发送请求，网络错误时重试retryTimes次，仍失败则抛出JHIOException（一种JHException）
	 */
	public String request(String url, String body) {
		IOException error = null;
		// Runs retryTimes + 1 times. Only an IOException leads to another try, and a non-200
		// status is turned into one.
		for (int i = 0; i <= retryTimes; i++) {
			try {
				return post(url, body);
			} catch (IOException e) {
				error = e;
			}
		}
		// The last attempt's exception becomes the cause.
		throw new JHIOException(error);
	}

	private String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The SessionId header is sent only once a session id exists.
			if (ContextDTO.getSessionId() != null) {
				conn.setRequestProperty("SessionId", ContextDTO.getSessionId());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// A 401 is thrown as JHException, not IOException, so the retry loop does not catch it
			// and the handler runs once per request.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (sessionHandler != null) {
					sessionHandler.process();
				}
				throw new JHException("session invalid");
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			// Runs on every exit, including the 401 and non-200 throws.
			conn.disconnect();
		}
	}
}
