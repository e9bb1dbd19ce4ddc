/*
 * Keeps a per-user list of recent conversations and advertisement entries in one SQLite table,
 * with one row per pair of login user id and other-side id. The write methods look the pair up
 * first, then update the existing row or insert a new one, so repeated calls refresh a row instead
 * of adding another. initValue and initValueAdviews build the ContentValues they write. Dates are
 * stored as text in DatePattern and parsed back into Date objects by the query methods. The data
 * methods are synchronized on the single instance from getInstance, and each one that does work
 * opens the writable database and closes it before returning.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewlyContactsHelper extends SQLiteOpenHelper {
	private static final String DatabaseName = "newlycontactstable.db3";
	/**
	 * A fixed-width, zero-padded pattern, so as long as dates are written in it their text order
	 * matches time order. queryLastTime relies on this when it takes max() of the date column.
	 */
	private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards all stored
	 * rows.
	 */
	private static final int VERSION = 2;
	/**
	 * Only delete(String) uses this shared field; every other method works on a local database
	 * reference.
	 */
	private static SQLiteDatabase db;
	private static NewlyContactsHelper newlyContactsHelper;

	/**
	 * Lazy singleton: the Context from the first call is kept and later arguments are ignored. All
	 * callers therefore share one helper and one monitor for the synchronized methods.
	 */
	public static NewlyContactsHelper getInstance(Context context) {
		if (newlyContactsHelper == null) {
			newlyContactsHelper = new NewlyContactsHelper(context);
		}
		return newlyContactsHelper;
	}

	private NewlyContactsHelper(Context context) {
		super(context, DatabaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the schema from the NewlyContactsTable names. There is no unique constraint on
		// the user pair, so one row per pair holds only because writers look the pair up before
		// inserting.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS "
				+ NewlyContactsTable.NEWLYCONTACTSTABLE);
		sb.append("(");
		sb.append(NewlyContactsTable.ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT");
		sb.append(",");
		sb.append(NewlyContactsTable.USERID + " " + "varchar ");
		sb.append(",");
		sb.append(NewlyContactsTable.OTHERSIDEUSERID + " " + "varchar ");
		sb.append(",");
		sb.append(NewlyContactsTable.MSGID + " " + "varchar ");
		sb.append(",");
		sb.append(NewlyContactsTable.HEADSCULPTURE + " " + "varchar ");
		sb.append(",");
		sb.append(NewlyContactsTable.NAME + " " + "varchar ");
		sb.append(",");
		sb.append(NewlyContactsTable.IMG + " " + "varchar");
		sb.append(",");
		sb.append(NewlyContactsTable.URL + " " + "varchar");
		sb.append(",");
		sb.append(NewlyContactsTable.MSG + " " + "varchar");
		sb.append(",");
		sb.append(NewlyContactsTable.SOUND + " " + "varchar");
		sb.append(",");
		sb.append(NewlyContactsTable.ISREAD + " " + " INTEGER");
		sb.append(",");
		sb.append(NewlyContactsTable.TYPE + " " + " INTEGER");
		sb.append(",");
		sb.append(NewlyContactsTable.MSGTYPE + " " + " INTEGER");
		sb.append(",");
		sb.append(NewlyContactsTable.CHATDATE + " " + "varchar ");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it through onCreate, with no migration
		// of existing rows.
		String sql = "DROP TABLE IF EXISTS " + NewlyContactsTable.NEWLYCONTACTSTABLE;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 更新通讯录表以及最新更新时间
	 * 
	 * @param entity
	 * @throws Exception
	 */
	public synchronized void insert(ChatMsgEntity entity) throws Exception {
		// Entities without a ContactDTO are ignored, because the other-side id comes from it.
		ContactDTO contactDTO = entity.getContactDTO();
		if (contactDTO != null) {
			SQLiteDatabase db = getWritableDatabase();
			if (db.isOpen()) {
				String sqlQuery = " select * from "
						+ NewlyContactsTable.NEWLYCONTACTSTABLE
						+ " where "
						+ NewlyContactsTable.USERID
						+ "=? and "
						+ NewlyContactsTable.OTHERSIDEUSERID
						+ "=?";
				String[] args = new String[] { entity.getUserid(),
						entity.getContactDTO().getUserid() };
				// The cursor is used only for its row count; no column is read from it.
				Cursor cursor = db.rawQuery(sqlQuery, args);

				String whereClause = NewlyContactsTable.USERID
						+ "=? and "
						+ NewlyContactsTable.OTHERSIDEUSERID
						+ "=?";

				// An existing row gets the new avatar, name, read flag, date, text and message
				// type. Its user ids, msgid, img, url and sound are left as they are.
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put(NewlyContactsTable.HEADSCULPTURE, contactDTO.getUrl());
					values.put(NewlyContactsTable.NAME, contactDTO.getName());
					values.put(NewlyContactsTable.ISREAD, BooleanToInt(entity.isReadFromNewlyContacts()));
					values.put(NewlyContactsTable.CHATDATE, DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
					values.put(NewlyContactsTable.MSG, entity.getMessage());
					values.put(NewlyContactsTable.MSGTYPE, entity.getType());
					// Only the ad code is kept. For example, a message type of 1 (TYPE_APP_OWNER)
					// is stored as 0, while 2 stays 2.
					int type = entity.getMessageType();
					if (type != NewlyContactsTable.TYPE_AD) {
						type = NewlyContactsTable.TYPE_CONTACT;
					}
					values.put(NewlyContactsTable.TYPE, type);
					int number = db.update(NewlyContactsTable.NEWLYCONTACTSTABLE,
							values,
							whereClause,
							new String[] { entity.getUserid(),
									entity.getContactDTO().getUserid() });
					if (number <= 0) {
						cursor.close();
					}

				} else {
					// A new row also records both user ids; msgid, img, url and sound stay null.
					ContentValues values = new ContentValues();
					values.put(NewlyContactsTable.ISREAD, BooleanToInt(entity.isReadFromNewlyContacts()));
					values.put(NewlyContactsTable.USERID, entity.getUserid());
					values.put(NewlyContactsTable.OTHERSIDEUSERID, contactDTO.getUserid());
					values.put(NewlyContactsTable.HEADSCULPTURE, contactDTO.getUrl());
					values.put(NewlyContactsTable.NAME, contactDTO.getName());
					values.put(NewlyContactsTable.MSGTYPE, entity.getType());
					values.put(NewlyContactsTable.MSG, entity.getMessage());
					values.put(NewlyContactsTable.CHATDATE, DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
					int type = entity.getMessageType();
					if (type != NewlyContactsTable.TYPE_AD) {
						type = NewlyContactsTable.TYPE_CONTACT;
					}
					values.put(NewlyContactsTable.TYPE, type);
					db.insert(NewlyContactsTable.NEWLYCONTACTSTABLE, null, values);
				}
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * 更新通讯录表以及最新更新时间
	 * 
	 * @param sessions
	 */
	public synchronized void insert(List<NewlyContactsDto> sessions) {
		// Sessions are upserted in list order. If the same pair appears twice, the second pass
		// finds the row and overwrites it with the later entry.
		if (sessions != null) {
			SQLiteDatabase db = getWritableDatabase();
			String sqlQuery = " select * from "
					+ NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where "
					+ NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			String tableName = NewlyContactsTable.NEWLYCONTACTSTABLE;
			String whereClause = NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			if (db.isOpen()) {
				for (NewlyContactsDto session : sessions) {
					String[] args = new String[] { session.getLoginUserId(),
							session.getOthersideuserid() };
					Cursor cursor = db.rawQuery(sqlQuery, args);
					if (cursor.getCount() > 0) {
						db.update(tableName, initValue(session), whereClause, args);
					} else {
						db.insert(tableName, null, initValue(session));
					}
					cursor.close();
				}
			}
			db.close();
		}
	}

	/**
	 * Upserts one advertisement keyed by login user id and sender id. initValueAdviews writes it
	 * with type TYPE_AD.
	 */
	public synchronized void insertAdviewsList(AdvertiseMessageDto messageDto) {
		if (messageDto != null) {
			SQLiteDatabase db = getWritableDatabase();
			String sqlQuery = " select * from "
					+ NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where "
					+ NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			String tableName = NewlyContactsTable.NEWLYCONTACTSTABLE;
			String whereClause = NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			if (db.isOpen()) {
				// The sender id from getFromid() is the other-side key, so each sender keeps one
				// ad row that later calls overwrite.
				String[] args = new String[] { messageDto.getLoginUserId(), messageDto.getFromid() };
				Cursor cursor = db.rawQuery(sqlQuery, args);
				if (cursor.getCount() > 0) {
					db.update(tableName, initValueAdviews(messageDto), whereClause, args);
				} else {
					db.insert(tableName, null, initValueAdviews(messageDto));
				}
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * 更新通讯录表以及最新更新时间
	 * 
	 * @param messageDto
	 */
	public synchronized void updateAdviewsList(NewlyContactsDto messageDto) {
		// The same upsert as insert(List) for a single session, writing every column through
		// initValue.
		if (messageDto != null) {
			SQLiteDatabase db = getWritableDatabase();
			String sqlQuery = " select * from "
					+ NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where "
					+ NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			String tableName = NewlyContactsTable.NEWLYCONTACTSTABLE;
			String whereClause = NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			if (db.isOpen()) {
				String[] args = new String[] { messageDto.getLoginUserId(), messageDto.getOthersideuserid() };
				Cursor cursor = db.rawQuery(sqlQuery, args);
				if (cursor.getCount() > 0) {
					db.update(tableName, initValue(messageDto), whereClause, args);
				} else {
					db.insert(tableName, null, initValue(messageDto));
				}
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * 更新为已经读
	 * 
	 * @param dto
	 */
	public synchronized void updateRead(NewlyContactsDto dto) {
		// Update only: a pair that has no row is not created.
		SQLiteDatabase db = getWritableDatabase();
		String tableName = NewlyContactsTable.NEWLYCONTACTSTABLE;
		String whereClause = NewlyContactsTable.USERID
				+ "=? and "
				+ NewlyContactsTable.OTHERSIDEUSERID
				+ "=?";
		if (db.isOpen()) {
			String[] args = new String[] { dto.getLoginUserId(),
					dto.getOthersideuserid() };

			// The caller's dto is changed too, because the read flag is set on the object itself
			// before the write.
			dto.setRead(true);
			db.update(tableName, initValue(dto), whereClause, args);
		}
		db.close();
	}

	/**
	 * 更新通讯录表以及最新更新时间
	 * 
	 * @param sessions
	 */
	public synchronized void update(List<NewlyContactsDto> sessions) {
		// The update-only counterpart of insert(List): a session whose pair has no row is passed
		// over without an insert.
		if (sessions != null) {
			SQLiteDatabase db = getWritableDatabase();
			String tableName = NewlyContactsTable.NEWLYCONTACTSTABLE;
			String whereClause = NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.OTHERSIDEUSERID
					+ "=?";
			if (db.isOpen()) {
				for (NewlyContactsDto session : sessions) {
					String[] args = new String[] { session.getLoginUserId(),
							session.getOthersideuserid() };
					db.update(tableName, initValue(session), whereClause, args);
				}
			}
			db.close();
		}
	}


	/**
	 * 初始化ContentValues
	 * 
	 * @param messageDto
	 */
	private ContentValues initValueAdviews(AdvertiseMessageDto messageDto) {

		ContentValues values = new ContentValues();

		values.put(NewlyContactsTable.USERID, messageDto.getLoginUserId());
		values.put(NewlyContactsTable.OTHERSIDEUSERID, messageDto.getFromid());
		values.put(NewlyContactsTable.ISREAD, BooleanToInt(messageDto.isRead()));
		values.put(NewlyContactsTable.HEADSCULPTURE, messageDto.getIconPath());
		values.put(NewlyContactsTable.NAME, messageDto.getUserName());
		values.put(NewlyContactsTable.TYPE, NewlyContactsTable.TYPE_AD);
		values.put(NewlyContactsTable.MSGID, messageDto.getMsgid());
		// Only the first content element supplies the stored image, link and text.
		AdvertiseMessageDto.MessageDetal content = messageDto.getContent().get(0);
		values.put(NewlyContactsTable.IMG, content.getImg());
		values.put(NewlyContactsTable.URL, content.getUrl());
		values.put(NewlyContactsTable.MSG, content.getText());
		values.put(NewlyContactsTable.CHATDATE, DateUtil.SimpleDateFormat(DatePattern, messageDto.getDate()));
		return values;
	}

	/**
	 * 初始化ContentValues
	 * 
	 * @param session
	 */
	private ContentValues initValue(NewlyContactsDto session) {

		ContentValues values = new ContentValues();

		// Writes every column except _id. An update through these values replaces all stored
		// fields of the row, including with nulls taken from the dto.
		values.put(NewlyContactsTable.USERID, session.getLoginUserId());
		values.put(NewlyContactsTable.OTHERSIDEUSERID, session.getOthersideuserid());
		// BooleanToInt stores true as 0.
		values.put(NewlyContactsTable.ISREAD, BooleanToInt(session.isRead()));
		values.put(NewlyContactsTable.HEADSCULPTURE, session.getHeadsculpture());
		values.put(NewlyContactsTable.NAME, session.getName());
		values.put(NewlyContactsTable.TYPE, session.getType());
		
		values.put(NewlyContactsTable.MSGID, session.getMsgId());
		values.put(NewlyContactsTable.IMG, session.getImg());
		values.put(NewlyContactsTable.URL, session.getUrl());
		values.put(NewlyContactsTable.SOUND, session.getSound());
		values.put(NewlyContactsTable.MSG, session.getMsgContent());
		
		values.put(NewlyContactsTable.MSGTYPE, session.getMsgType());
		values.put(NewlyContactsTable.CHATDATE, DateUtil.SimpleDateFormat(DatePattern, session.getDate()));
		return values;
	}

	/**
	 * 获取最近联系人列表
	 * 
	 * @param loginUserId
	 * @throws Exception
	 */
	public synchronized List<NewlyContactsDto> query(String loginUserId) throws Exception {
		// Returns a new list holding the user's rows in the order SQLite returns them; the list is
		// empty when the user has no rows.
		List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase db = getWritableDatabase();
		if (db.isOpen()) {
			String sqlQuery = " select * from "
					+ NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where "
					+ NewlyContactsTable.USERID
					+ "=? ";
			String[] args = new String[] { loginUserId };
			Cursor cursor = db.rawQuery(sqlQuery, args);
			NewlyContactsDto session;
			while (cursor.moveToNext()) {
				session = new NewlyContactsDto();
				// The date text is parsed back with the same DatePattern that was used to write
				// it.
				session.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,
						cursor.getString(cursor.getColumnIndex(NewlyContactsTable.CHATDATE))));
				session.setHeadsculpture(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.HEADSCULPTURE)));
				session.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex(NewlyContactsTable.ISREAD))));
				session.setName(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.NAME)));
				String otherUserId = cursor.getString(cursor.getColumnIndex(NewlyContactsTable.OTHERSIDEUSERID));
				session.setOthersideuserid(otherUserId);
				session.setMsgType(cursor.getInt(cursor.getColumnIndex(NewlyContactsTable.MSGTYPE)));
				session.setType(cursor.getInt(cursor.getColumnIndex(NewlyContactsTable.TYPE)));
				session.setLoginUserId(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.USERID)));
				int msgType = session.getMsgType();
				// Non-ad rows carry one payload chosen by msgType: 1 gives the text, cut to 50
				// characters (an 80-character message keeps its first 50), 2 gives the sound, and
				// 3 gives the image. Any other msgType value carries no payload.
				if (session.getType() != NewlyContactsTable.TYPE_AD) {
					if (msgType == 1) {
						String msgContent = cursor.getString(cursor.getColumnIndex(NewlyContactsTable.MSG));
						if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
							msgContent = msgContent.substring(0, 50);
						}
						session.setMsgContent(msgContent);
					} else if (msgType == 2) {
						String sound = cursor.getString(cursor.getColumnIndex(NewlyContactsTable.SOUND));
						session.setSound(sound);
					} else if (msgType == 3) {
						String img = cursor.getString(cursor.getColumnIndex(NewlyContactsTable.IMG));
						session.setImg(img);
					}
				} else if (!NewlyContactsTable.AD_GUID.equals(otherUserId)) {
					// 单条广告不放入列表，只保留广告汇总项
					session.setImg(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.IMG)));
					session.setUrl(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.URL)));
					session.setSound(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.SOUND)));
					session.setMsgContent(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.MSG)));
					continue;
				}
				// Reached by non-ad rows and by the ad row whose other-side id is AD_GUID. Every
				// other ad row was skipped by the continue above, so the fields read for it are
				// discarded.
				sessions.add(session);
			}
			cursor.close();
			db.close();
		}
		return sessions;
	}

	/**
	 * 获取新优惠信息列表
	 * 
	 * @param loginUserId
	 * @throws Exception
	 */
	public synchronized List<NewlyContactsDto> queryAdviewsList(String loginUserId) throws Exception {
		// Lists the user's ad rows except the AD_GUID one, which is the opposite of what query
		// keeps among ad rows.
		List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase db = getWritableDatabase();
		if (db.isOpen()) {
			String sqlQuery = " select * from "
					+ NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where "
					+ NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.TYPE
					+ " = ? ";
			String[] args = new String[] { loginUserId, String.valueOf(NewlyContactsTable.TYPE_AD) };
			Cursor cursor = db.rawQuery(sqlQuery, args);
			NewlyContactsDto session;
			while (cursor.moveToNext()) {
				// A row whose conversion throws is logged and skipped, and the remaining rows are
				// still read.
				try {
					String otherUserId = cursor.getString(cursor.getColumnIndex(NewlyContactsTable.OTHERSIDEUSERID));
					if (NewlyContactsTable.AD_GUID.equals(otherUserId)) {
						continue;
					}
					session = new NewlyContactsDto();
					session.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,
							cursor.getString(cursor.getColumnIndex(NewlyContactsTable.CHATDATE))));
					session.setHeadsculpture(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.HEADSCULPTURE)));
					session.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex(NewlyContactsTable.ISREAD))));
					session.setName(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.NAME)));
					session.setMsgId(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.MSGID)));
					session.setOthersideuserid(otherUserId);
					session.setImg(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.IMG)));
					session.setUrl(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.URL)));
					session.setMsgContent(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.MSG)));
					session.setType(cursor.getInt(cursor.getColumnIndex(NewlyContactsTable.TYPE)));
					session.setLoginUserId(cursor.getString(cursor.getColumnIndex(NewlyContactsTable.USERID)));
					sessions.add(session);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			db.close();
		}
		return sessions;
	}

	/**
	 * Removes every row of the user, contact and ad rows alike, inside a transaction on the shared
	 * field. An exception is logged and rethrown, and the database is closed in either case.
	 */
	public synchronized void delete(String loginUserId) throws Exception {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		if (db != null) {
			try {
				db.beginTransaction();
				db.delete(NewlyContactsTable.NEWLYCONTACTSTABLE,
						NewlyContactsTable.USERID + "=?",
						new String[] { loginUserId });
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				db.close();
			}
		}
	}

	public synchronized Date queryLastTime(String loginUserId) {
		// A null or empty id returns null without opening the database.
		if (TextUtils.isEmpty(loginUserId)) {
			return null;
		}
		Date date = null;
		SQLiteDatabase db = getWritableDatabase();
		if (db.isOpen()) {
			// Only ad rows count, so the result is the user's latest ad date. With no ad rows,
			// max() yields null and the method returns the current time instead.
			String sqlQuery = " select max(" + NewlyContactsTable.CHATDATE + ")"
					+ " from " + NewlyContactsTable.NEWLYCONTACTSTABLE
					+ " where " + NewlyContactsTable.TYPE + " = " + NewlyContactsTable.TYPE_AD + " and "
					+ NewlyContactsTable.USERID + " = ? ";
			String args[] = new String[] { loginUserId };
			Cursor cursor = db.rawQuery(sqlQuery, args);
			cursor.moveToFirst();
			// If reading or parsing throws, the exception is logged and the method returns null.
			try {
				String dateString = cursor.getString(0);
				if (!TextUtils.isEmpty(dateString)) {
					date = DateUtil.SimpleDateFormatToDate(
							DatePattern,
							dateString);
				} else {
					date = new Date();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
			db.close();
		}
		return date;
	}

	/**
	 * Removes the single row for this pair; the user's other rows stay.
	 */
	public synchronized void delete(String loginUserId, String otherSideId) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		if (db.isOpen()) {
			db.delete(NewlyContactsTable.NEWLYCONTACTSTABLE,
					NewlyContactsTable.USERID + "=? and "
							+ NewlyContactsTable.OTHERSIDEUSERID + "=?",
					new String[] { loginUserId, otherSideId });
			db.close();
		}
	}

	/**
	 * Deletes only the user's TYPE_AD rows, including the AD_GUID row, and leaves contact rows
	 * untouched.
	 */
	public synchronized void deleteAllAdData(String loginUserId) {

		SQLiteDatabase db = getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = NewlyContactsTable.USERID
					+ "=? and "
					+ NewlyContactsTable.TYPE
					+ " = " + NewlyContactsTable.TYPE_AD;
			String[] whereArgs = new String[] { loginUserId };
			db.delete(NewlyContactsTable.NEWLYCONTACTSTABLE, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * True is stored as 0 and false as 1. IntToBoolean reverses this, so values round-trip, and
	 * any stored number other than 0 reads as false.
	 */
	private int BooleanToInt(boolean bool) {
		return bool ? 0 : 1;
	}

	private Boolean IntToBoolean(int value) {
		return value == 0;
	}
}
