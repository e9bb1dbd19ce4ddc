/*
 * Reads the device address book into ContactInfo objects sorted by localized display name. A
 * second query per contact supplies at most one phone number.
 */
package com.jh.contact.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.jh.contact.domain.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录辅助类 
 */
public class ContactUtil {

	/**
	 * 获取手机联系人
	 * 
	 * @param context
	 * @return
	 */
	public static List<ContactInfo> getPhoneContacts(Context context) {
		List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cur = resolver.query(uri, null, null, null,
				"display_name COLLATE LOCALIZED ASC");
		while (cur.moveToNext()) {
			ContactInfo contact = new ContactInfo();
			int idColumn = cur.getColumnIndex(Contacts._ID);
			String contactId = cur.getString(idColumn);
			int nameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			contact.setName(cur.getString(nameColumn));
			int countColum = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			int numCount = cur.getInt(countColum);
			// Contacts flagged as having no phone skip the phone query but are still added, with
			// no number set.
			if (numCount > 0) {
				// The selection is built from the contact id of the outer cursor. Only the first
				// phone row is used, so a contact with two numbers keeps whichever one the
				// provider returns first.
				Cursor phones = resolver.query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = " + contactId, null, null);
				if (phones.moveToNext()) {
					int numColumn = phones.getColumnIndex(Phone.NUMBER);
					contact.setNumber(phones.getString(numColumn));
				}
				phones.close();
			}
			contactInfos.add(contact);
		}
		cur.close();
		return contactInfos;
	}

}
