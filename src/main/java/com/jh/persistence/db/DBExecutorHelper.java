package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上按提交顺序执行数据库任务；每个任务执行完后在同一线程上回调它的FinishDBTask，
 * 然后才执行下一个任务。每个任务重新取数据库连接，因为查询方法会关闭共用的连接。
 */
public class DBExecutorHelper {
	private final SQLiteOpenHelper openHelper;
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

	public void excute(TranctionTask task) {
		executor.execute(task);
	}

	public void insert(final String table, final String nullColumnHack, final ContentValues values) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.insert(table, nullColumnHack, values);
			}
		});
	}

	public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.update(table, values, whereClause, whereArgs);
			}
		});
	}

	public void delete(final String table, final String whereClause, final String[] whereArgs) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.delete(table, whereClause, whereArgs);
			}
		});
	}

	public void excuteRawsql(final String sql) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.execSQL(sql);
			}
		});
	}
}
