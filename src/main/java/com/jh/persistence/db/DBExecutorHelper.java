package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上按提交顺序执行数据库任务；每个任务执行完后在同一线程上回调它的FinishDBTask，
 * 然后才执行下一个任务。每次操作重新取数据库连接，因为查询方法会关闭共用的连接。
 */
public class DBExecutorHelper {
	private final SQLiteOpenHelper openHelper;
	/**
	 * One thread, so tasks never overlap and run in the order given.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public interface FinishDBTask {
		void finish(Object data);
	}

	public abstract class TranctionTask implements Runnable {
		private FinishDBTask finishTask;

		public TranctionTask() {
		}

		public TranctionTask(FinishDBTask finishTask) {
			this.finishTask = finishTask;
		}

		public abstract void excuteTranction(SQLiteDatabase db) throws Exception;

		@Override
		public void run() {
			try {
				// The callback runs only when the task returns normally; an exception is printed
				// and swallowed, the callback is skipped, and the next task still runs.
				excuteTranction(openHelper.getWritableDatabase());
				if (finishTask != null) {
					finishTask.finish(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public DBExecutorHelper(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/**
	 * Returns at once; the task runs later on the background thread.
	 */
	public void excute(TranctionTask task) {
		executor.execute(task);
	}

	/** 在调用线程上执行，所以在任务的回调里调用时在下一个任务之前完成 */
	public void insert(String table, String nullColumnHack, ContentValues values) {
		openHelper.getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		openHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		openHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public void excuteRawsql(String sql) {
		openHelper.getWritableDatabase().execSQL(sql);
	}
}
