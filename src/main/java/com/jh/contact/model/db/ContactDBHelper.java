package com.jh.contact.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 联系人缓存数据库，表contacts
 */
public class ContactDBHelper extends SQLiteOpenHelper {

	public ContactDBHelper(Context context) {
		// Version 1 with an empty onUpgrade. Raising the version alone leaves the old table
		// unchanged.
		super(context, "contacts.db3", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" keeps this from failing when the table is already there.
		db.execSQL("create table if not exists " + ContactColumn.TABLE + " (" + ContactColumn.COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ContactColumn.COLUMN_USERID + " varchar, "
				+ ContactColumn.COLUMN_FROMID + " varchar, " + ContactColumn.COLUMN_NAME + " varchar, "
				+ ContactColumn.COLUMN_URL + " varchar, " + ContactColumn.COLUMN_ACCOUNT + " varchar, "
				+ ContactColumn.COLUMN_IS_NORMAL + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
