package com.jh.news.v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.common.app.application.AppSystem;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目版块与版块新闻的本地库：版块列表、每个版块的焦点图和新闻、新闻的已读状态
 */
public class PartListDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "partlist.db";
	/**
	 * onUpgrade drops every table. Raising this discards cached parts, news and read states.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_PAPER = "paper";
	private static final String TABLE_PART = "part";
	private static final String TABLE_NEWS = "news";
	private static final String TABLE_NEWS_STATUS = "news_status";

	private static final String PAPERID = "paperId";
	private static final String PARTID = "partId";
	private static final String PARTNAME = "partName";
	private static final String ORDERSTATUS = "orderStatus";
	private static final String SORT = "sort";
	private static final String PARTORDER = "partOrder";
	private static final String MODIFYTIME = "modifyTime";
	private static final String HOTSPOT = "hotSpot";
	private static final String NEWSID = "newsId";
	private static final String CONTENT = "content";
	private static final String MODIFYTYPE = "modifyType";

	/** 新闻已读（已看过或增量更新为已读） */
	private static final int MODIFY_TYPE_READ = 4;

	private static PartListDBHelper instance;

	/** 新闻状态的内存副本，列表每行都要查询 */
	private Map<String, Integer> modifyTypes;

	private PartListDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized PartListDBHelper getInstance() {
		if (instance == null) {
			// Application context, so the singleton never holds an Activity.
			instance = new PartListDBHelper(AppSystem.getInstance().getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PAPER + " (" + PAPERID + " varchar(100) PRIMARY KEY,"
				+ MODIFYTIME + " INTEGER)");
		// No key on part. insertPartList keeps one row set per paper by deleting before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PART + " (" + PAPERID + " varchar(100)," + PARTID
				+ " varchar(100)," + PARTNAME + " varchar(512)," + ORDERSTATUS + " INTEGER," + SORT + " INTEGER,"
				+ PARTORDER + " INTEGER," + MODIFYTIME + " INTEGER," + HOTSPOT + " TEXT)");
		// No key on news. replaceNews deletes a part's rows before inserting new ones.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEWS + " (" + PARTID + " varchar(100)," + NEWSID
				+ " varchar(100)," + SORT + " INTEGER," + CONTENT + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEWS_STATUS + " (" + NEWSID + " varchar(100) PRIMARY KEY,"
				+ MODIFYTYPE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAPER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PART);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS_STATUS);
		onCreate(db);
	}

	private Gson getGson() {
		return HttpRequestUtil.getGson();
	}

	/**
	 * 保存栏目的版块列表（替换该栏目原有的版块）；带新闻的版块同时替换它的新闻，没带新闻的保留原有新闻。null时不做任何事
	 */
	public synchronized void insertPartList(PartListDTO partListDTO) {
		// A null list or a null PaperId does nothing.
		if (partListDTO == null || partListDTO.getPaperId() == null) {
			return;
		}
		String paperId = partListDTO.getPaperId();
		SQLiteDatabase db = getWritableDatabase();
		// One transaction, so the paper time, part rows and news are all saved or none are.
		db.beginTransaction();
		try {
			ContentValues paper = new ContentValues();
			paper.put(PAPERID, paperId);
			paper.put(MODIFYTIME, time(partListDTO.getModifyTime()));
			db.replace(TABLE_PAPER, null, paper);
			// Parts missing from the new list disappear. Only their part rows are deleted here.
			db.delete(TABLE_PART, PAPERID + "=?", new String[] { paperId });
			List<PartDTO> parts = partListDTO.getPartList();
			if (parts != null) {
				for (int i = 0; i < parts.size(); i++) {
					PartDTO part = parts.get(i);
					// A skipped part still uses up index i, so SORT values can have gaps. Read
					// order is unaffected.
					if (part == null || part.getPartId() == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(PAPERID, paperId);
					values.put(PARTID, part.getPartId());
					values.put(PARTNAME, part.getPartName());
					values.put(ORDERSTATUS, part.getOrderStatus());
					// SORT is the position in the given list and fixes read order. PARTORDER keeps
					// the server's Order separately.
					values.put(SORT, i);
					values.put(PARTORDER, part.getOrder());
					values.put(MODIFYTIME, time(part.getModifyTime()));
					values.put(HOTSPOT, getGson().toJson(part.getHotSpot()));
					db.insert(TABLE_PART, null, values);
					// A part sent without news keeps the news already stored for it.
					if (!part.getDefaultNews().isEmpty()) {
						replaceNews(db, part.getDefaultNews(), part.getPartId());
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 栏目的版块列表，每个版块带本地的焦点图和新闻；没有保存过时返回PaperId为该值、版块为空列表的对象
	 */
	public synchronized PartListDTO getPartListDTO(String paperId) {
		PartListDTO partListDTO = new PartListDTO();
		partListDTO.setPaperId(paperId);
		List<PartDTO> parts = new ArrayList<PartDTO>();
		partListDTO.setPartList(parts);
		if (paperId == null) {
			return partListDTO;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_PAPER, new String[] { MODIFYTIME }, PAPERID + "=?", new String[] { paperId },
				null, null, null);
		try {
			// A NULL modify time leaves ModifyTime null.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				partListDTO.setModifyTime(new Date(cursor.getLong(0)));
			}
		} finally {
			cursor.close();
		}
		// Parts come back in the order they were saved.
		cursor = db.query(TABLE_PART, null, PAPERID + "=?", new String[] { paperId }, null, null, SORT);
		try {
			while (cursor.moveToNext()) {
				parts.add(readPart(db, cursor));
			}
		} finally {
			cursor.close();
		}
		return partListDTO;
	}

	/**
	 * 本地的一个版块（焦点图和新闻），没有时为null
	 */
	public synchronized PartDTO getPartDTO(String partId) {
		if (partId == null) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		// Filters on partId alone. If several papers hold the same partId, whichever row comes
		// first is returned.
		Cursor cursor = db.query(TABLE_PART, null, PARTID + "=?", new String[] { partId }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return readPart(db, cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 替换版块的焦点图
	 */
	public synchronized void insertHotNewsIntoPart(List<HotSpotNewsDTO> hots, String partId) {
		if (partId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// null is stored as "[]", so it reads back as an empty list.
		values.put(HOTSPOT, getGson().toJson(hots == null ? new ArrayList<HotSpotNewsDTO>() : hots));
		// Update only. If no part row has this id, nothing is stored.
		getWritableDatabase().update(TABLE_PART, values, PARTID + "=?", new String[] { partId });
	}

	/**
	 * 替换版块的新闻
	 */
	public synchronized void insertNewsIntoPart(List<ReturnNewsDTO> news, String partId) {
		if (partId == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts apply together or not at all.
			replaceNews(db, news, partId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 新闻的本地状态：4为已读，其它为0
	 */
	public synchronized int getNewsModifyType(String newsId) {
		if (newsId == null) {
			return 0;
		}
		Integer type = getModifyTypes().get(newsId);
		// Unknown ids read as 0.
		return type == null ? 0 : type;
	}

	/**
	 * 记下新闻已读
	 */
	public synchronized void updateNewsStatusType(String newsId) {
		if (newsId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(NEWSID, newsId);
		values.put(MODIFYTYPE, MODIFY_TYPE_READ);
		// Replaces on the newsId key, then updates the cache so later reads match.
		getWritableDatabase().replace(TABLE_NEWS_STATUS, null, values);
		getModifyTypes().put(newsId, MODIFY_TYPE_READ);
	}

	/**
	 * 从所有版块中删除这条新闻（已被服务器删除的文章）
	 */
	public synchronized void deleteNewsById(String newsId) {
		if (newsId == null) {
			return;
		}
		// Only the news rows go. Its read state in news_status remains.
		getWritableDatabase().delete(TABLE_NEWS, NEWSID + "=?", new String[] { newsId });
	}

	private Map<String, Integer> getModifyTypes() {
		if (modifyTypes == null) {
			modifyTypes = new HashMap<String, Integer>();
			Cursor cursor = getReadableDatabase().query(TABLE_NEWS_STATUS, new String[] { NEWSID, MODIFYTYPE }, null,
					null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					modifyTypes.put(cursor.getString(0), cursor.getInt(1));
				}
			} finally {
				cursor.close();
			}
		}
		return modifyTypes;
	}

	private void replaceNews(SQLiteDatabase db, List<ReturnNewsDTO> news, String partId) {
		// Deletes first even when news is null, so null clears the part's news.
		db.delete(TABLE_NEWS, PARTID + "=?", new String[] { partId });
		if (news == null) {
			return;
		}
		for (int i = 0; i < news.size(); i++) {
			ReturnNewsDTO dto = news.get(i);
			if (dto == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(PARTID, partId);
			values.put(NEWSID, dto.getNewsId());
			// The original index is kept, so null entries leave gaps in SORT.
			values.put(SORT, i);
			values.put(CONTENT, getGson().toJson(dto));
			db.insert(TABLE_NEWS, null, values);
		}
	}

	private PartDTO readPart(SQLiteDatabase db, Cursor cursor) {
		PartDTO part = new PartDTO();
		part.setPartId(cursor.getString(cursor.getColumnIndex(PARTID)));
		part.setPartName(cursor.getString(cursor.getColumnIndex(PARTNAME)));
		part.setOrderStatus(cursor.getInt(cursor.getColumnIndex(ORDERSTATUS)));
		part.setOrder(cursor.getInt(cursor.getColumnIndex(PARTORDER)));
		int timeIndex = cursor.getColumnIndex(MODIFYTIME);
		// A NULL column leaves ModifyTime null, matching time(), which writes null for a null
		// date.
		if (!cursor.isNull(timeIndex)) {
			part.setModifyTime(new Date(cursor.getLong(timeIndex)));
		}
		String hots = cursor.getString(cursor.getColumnIndex(HOTSPOT));
		if (hots != null) {
			List<HotSpotNewsDTO> hotList = getGson().fromJson(hots, new TypeToken<ArrayList<HotSpotNewsDTO>>() {
			}.getType());
			if (hotList != null) {
				// Adds to the new part's empty list. A stored JSON null adds nothing.
				part.getHotSpot().addAll(hotList);
			}
		}
		Cursor news = db.query(TABLE_NEWS, new String[] { CONTENT }, PARTID + "=?", new String[] { part.getPartId() },
				null, null, SORT);
		try {
			while (news.moveToNext()) {
				ReturnNewsDTO dto = getGson().fromJson(news.getString(0), ReturnNewsDTO.class);
				if (dto != null) {
					part.getDefaultNews().add(dto);
				}
			}
		} finally {
			news.close();
		}
		return part;
	}

	private static Long time(Date date) {
		// A null date is stored as SQL NULL, not 0.
		return date == null ? null : date.getTime();
	}
}
