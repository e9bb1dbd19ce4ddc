/*
 * Constants for the table that NewlyContactsHelper creates and queries: the table name, its column
 * names, and the integer codes stored in the type column.
 */
package com.jh.contact.model;

public class NewlyContactsTable {
	public static final String NEWLYCONTACTSTABLE = "newlycontactstable";
	public static final String CHATDATE = "date";
	public static final String USERID = "userid";
	public static final String OTHERSIDEUSERID = "othersideuserid";
	public static final String MSGID = "msgid";
	public static final String HEADSCULPTURE = "headsculpture";
	public static final String NAME = "name";
	public static final String IMG = "img";
	public static final String MSG = "msgcontent";
	public static final String SOUND = "sound";
	public static final String ISREAD = "isread";
	public static final String TYPE = "type";
	public static final String MSGTYPE = "msgtype";
	public static final String ID = "_id";
	/**
	 * Codes for the type column. The helper keeps TYPE_AD for advertisement rows and stores any
	 * other message type as TYPE_CONTACT.
	 */
	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_APP_OWNER = 1;
	public static final int TYPE_AD = 2;

	/**
	 * Other-side id of the one ad row that query keeps in the recent list and queryAdviewsList
	 * leaves out.
	 */
	public static final String AD_GUID = "d7b256b1-9376-4b1b-110f-71b22b338bb9";

	public static final String URL = "url";
}
