package com.jh.news.disclose.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料缓存表：服务器拉来的爆料与本地正在发送的爆料；所有操作在DBExecutorHelper的线程上按顺序执行，
 * 查询结果放进QueryCallBack后回调finish
 */
public class RevelationDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "revelation.db";
	/**
	 * Raising DB_VERSION makes onUpgrade drop and recreate the table. That discards every cached
	 * row, including unsent ones.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "revelation";

	/** 发送状态：已发送（或来自服务器） */
	private static final int SEND_STATE_SENT = 0;
	/** 发送状态：发送中 */
	private static final int SEND_STATE_SENDING = 1;
	/** 发送状态：发送中断 */
	private static final int SEND_STATE_STOPPED = 2;

	/**
	 * There is one instance per process, so all work goes through the same DBExecutorHelper queue.
	 */
	private static RevelationDBHelper instance;

	private DBExecutorHelper helper;

	private RevelationDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		helper = new DBExecutorHelper(this);
	}

	public static synchronized RevelationDBHelper getInstance() {
		if (instance == null) {
			// Built from AppSystem's context rather than from any caller's context.
			instance = new RevelationDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the local key. id holds the server Id and has no unique constraint, so inserting
		// the same item twice gives two rows. create_time is the numeric form of create_date and
		// is used for ordering.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " id TEXT, user_id TEXT, content TEXT, create_date TEXT, create_time INTEGER,"
				+ " reply_content TEXT, reply_date TEXT, send_state INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 启动时把上次未发送完的爆料标为发送中断；空表时什么也不做
	 */
	public void stopAndUpdate() {
		helper.excute(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				ContentValues values = new ContentValues();
				values.put("send_state", SEND_STATE_STOPPED);
				// Only rows still marked sending change. Sent rows are left alone.
				db.update(TABLE, values, "send_state = ?", new String[] { String.valueOf(SEND_STATE_SENDING) });
			}
		});
	}

	/**
	 * 该用户最新的一条爆料（按创建时间），没有时为null
	 */
	public void getLastDisclose(final String userId, final QueryCallBack<DisclosedInfoDTO> callBack) {
		helper.excute(helper.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				// With a limit of 1 and newest first, this returns the latest row.
				List<DisclosedInfoDTO> list = query(db, userId, 1);
				callBack.setData(list.isEmpty() ? null : list.get(0));
			}
		});
	}

	/**
	 * 该用户的全部爆料，新的在前
	 */
	public void getDisclosedList(final String userId, final QueryCallBack<List<DisclosedInfoDTO>> callBack) {
		helper.excute(helper.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				// A limit of 0 adds no LIMIT clause, so every row of the user is returned.
				callBack.setData(query(db, userId, 0));
			}
		});
	}

	/**
	 * 是否已缓存同一Id的爆料
	 */
	public void contain(final DisclosedInfoDTO info, final QueryCallBack<Boolean> callBack) {
		helper.excute(helper.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				// String.valueOf turns a null Id into the text "null", so it never matches a row
				// whose id is NULL.
				Cursor cursor = db.query(TABLE, new String[] { "_id" }, "id = ?", new String[] { String.valueOf(info.getId()) },
						null, null, null);
				try {
					callBack.setData(cursor.getCount() > 0);
				} finally {
					cursor.close();
				}
			}
		});
	}

	public void insert(final DisclosedInfoDTO info) {
		helper.excute(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				ContentValues values = toValues(info);
				// Insert always marks the row as sent.
				values.put("send_state", SEND_STATE_SENT);
				db.insert(TABLE, null, values);
			}
		});
	}

	public void update(final DisclosedInfoDTO info) {
		helper.excute(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				// toValues has no send_state, so an update keeps the row's send state. Every row
				// with this id is changed.
				db.update(TABLE, toValues(info), "id = ?", new String[] { String.valueOf(info.getId()) });
			}
		});
	}

	private static ContentValues toValues(DisclosedInfoDTO info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		// A row without a UserId is stored under the current user, so that user's queries still
		// find it.
		values.put("user_id", info.getUserId() != null ? info.getUserId() : ContextDTO.getCurrentUserId());
		values.put("content", info.getContent());
		values.put("create_date", info.getCreateDate());
		// An unparsable CreateDate stores 0, which sorts after every later date.
		values.put("create_time", info.getCreateTime());
		values.put("reply_content", info.getReplyContent());
		values.put("reply_date", info.getReplyDate());
		return values;
	}

	private static List<DisclosedInfoDTO> query(SQLiteDatabase db, String userId, int limit) {
		List<DisclosedInfoDTO> list = new ArrayList<DisclosedInfoDTO>();
		// In SQL, "= NULL" never matches, so a null userId needs IS NULL.
		String selection = userId == null ? "user_id IS NULL" : "user_id = ?";
		String[] args = userId == null ? null : new String[] { userId };
		// Newest first by the stored milliseconds, not by the raw date text.
		Cursor cursor = db.query(TABLE, null, selection, args, null, null, "create_time DESC",
				limit > 0 ? String.valueOf(limit) : null);
		try {
			while (cursor.moveToNext()) {
				DisclosedInfoDTO info = new DisclosedInfoDTO();
				// create_time and send_state are not read back. getCreateTime recomputes the time
				// from create_date.
				info.setId(cursor.getString(cursor.getColumnIndex("id")));
				info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				info.setContent(cursor.getString(cursor.getColumnIndex("content")));
				info.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
				info.setReplyContent(cursor.getString(cursor.getColumnIndex("reply_content")));
				info.setReplyDate(cursor.getString(cursor.getColumnIndex("reply_date")));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
