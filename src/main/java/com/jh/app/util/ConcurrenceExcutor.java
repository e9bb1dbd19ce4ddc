package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器：doTask在自己的线程上运行，prepareTask、success、fail发送到主线程
 */
public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance;

	private final ThreadPoolExecutor pool;
	/**
	 * The queue is unbounded, so the pool never grows past its core size and extra tasks wait
	 * here.
	 */
	private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 排队或运行中的任务 */
	private final Set<BaseTask> tasks = Collections.synchronizedSet(new HashSet<BaseTask>());

	public ConcurrenceExcutor(int threads) {
		// Core and maximum size are the same. Idle threads still end after 30 seconds because of
		// allowCoreThreadTimeOut below.
		pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "ConcurrenceExcutor");
						// Daemon threads never hold the JVM open.
						thread.setDaemon(true);
						return thread;
					}
				});
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			// The shared instance runs five worker threads.
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	/**
	 * 同一任务已在排队或运行时不再执行
	 */
	public void executeTaskIfNotExist(BaseTask task) {
		if (tasks.add(task)) {
			start(task);
		}
	}

	public void addTask(BaseTask task) {
		// The task runs even when it is already queued or running. The set keeps one entry, and
		// the first run to finish removes it.
		tasks.add(task);
		start(task);
	}

	public void appendTask(BaseTask task) {
		addTask(task);
	}

	/**
	 * 插到等待队列的最前面，空出线程后最先执行
	 */
	public void addTaskFirst(BaseTask task) {
		tasks.add(task);
		start(task, true);
	}

	/**
	 * 从等待队列中移除还未运行的任务；已在运行的任务不受影响
	 */
	public void removeTask(BaseTask task) {
		// Only jobs still waiting are removed. Removing from this deque while iterating it does
		// not throw.
		for (Runnable job : queue) {
			if (((Job) job).task == task && queue.remove(job)) {
				tasks.remove(task);
			}
		}
	}

	/**
	 * 清除排队中还未运行的任务
	 */
	public void clearall() {
		List<Runnable> queued = new ArrayList<Runnable>();
		// This drains only waiting jobs. Running jobs finish and still get their callbacks.
		pool.getQueue().drainTo(queued);
		for (Runnable job : queued) {
			tasks.remove(((Job) job).task);
		}
	}

	private void start(BaseTask task) {
		start(task, false);
	}

	private void start(final BaseTask task, final boolean first) {
		Runnable prepare = new Runnable() {
			@Override
			public void run() {
				// prepareTask runs on the main thread before the job is queued, so it always ends
				// before doTask starts.
				task.prepareTask();
				// offerFirst skips execute, which is what starts pool threads, so threads are
				// prestarted to be there to take the job.
				if (first) {
					// 线程都已启动时，队首的任务由下一个空闲线程取走
					pool.prestartAllCoreThreads();
					queue.offerFirst(new Job(task));
				} else {
					pool.execute(new Job(task));
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			prepare.run();
		} else {
			handler.post(prepare);
		}
	}

	private class Job implements Runnable {
		final BaseTask task;

		Job(BaseTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			JHException error = null;
			// A task cancelled while waiting is dropped without any callback.
			if (task.isCancelled()) {
				tasks.remove(task);
				return;
			}
			task.reset();
			try {
				task.doTask();
			} catch (JHException e) {
				error = e;
			} catch (RuntimeException e) {
				error = new JHException(e);
			}
			// The task is removed before the callback is posted, so success or fail may queue the
			// same task again with executeTaskIfNotExist.
			tasks.remove(task);
			final JHException result = error;
			// The result goes back to the main thread, where finish chooses success or fail.
			handler.post(new Runnable() {
				@Override
				public void run() {
					task.finish(result);
				}
			});
		}
	}
}
