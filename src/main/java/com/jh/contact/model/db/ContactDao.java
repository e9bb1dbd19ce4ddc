/*
 * Stores and pages a logged-in user's contacts through ContactDBHelper. add4Batch inserts one row
 * per ContactDTO, getListInfo reads them back ten at a time, and cleardb removes them. Each row
 * carries the login user id, and each method filters on it, so one table can hold lists for
 * several users. Each method opens the writable database and closes it before returning, so no
 * connection is kept between calls.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {

	private ContactDBHelper helper;

	public ContactDao(Context con) {
		this.helper = new ContactDBHelper(con);
	}

	/** 批量添加 */
	public void add4Batch(String loginUserId, List<ContactDTO> contacts) {
		// Rows are inserted one at a time with no transaction around the batch.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			for (ContactDTO contact : contacts) {
				db.insert(ContactColumn.TABLE, null,
						initValue(contact, loginUserId));
			}
			db.close();
		}
	}

	// 构造contentvalues
	private ContentValues initValue(ContactDTO contact, String loginUserId) {
		// is_normal is stored as 1 or 0, and getListInfo reads it back as true only when it equals
		// 1.
		ContentValues value = new ContentValues();
		value.put(ContactColumn.COLUMN_USERID, loginUserId);
		value.put(ContactColumn.COLUMN_FROMID, contact.getUserid());
		value.put(ContactColumn.COLUMN_NAME, contact.getName());
		value.put(ContactColumn.COLUMN_URL, contact.getUrl());
		value.put(ContactColumn.COLUMN_ACCOUNT, contact.getUserAccount());
		value.put(ContactColumn.COLUMN_IS_NORMAL, contact.isNormal() ? 1 : 0);
		return value;
	}

	/** 获取好友列表 */
	public List<ContactDTO> getListInfo(String loginUserId, int page) {
		// Page numbers start at 0: page 0 reads rows 0 to 9, and page 2 skips 20 rows and reads
		// the next 10. The query has no order by clause.
		int firstIndex = page * 10;
		int pageSize = 10;

		List<ContactDTO> contacts = new ArrayList<ContactDTO>();
		SQLiteDatabase db = helper.getWritableDatabase();

		String sqlQuery = " select * from "
				+ ContactColumn.TABLE
				+ " where "
				+ ContactColumn.COLUMN_USERID
				+ "=? " + "limit ?,?";
		String[] args = new String[] { loginUserId, String.valueOf(firstIndex),
				String.valueOf(pageSize) };

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sqlQuery, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactDTO contact = new ContactDTO();
					contact.setName(cursor.getString(cursor
							.getColumnIndex(ContactColumn.COLUMN_NAME)));
					contact.setUrl(cursor.getString(cursor
							.getColumnIndex(ContactColumn.COLUMN_URL)));
					contact.setUserAccount(cursor
							.getString(cursor
									.getColumnIndex(ContactColumn.COLUMN_ACCOUNT)));
					contact.setUserid(cursor.getString(cursor
							.getColumnIndex(ContactColumn.COLUMN_FROMID)));

					int isNormal = cursor
							.getInt(cursor
									.getColumnIndex(ContactColumn.COLUMN_IS_NORMAL));
					contact.setNormal(isNormal == 1);

					contacts.add(contact);
				}
				cursor.close();
			}
			db.close();
		}
		return contacts;
	}

	/** 删除所有好友 */
	public void cleardb(String loginUserId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(ContactColumn.TABLE, ContactColumn.COLUMN_USERID + "=?",
					new String[] { loginUserId });
			db.close();
		}
	}

}
