package com.jh.news.more.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.bean.ContextDTO;
import com.jh.news.news.model.NewsMessage;
import com.jh.util.GsonUtil;

/**
 * 推送消息表：每条收到的消息以JSON保存；未读消息标记（未读数）保存在SharedPreferences
 */
public class NewsMessageDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "news_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "news_message";
	private static final String PREFS = "news_message";
	private static final String KEY_UNREAD = "unread";

	/**
	 * One instance per process, built on the application context so it holds no activity.
	 */
	private static NewsMessageDBHelper instance;

	private NewsMessageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized NewsMessageDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NewsMessageDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// content holds the message as JSON; receive_time is in milliseconds since the epoch.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " user_id TEXT, content TEXT, receive_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all stored messages are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 保存一条消息（当前用户、收到时间、消息的JSON）
	 */
	public synchronized void insert(NewsMessage message) {
		// Failures are only printed; a message that fails to save is dropped without telling the
		// caller.
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", ContextDTO.getCurrentUserId());
			values.put("content", GsonUtil.format(message));
			values.put("receive_time", System.currentTimeMillis());
			getWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未读消息数（大于0时消息中心显示提示）
	 */
	public static int getUserPreferences(Context context) {
		// Returns 0 when no count has been stored yet.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_UNREAD, 0);
	}

	public static void setUserPreferences(Context context, int unread) {
		// commit() writes synchronously, so the new count is stored before this returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_UNREAD, unread).commit();
	}
}
