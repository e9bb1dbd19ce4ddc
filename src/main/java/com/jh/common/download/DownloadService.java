package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载队列：同时最多下载maxTasks个文件。任务在成功或stopDownload之前一直留在队列中；
 * 可续传的任务失败后也留在队列中，此时同一地址不能再次加入
 */
public class DownloadService {
	private static DownloadService instance;
	/** 同时进行的应用下载最多这么多个 */
	private static final int MAX_APP_TASKS = 5;

	/**
	 * Fixed pool: tasks beyond the pool size wait in the executor but are already in tasks, so
	 * hasTask and isTaskFull count them.
	 */
	private final ExecutorService executor;
	/**
	 * Keyed by url and guarded by its own lock, so it holds at most one live task per url.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DownloadService(int maxTasks) {
		executor = Executors.newFixedThreadPool(maxTasks, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "DownloadService");
				// Daemon threads do not keep the process alive.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static DownloadService newDownLoadQueue(int maxTasks) {
		return new DownloadService(maxTasks);
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService(3);
		}
		return instance;
	}

	/**
	 * 把url下载到localPath；resume为true时接着已有的文件继续下载
	 */
	public void executeAdvanceDownloadTask(String url, String localPath, DownloadListener listener, boolean resume)
			throws DownloadException {
		synchronized (tasks) {
			if (tasks.containsKey(url)) {
				// A failed resumable task stays in tasks, so its url is blocked until
				// stopDownload.
				throw new DownloadException("already in queue: " + url);
			}
			start(new DownloadTask(url, localPath, listener, resume, true, false));
		}
	}

	/** 应用下载，可以停止；isTaskFull时不应再加入 */
	public void executeAdvanceDownloadTask(String url, String localPath, DownloadListener listener) {
		synchronized (tasks) {
			// Stops the earlier task for this url, which then gives no more callbacks.
			stopDownload(url);
			start(new DownloadTask(url, localPath, listener, false, false, true));
		}
	}

	private void start(DownloadTask task) {
		tasks.put(task.url, task);
		executor.execute(task);
	}

	public boolean hasTask(String url) {
		synchronized (tasks) {
			return tasks.containsKey(url);
		}
	}

	public boolean isTaskFull() {
		int count = 0;
		synchronized (tasks) {
			for (DownloadTask task : tasks.values()) {
				if (task.app) {
					count++;
				}
			}
		}
		// Counted after the lock is released. Five app tasks make it full, including ones still
		// waiting to start.
		return count >= MAX_APP_TASKS;
	}

	/**
	 * 把url下载到localPath；同一url之前的任务先停止
	 */
	public void executeDownloadTask(String url, String localPath, DownloadListener listener) {
		synchronized (tasks) {
			stopDownload(url);
			start(new DownloadTask(url, localPath, listener, false, false, false));
		}
	}

	public void stopDownload(String url) {
		synchronized (tasks) {
			DownloadTask task = tasks.remove(url);
			if (task != null) {
				task.stopped = true;
			}
		}
	}

	private class DownloadTask implements Runnable {
		private final String url;
		private final String localPath;
		private final DownloadListener listener;
		private final boolean resume;
		/** 失败后仍留在队列中 */
		private final boolean keep;
		private final boolean app;
		private volatile boolean stopped;

		DownloadTask(String url, String localPath, DownloadListener listener, boolean resume, boolean keep, boolean app) {
			this.url = url;
			this.localPath = localPath;
			this.listener = listener;
			this.resume = resume;
			this.keep = keep;
			this.app = app;
		}

		@Override
		public void run() {
			try {
				download();
				synchronized (tasks) {
					// A stopped task was already removed by stopDownload and gives no success
					// callback.
					if (stopped) {
						return;
					}
					tasks.remove(url);
				}
				post(new Runnable() {
					@Override
					public void run() {
						listener.success(url, localPath);
					}
				});
			} catch (final IOException e) {
				synchronized (tasks) {
					// Remove only if the entry is still this task, since a newer task for the same
					// url may have replaced it. Resumable tasks stay.
					if (!keep && tasks.get(url) == this) {
						tasks.remove(url);
					}
				}
				post(new Runnable() {
					@Override
					public void run() {
						listener.failed(url, e);
					}
				});
			}
		}

		private void download() throws IOException {
			File file = new File(localPath);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Example: a 1,000-byte partial file sends Range bytes=1000-.
				long done = resume ? file.length() : 0;
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + url);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// A 200 means the server ignored Range, so the download restarts at 0 and
					// overwrites the file.
					done = 0;
				}
				// With a 206 and 500 bytes remaining, total is 1,500. An unknown length (-1) gives
				// 999 there, or -1 for a fresh download.
				final float total = done + conn.getContentLength();
				post(new Runnable() {
					@Override
					public void run() {
						listener.setDownAllSize(total);
					}
				});
				InputStream in = conn.getInputStream();
				// Appends only when continuing from a partial response.
				OutputStream out = new FileOutputStream(file, done > 0);
				try {
					byte[] buffer = new byte[8192];
					int len;
					// Checked before each read. A stop keeps the partial file and ends without
					// success or failure callbacks.
					while (!stopped && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						final float downloaded = done;
						post(new Runnable() {
							@Override
							public void run() {
								listener.setDownloadedSize(downloaded);
							}
						});
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}

		private void post(Runnable runnable) {
			// Nothing new is posted after a stop, but a callback already posted may still run.
			if (!stopped) {
				handler.post(runnable);
			}
		}
	}
}
