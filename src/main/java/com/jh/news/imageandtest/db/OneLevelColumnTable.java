/*
 * Names of the SQLite file, its single table and its columns, shared by OneLevelColumnHelper for
 * DDL and queries. TYPE holds an item's OrderStatus.
 */
package com.jh.news.imageandtest.db;

import java.io.Serializable;

public class OneLevelColumnTable implements Serializable {

	public static final String DB_NAME = "onlevelcolumn.db";

	public static final String TABLE_COLUMN = "onlevelcolumn_info";
	public static final String PARTID = "partId";
	public static final String PARTNAME = "partname";
	public static final String TYPE = "typea";
	public static final String ORDER = "ordera";
	public static final String ID = "_id";

}
