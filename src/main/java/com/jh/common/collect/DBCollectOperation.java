package com.jh.common.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集数据库：定位、页面访问与错误记录，每行一条JSON
 */
public class DBCollectOperation extends SQLiteOpenHelper {
	public static final String TABLE = "collect_info";
	/**
	 * These values are stored in the type column. Changing one detaches rows already saved under
	 * it.
	 */
	public static final int TYPE_LOCATION = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_PAGE = 3;
	/**
	 * Holds only the application context. getInstance rebuilds the helper only when that context
	 * differs.
	 */
	private static DBCollectOperation instance;
	private Context context;

	private DBCollectOperation(Context context) {
		super(context, "collect.db", null, 1);
		this.context = context;
	}

	public static synchronized DBCollectOperation getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBCollectOperation(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveLocationInfo(BehaviourLocationDTONew location) {
		save(TYPE_LOCATION, GsonUtil.format(location));
	}

	public void saveLoginInfo(String error) {
		// Stored as TYPE_ERROR, so checkUploadForError uploads it.
		save(TYPE_ERROR, error);
	}

	public void savePageInfo(Object page) {
		save(TYPE_PAGE, GsonUtil.format(page));
	}

	private void save(int type, String content) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("content", content);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * 上传保存的错误记录，成功后删除；失败时抛出JHException，记录保留
	 */
	public void checkUploadForError() throws JHException {
		// Rows are read in _id order and sent in one request.
		List<String> ids = new ArrayList<String>();
		List<String> errors = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "_id", "content" }, "type = ?",
				new String[] { String.valueOf(TYPE_ERROR) }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
				errors.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		// No request is made when there are no error rows.
		if (errors.isEmpty()) {
			return;
		}
		CollectService.uploadErrorInfo(errors);
		// Only the ids read above are deleted, so rows added during the upload stay for the next
		// call. If the upload throws, nothing is deleted.
		for (String id : ids) {
			getWritableDatabase().delete(TABLE, "_id = ?", new String[] { id });
		}
	}
}
