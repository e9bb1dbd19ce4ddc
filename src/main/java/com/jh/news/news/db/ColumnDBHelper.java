package com.jh.news.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * 栏目数据库（栏目id、名称、类型、顺序），单例，绑定应用的Context；退出应用时shutdown关闭
 */
public class ColumnDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "news_column.db";
	/**
	 * Raising this runs onUpgrade, which drops the table along with every stored column.
	 */
	private static final int DB_VERSION = 1;
	static final String TABLE_COLUMN = "news_column";

	private static ColumnDBHelper instance;

	private ColumnDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized ColumnDBHelper getInstance() {
		if (instance == null) {
			// Uses the application context so the singleton does not hold an activity.
			instance = new ColumnDBHelper(AppSystem.getInstance().getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLUMN
				+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT, PARTID varchar(100), PARTNAME varchar(512),"
				+ " TYPE INTEGER, ORDERNUM INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLUMN);
		onCreate(db);
	}

	/** 关闭数据库连接；之后再用时重新打开 */
	public synchronized void shutdown() {
		// SQLiteOpenHelper reopens the database on the next getReadableDatabase or
		// getWritableDatabase call.
		close();
	}
}
