package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.persistence.db.DBExecutorHelper;

/**
 * 本地收藏表：每个用户收藏的新闻（id、标题）。写操作在DBExecutorHelper的后台线程上按顺序执行，
 * 完成后回调FinishDBTask（在那个后台线程上，可为null）
 */
public class NewsFavouriteDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "news_favourite.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "news_favourite";
	private static final String NEWSID = "NEWSID";
	private static final String USERID = "USERID";
	private static final String TITLE = "TITLE";
	private static final String SAVETIME = "SAVETIME";

	private static NewsFavouriteDBHelper instance;
	private final DBExecutorHelper executor;

	private NewsFavouriteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		executor = new DBExecutorHelper(this);
	}

	public static synchronized NewsFavouriteDBHelper getInstance() {
		if (instance == null) {
			// Uses the application context so the singleton does not hold an activity.
			instance = new NewsFavouriteDBHelper(AppSystem.getInstance().getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NEWSID + " varchar(100), " + USERID + " varchar(100), " + TITLE + " varchar(512), "
				+ SAVETIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 记下userId收藏了news（已有时不重复） */
	public void insert(final ReturnNewsDTO news, final String userId, DBExecutorHelper.FinishDBTask finish) {
		executor.excute(executor.new TranctionTask(finish) {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				// Delete then insert keeps one row per news and user, and moves SAVETIME to now
				// when the same news is saved again.
				db.delete(TABLE, NEWSID + "=? AND " + USERID + "=?", new String[] { key(news.getNewsId()), key(userId) });
				ContentValues values = new ContentValues();
				values.put(NEWSID, key(news.getNewsId()));
				values.put(USERID, key(userId));
				values.put(TITLE, news.getTitle());
				values.put(SAVETIME, System.currentTimeMillis());
				db.insert(TABLE, null, values);
			}
		});
	}

	/** 删掉userId对newsId的收藏 */
	public void delete(final String newsId, final String userId, DBExecutorHelper.FinishDBTask finish) {
		executor.excute(executor.new TranctionTask(finish) {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				db.delete(TABLE, NEWSID + "=? AND " + USERID + "=?", new String[] { key(newsId), key(userId) });
			}
		});
	}

	/** userId是否收藏了newsId；在调用线程上查询 */
	public synchronized boolean contains(String newsId, String userId) {
		// Runs on the caller's thread, so it may not yet see an insert or delete still queued on
		// the executor.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { NEWSID },
				NEWSID + "=? AND " + USERID + "=?", new String[] { key(newsId), key(userId) }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Null maps to an empty string so it can be bound as a query argument. A null id and an empty
	 * id therefore match the same rows.
	 */
	private static String key(String value) {
		return value == null ? "" : value;
	}
}
