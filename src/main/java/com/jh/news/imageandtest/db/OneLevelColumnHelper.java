/*
 * Single SQLite store for a list of column entries, one row per SideiItemDto, in the table
 * described by OneLevelColumnTable. One helper instance is built lazily on the application context
 * through getInstance(). getExcutor() wraps that same instance in a lazily created shared
 * DBExecutorHelper, which inserta() and delete() use. select() and inserts() instead open the
 * database themselves and close it when done. Every public operation is synchronized on the helper
 * and prints exceptions instead of throwing them.
 */
package com.jh.news.imageandtest.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.com.utils.NewsApplication;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class OneLevelColumnHelper extends SQLiteOpenHelper {

	/**
	 * 数据库
	 */
	private static final int DBVERSION = 1;

	private Context context;

	/**
	 * Static, so every caller of getExcutor() shares one executor built around the singleton
	 * helper.
	 */
	private static DBExecutorHelper excutor;

	private OneLevelColumnHelper(Context context) {
		super(context, OneLevelColumnTable.DB_NAME, null, DBVERSION);
		this.context = context;
	}

	private static OneLevelColumnHelper mInstance;

	/**
	 * Uses the application context, so no Activity is held by the singleton. The second null check
	 * inside the lock stops two threads that both saw null from creating two helpers.
	 */
	public static OneLevelColumnHelper getInstance() {
		if (mInstance == null) {
			synchronized (OneLevelColumnHelper.class) {
				if (mInstance == null) {
					mInstance = new OneLevelColumnHelper(NewsApplication
							.getInstance().getApplicationContext());
				}
			}
		}
		return mInstance;

	}

	/**
	 * Builds the table with an autoincrement _id plus partId, partname, typea (an item's
	 * OrderStatus) and ordera. SQL or state errors are printed and swallowed, which leaves the
	 * database without the table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("CREATE TABLE ");
			buffer.append(" IF NOT EXISTS ");
			buffer.append(OneLevelColumnTable.TABLE_COLUMN);
			buffer.append(" (");
			buffer.append(OneLevelColumnTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
			buffer.append(OneLevelColumnTable.PARTID + " varchar(100),");
			buffer.append(OneLevelColumnTable.PARTNAME + " varchar(512),");
			buffer.append(OneLevelColumnTable.TYPE + " INTEGER ,");
			buffer.append(OneLevelColumnTable.ORDER + " INTEGER" + ");");
			db.execSQL(buffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored rows are not migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		sql = "DROP TABLE IF EXISTS " + OneLevelColumnTable.TABLE_COLUMN;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + OneLevelColumnTable.TABLE_COLUMN;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * A null item returns at once without touching the database. Otherwise one row is written
	 * through the shared executor, and any exception is printed rather than raised.
	 */
	public synchronized boolean inserta(SideiItemDto itemDto) {
		if (itemDto == null) {
			return false;
		}
		DBExecutorHelper dbExecutorHelper = getExcutor(context);
		try {

			ContentValues values = new ContentValues();

			values.put(OneLevelColumnTable.PARTID, itemDto.getPartId());
			values.put(OneLevelColumnTable.PARTNAME, itemDto.getPartName());
			values.put(OneLevelColumnTable.TYPE, itemDto.getOrderStatus());
			values.put(OneLevelColumnTable.ORDER, itemDto.getOrder());

			dbExecutorHelper.insert(OneLevelColumnTable.TABLE_COLUMN, null,
					values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Deletes every row whose partId equals the argument. If several rows share that id, all of
	 * them go.
	 */
	public synchronized void delete(String partId) {
		try {
			DBExecutorHelper dbExecutorHelper = getExcutor(context);
			dbExecutorHelper.delete(OneLevelColumnTable.TABLE_COLUMN,
					OneLevelColumnTable.PARTID + "= ?", new String[] { partId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument is reduced to its application context and used only as the lock for lazy
	 * creation. The executor itself always wraps getInstance(). A null context fails on the first
	 * line.
	 */
	public static DBExecutorHelper getExcutor(Context context) {
		context = context.getApplicationContext();
		DBExecutorHelper executorHelper = null;
		if (excutor != null) {
			executorHelper = excutor;
		} else {
			synchronized (context) {
				if (excutor != null) {
					executorHelper = excutor;
				} else {
					excutor = new DBExecutorHelper(getInstance());
					executorHelper = excutor;
				}
			}
		}
		return executorHelper;

	}

	/**
	 * Removes all rows from the database it is given. It leaves that database open, so the caller
	 * owns closing it.
	 */
	public synchronized void clear(SQLiteDatabase database) {
		try {
			database.delete(OneLevelColumnTable.TABLE_COLUMN, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns rows sorted ascending by ordera, reading each column by name into a new
	 * SideiItemDto. An empty table gives an empty list. If the query returns no cursor, the result
	 * is null, but the finally block still closes the database. An exception midway returns the
	 * items read so far.
	 */
	public synchronized List<SideiItemDto> select() {
		List<SideiItemDto> items = new ArrayList<SideiItemDto>();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		try {
			cursor = db.query(OneLevelColumnTable.TABLE_COLUMN, new String[] {
					OneLevelColumnTable.TYPE, OneLevelColumnTable.ORDER,
					OneLevelColumnTable.PARTID, OneLevelColumnTable.PARTNAME },
					null, null, null, null, OneLevelColumnTable.ORDER);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				SideiItemDto sideiItemDto = new SideiItemDto();
				sideiItemDto.setPartId(cursor.getString(cursor
						.getColumnIndex(OneLevelColumnTable.PARTID)));
				sideiItemDto.setPartName(cursor.getString(cursor
						.getColumnIndex(OneLevelColumnTable.PARTNAME)));
				sideiItemDto.setOrder(cursor.getInt(cursor
						.getColumnIndex(OneLevelColumnTable.ORDER)));
				sideiItemDto.setOrderStatus(cursor.getInt(cursor
						.getColumnIndex(OneLevelColumnTable.TYPE)));
				items.add(sideiItemDto);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return items;
	}

	/**
	 * Replaces the whole table with the given list. A null list returns before clearing, so the
	 * old rows stay. An empty list clears the table. The clear and the inserts are separate
	 * statements on the same open database, so an exception partway leaves only the rows inserted
	 * before it. The database is closed afterward.
	 */
	public synchronized void inserts(List<SideiItemDto> itemDtos) {
		if (itemDtos == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		clear(db);
		try {
			for (int i = 0; i < itemDtos.size(); i++) {
				SideiItemDto itemDto = itemDtos.get(i);
				ContentValues values = new ContentValues();
				values.put(OneLevelColumnTable.PARTID, itemDto.getPartId());
				values.put(OneLevelColumnTable.PARTNAME, itemDto.getPartName());
				values.put(OneLevelColumnTable.TYPE, itemDto.getOrderStatus());
				values.put(OneLevelColumnTable.ORDER, itemDto.getOrder());
				db.insert(OneLevelColumnTable.TABLE_COLUMN, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
