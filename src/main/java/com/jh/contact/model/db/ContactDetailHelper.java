/*
 * Stores a user's chat messages, including advertisement messages, in one SQLite table, and offers
 * inserts, updates, deletes and paged reads over it. getInstance builds a single instance. Writes
 * and existence checks go through a DBExecutorHelper, some of them as TranctionTask objects passed
 * to excute. The paged reads and hasUploadId instead open the database through the shared
 * liteDatabase field and close it when done. Existence checks store their answer with setData on a
 * QueryCallBack, and the caller's finish reads it with getData, so insertAdviewsChatMsg and
 * hasRepeatMsg act only inside those callbacks. Dates are kept as text in DatePattern form and are
 * used both for ordering and, in several updates and deletes, as the key that picks rows.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.util.DateUtil;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every instance method except onCreate and onUpgrade is synchronized on the single instance, so
 * the bodies of these methods never run at the same time on it.
 */
public class ContactDetailHelper extends SQLiteOpenHelper {
    /**
     * Holds the one instance for as long as the class stays loaded; getInstance creates it and
     * never clears it.
     */
    private static ContactDetailHelper detailHelper;
    /**
     * Every date that is written and every date used in a where clause passes through this
     * pattern, so a Date finds its row only if it formats to exactly the stored text. The
     * millisecond field keeps two messages sent within the same second apart.
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Shared by hasUploadId, query, queryLastAdData and queryAdviewsChatMsg; each of them
     * reassigns it from getWritableDatabase and closes it in its finally block. The transaction
     * tasks do not use it, because they receive their database as a parameter.
     */
    private SQLiteDatabase liteDatabase;
    private static final String DatabaseName = "contactdetailtable.db3";
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops the table with
     * every stored message.
     */
    private static final int VERSION = 2;

    /**
     * Carries out the inserts, updates, deletes and queued tasks for this helper. The constructor
     * sets it, and each method creates it again if it is found null.
     */
    private DBExecutorHelper helper;

    /**
     * The context given on the first call is the one the instance is built with; contexts passed
     * on later calls are ignored because the instance already exists.
     */
    public synchronized static ContactDetailHelper getInstance(
            Context context) {
        if (detailHelper == null) {
            detailHelper = new ContactDetailHelper(context);
        }
        return detailHelper;

    }

    private ContactDetailHelper(Context context) {
        // The null cursor factory gives the default cursors, and VERSION decides whether onCreate
        // or onUpgrade runs when the file is opened.
        super(context, DatabaseName, null, VERSION);
        helper = new DBExecutorHelper(this);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the single table. Only _id has a constraint, so msgid and uploadguid can repeat;
        // duplicates are held off only by the query-before-write checks in insert(list) and
        // insertAdviewsChatMsg. The columns isread, isreadnc, isshow and isourself hold
        // BooleanToInt values.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(
                "contactdetailtable");
        sb.append("(");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT ").append(",");
        sb.append("userid").append(" varchar ").append(",");
        sb.append("othersideuserid").append(" varchar ").append(
                ",");
        // The date is stored as text. Each field of DatePattern has a fixed width (zero-padded
        // month, hour and so on), so the text order used by order by date matches time order, for
        // example "09" before "10".
        sb.append("date").append("  varchar ").append(",");
        sb.append("messager").append("  text").append(",");
        sb.append("type").append("  INTEGER").append(",");
        sb.append("isread").append("  INTEGER").append(",");
        sb.append("isreadnc").append("  INTEGER").append(",");
        sb.append("soundtime").append("  INTEGER").append(",");
        sb.append("isshow").append("  INTEGER").append(",");
        sb.append("iscommeg").append("  INTEGER").append(",");
        sb.append("img").append("  varchar").append(",");
        sb.append("ad_url").append("  varchar").append(",");
        sb.append("message_type").append("  INTEGER").append(",");
        sb.append("localPath").append("  varchar").append(",");
        sb.append("msgid").append("  varchar ").append(",");
        sb.append("uploadguid").append("  varchar ").append(",");
        sb.append("status").append("  INTEGER ").append(",");
        sb.append("isourself").append("  INTEGER ").append(")");
        // 保存联系人也表
        db.execSQL(sb.toString());// 执行创建
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration keeps no data: any version change drops the table and onCreate builds it
        // empty.
        String sql = "DROP TABLE IF EXISTS " + "contactdetailtable";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 插入最近联系人列表数据
     *
     * @param entities
     * @throws Exception
     */
    public synchronized void insert(final List<ChatMsgEntity> entities)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // The whole batch runs inside one task with its own explicit transaction, so the
        // per-entity duplicate checks see rows inserted earlier in the same batch.
        helper.excute(helper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase liteDatabase)
                    throws Exception {
                try {
                    // Between beginTransaction here and endTransaction in the finally block, every
                    // insert in the loop commits together or not at all.
                    liteDatabase.beginTransaction(); // 开始事务
                    Cursor dbCursor = null;
                    for (ChatMsgEntity dto : entities) {
                        String sql = "select msgid from contactdetailtable where msgid = ?";
                        // An entity with an empty or null msgid runs no query, so dbCursor stays
                        // null and the row is always inserted. The duplicate check matches msgid
                        // alone, so a row for any user with the same msgid blocks the insert.
                        if(!TextUtils.isEmpty(dto.getMsgid())) {
                            dbCursor = liteDatabase.rawQuery(sql,
                                    new String[]{dto.getMsgid()});
                        }
                        // 没有相同 msgid 的记录时才插入
                        if (dbCursor == null || dbCursor.getCount() <= 0)
                        {
                            ContentValues values;
                            values = new ContentValues();
                            values.put("userid", dto.getUserid());
                            // getContactDTO must not be null. A NullPointerException here leaves
                            // the loop, skips setTransactionSuccessful and rolls back every row of
                            // the batch.
                            values.put("othersideuserid", dto
                                    .getContactDTO().getUserid());
                            values.put("date", DateUtil
                                    .SimpleDateFormat(DatePattern, dto.getDate()));
                            values.put("messager",
                                    dto.getMessage());
                            values.put("type", dto.getType());
                            values.put("soundtime",
                                    dto.getSoundTime());
                            values.put("iscommeg", dto.getComMeg());
                            values.put("isourself", BooleanToInt(dto.isOurSelf()));
                            values.put("isshow", BooleanToInt(dto
                                    .isShow()));
                            // Both read columns start from the same isRead value; updateState
                            // later changes only isreadnc.
                            values.put("isreadnc", BooleanToInt(dto
                                    .isRead()));
                            values.put("isread", BooleanToInt(dto.isRead()));
                            values.put("message_type", dto.getMessageType());
                            values.put("msgid", dto.getMsgid());
                            values.put("uploadguid", dto.getUploadGuid());
                            values.put("localPath", dto.getLocalPath());
                            values.put("status", dto.getStatus());
                            values.put("ad_url", dto.getUrl());
                            values.put("img", dto.getImg());
                            liteDatabase.insert("contactdetailtable",
                                    null, values);
                        }
                        // Resetting to null matters: the next entity may have an empty msgid and
                        // run no query, and the check above must then see null rather than the
                        // previous, closed cursor.
                        if (dbCursor != null) {
                            dbCursor.close();
                            dbCursor = null;
                        }
                    }
                    liteDatabase.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
                } catch (Exception e) {
                    // The exception is passed on unchanged; the finally block still ends the
                    // transaction, which then rolls back because it was never marked successful.
                    throw e;
                } finally {

                    liteDatabase.endTransaction();

                }

            }
        });
    }

    /**
     * Returns true only when a non-empty uploadId matches at least one row's uploadguid. An empty
     * or null id returns false without opening the database.
     */
    public synchronized boolean hasUploadId(String uploadId)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        boolean hasId = false;
        if(!TextUtils.isEmpty(uploadId))
        {
            Cursor cursor = null;
            // Opens the database directly rather than through helper, and the finally block below
            // closes both the cursor and the database.
            liteDatabase = getWritableDatabase();
            try {
                int count;
                try {
                    String sql = " select * from contactdetailtable where uploadguid= ? ";
                    cursor = liteDatabase.rawQuery(sql,
                            new String[]{uploadId});
                    count = cursor.getCount();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    liteDatabase.close();
                }
                if(count > 0)
                    hasId = true;
            } catch (Exception exception) {
                // Any failure is printed and the method returns false, the same answer as "not
                // found".
                exception.printStackTrace();
            }
        }
        return hasId;
    }

    /**
     * Inserts an advertisement row, or updates the matching one. hasAdChatMessage checks for the
     * row first, and the write happens only inside the callback, once that check has set its data.
     * No exception reaches the caller.
     */
    public synchronized void insertAdviewsChatMsg(final AdvertiseMessageDto message)
    {
        try {
            if (helper == null) {
                helper = new DBExecutorHelper(this);
            }
            hasAdChatMessage(message, new QueryCallBack<Boolean>(){
                @Override
                public void finish(Object data) {
                    ContentValues values = new ContentValues();
                    // The update arguments stay empty unless content is present; the update branch
                    // is only reached when content was present, because hasAdChatMessage returns
                    // false for empty content.
                    String[] paras = new String[]{};
                    if(message.getContent() != null && message.getContent().size() > 0) {
                        List<AdvertiseMessageDto.MessageDetal> messageDetalList = message.getContent();
                        // Only the first detail of the content list supplies url, image and text;
                        // any further details are not stored.
                        AdvertiseMessageDto.MessageDetal messageDetal = messageDetalList.get(0);
                        values.put("ad_url", messageDetal.getUrl());
                        values.put("img", messageDetal.getImg());
                        values.put("messager", messageDetal.getText());
                        paras = new String[3];
                        paras[0] = message.getLoginUserId();
                        paras[1] = message.getFromid();
                        paras[2] = message.getMsgid();
                    }
                    values.put("userid", message.getLoginUserId());
                    values.put("othersideuserid", message.getFromid());
                    values.put("msgid", message.getMsgid());
                    values.put("date", DateUtil.SimpleDateFormat(DatePattern, message.getDate()));

                    // Advertisement rows get iscommeg 1, which updateAllState leaves alone because
                    // it only rewrites rows whose iscommeg is 0.
                    values.put("iscommeg", 1);
                    values.put("isourself", BooleanToInt(false));
                    values.put("isread", BooleanToInt(message.isRead()));
                    // Type 2 marks advertisement rows; queryLastAdData and deleteAllAdData select
                    // rows by this value.
                    values.put("message_type", 2);
                    values.put("status", message.getStatus());
                    // getData returns the Boolean that hasAdChatMessage's task stored with
                    // setData; the finish parameter itself is not used.
                    Boolean has = getData();
                    if(has) {
                        // The row is found the way hasAdChatMessage found it, by user, sender and
                        // msgid, so new text, img or url replace the stored ones; has is only
                        // true when content was given, so paras is filled then.
                        helper.update("contactdetailtable", values,
                                "userid = ? and othersideuserid =? and msgid = ?", paras);
                    }else
                    {
                        // Reached when no matching row exists or when content was empty. In the
                        // empty case the new row has no ad_url, img or messager values.
                        helper.insert("contactdetailtable",
                                null, values);
                    }
                }
            });
        }catch (Exception exception)
        {
            // Catches only what is thrown while hasAdChatMessage is called here; it prints the
            // exception and returns normally.
            exception.printStackTrace();
        }
    }

    /**
     * Answers through finishTask whether a row with this login user, sender and msgid exists.
     * finishTask must be a QueryCallBack<Boolean>, because the task casts it before calling
     * setData.
     */
    public synchronized void hasAdChatMessage(final AdvertiseMessageDto message, DBExecutorHelper.FinishDBTask finishTask)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
               List<AdvertiseMessageDto.MessageDetal> messageDetalList = message.getContent();
               boolean data = false;
               // With null or empty content the answer stays false and no query runs, so the
               // caller inserts a new row.
               if(messageDetalList != null && messageDetalList.size() > 0) {
                   String selection = "userid = ? and othersideuserid =? and msgid = ?";
                   String[] selectionArgs = new String[]{message.getLoginUserId(), message.getFromid(), message.getMsgid()};
                   // Only _id is fetched, because the count of matching rows is the whole answer.
                   Cursor dbCursor = dbwriter.query("contactdetailtable", new String[]{"_id"}, selection, selectionArgs, null, null, null);
                   data = (dbCursor.getCount() > 0);
                   dbCursor.close();
               }
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(data);
            }
        });

    }

    /**
     * 插入最近联系人数据
     *
     * @param entity
     * @throws Exception
     */
    public synchronized void insert(ChatMsgEntity entity) throws Exception {
        // Inserts one row with no msgid check, so repeating a msgid adds a second row. Unlike the
        // list form, it sets no status value. Any failure is printed and then thrown on to the
        // caller.
        try {
            if (helper == null) {
                helper = new DBExecutorHelper(this);
            }
            ContentValues values = new ContentValues();
            values.put("userid", entity.getUserid());
            values.put("othersideuserid", entity.getContactDTO()
                    .getUserid());
            values.put("date",
                    DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
            values.put("messager", entity.getMessage());
            values.put("isshow", BooleanToInt(entity.isShow()));
            values.put("type", entity.getType());
            values.put("soundtime", entity.getSoundTime());
            values.put("iscommeg", entity.getComMeg());
            values.put("isourself",BooleanToInt( entity.isOurSelf()));
            values.put("isreadnc",
                    BooleanToInt(entity.isRead()));
            values.put("isread", BooleanToInt(entity.isRead()));
            values.put("msgid", entity.getMsgid());
            values.put("localPath", entity.getLocalPath());
            values.put("uploadguid", entity.getUploadGuid());
            values.put("message_type", entity.getMessageType());
            values.put("ad_url", entity.getUrl());
            values.put("img", entity.getImg());
            // Goes through helper directly instead of a queued task, and it opens no explicit
            // transaction of its own.
            helper.insert("contactdetailtable", null,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 修改最近联系人新添加 状态
     *
     * @param entities
     * @throws Exception
     */

    public synchronized void updateState(final List<ChatMsgEntity> entities)
            throws Exception {
        // Marks each listed message as not read from the new-contacts view by setting isreadnc to
        // the false value, all in one transaction.
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase liteDatabase)
                    throws Exception {
                try {
                    // Rows are found by the other side's user id plus the exact date text, not by
                    // msgid or _id, so every row that shares both values is changed.
                    String sql = "othersideuserid=?  and date=?";
                    liteDatabase.beginTransaction(); // 开始事务
                    ContentValues values;
                    for (ChatMsgEntity dto : entities) {
                        values = new ContentValues();
                        // BooleanToInt(false) stores 1, which IntToBoolean later reads as false.
                        values.put("isreadnc", BooleanToInt(false));
                        liteDatabase.update(
                                "contactdetailtable",
                                values,
                                sql,
                                new String[] { dto.getContactDTO().getUserid(),
                                        DateUtil.SimpleDateFormat(DatePattern,
                                                dto.getDate()) });
                    }

                    liteDatabase.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is printed here and thrown again; the finally block below
                    // rolls back every update in the list.
                    throw e;
                } finally {

                    liteDatabase.endTransaction();

                }

            }

        });
    }

    /**
     * Sets isreadnc from the entity's own flag instead of forcing it to false, for the row matched
     * by the other side's user id and date text.
     */
    public synchronized void updateState(final ChatMsgEntity entity)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String sql = "othersideuserid=?  and date=?";

            ContentValues values;
            values = new ContentValues();
            values.put("isreadnc",
                    BooleanToInt(entity.isReadFromNewlyContacts()));
            helper.update(
                    "contactdetailtable",
                    values,
                    sql,
                    new String[] { entity.getContactDTO().getUserid(),
                            DateUtil.SimpleDateFormat(DatePattern,
                                    entity.getDate()) });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Changes only iscommeg, for every row whose date text equals the entity's date formatted with
     * DatePattern, whichever user it belongs to.
     */
    public synchronized void updateIsCommegState(final ChatMsgEntity entity)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String sql = "date=?";

            ContentValues values;
            values = new ContentValues();
            values.put("iscommeg", entity.getComMeg());
            helper.update(
                    "contactdetailtable",
                    values,
                    sql,
                    new String[] {DateUtil.SimpleDateFormat(DatePattern,
                            entity.getDate()) });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Moves every row in the table from iscommeg state 0 to state 2, for all users, with one raw
     * statement. Rows holding any other value, such as the 1 on advertisement rows, are not
     * touched.
     */
    public synchronized void updateAllState()
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" update ").append("contactdetailtable").
                append(" set ").append("iscommeg").append(" = ").append(2).
                append(" where ").append("iscommeg").append(" = ").append(0);
        helper.excuteRawsql(builder.toString());

    }

    /**
     * Writes the entity's message into the messager column, matching by date text only; the
     * message field is what this row stores as its text.
     */
    public synchronized void updateSoundPath(final ChatMsgEntity entity)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String sql ="date=?";
            ContentValues values;
            values = new ContentValues();
            values.put("messager", entity.getMessage());
            helper.update(
                    "contactdetailtable",
                    values,
                    sql,
                    new String[] {DateUtil.SimpleDateFormat(DatePattern,
                            entity.getDate())});

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Overwrites the status-related columns of the row found by date text alone. Unlike the other
     * updates it has no try block and declares no exception.
     */
    public synchronized void updateChatMsgItemStatus(final ChatMsgEntity entity)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }

        // Date is the only key here, so every row of any user whose date text equals this entity's
        // date receives all of these values.
        String sql ="date=?";
        ContentValues values;
        values = new ContentValues();
        values.put("isreadnc", BooleanToInt(entity.isReadFromNewlyContacts()));
        values.put("iscommeg", entity.getComMeg());
        values.put("messager", entity.getMessage());
        values.put("isread", BooleanToInt(entity.isRead()));
        values.put("localPath", entity.getLocalPath());
        values.put("message_type", entity.getMessageType());
        values.put("status", entity.getStatus());
        values.put("img", entity.getImg());
        values.put("uploadguid", entity.getUploadGuid());
        helper.update(
                "contactdetailtable",
                values,
                sql,
                new String[] {DateUtil.SimpleDateFormat(DatePattern,
                        entity.getDate())});


    }

    /**
     * Sets isread to the true value (6) for every row with the entity's msgid, whichever user it
     * belongs to.
     */
    public synchronized void updateRead(final ChatMsgEntity entity)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String sql = "msgid=?";
            ContentValues values;
            values = new ContentValues();
            values.put("isread", BooleanToInt(true));
            helper.update("contactdetailtable",values,sql,new String[] {entity.getMsgid()});

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 查看联系人聊天内容
     *
     * @param userid
     * @param othersideuserid
     * @param pagesize
     * @return
     * @throws Exception
     */
    public synchronized List<ChatMsgEntity> query(String userid,
                                                  String othersideuserid, int pageindex, int pagesize)
            throws Exception {
        // Returns one page of the conversation between userid and othersideuserid, reading rows
        // newest first. Page n skips n*pagesize rows; for example, pageindex 2 with pagesize 20
        // yields rows 40 to 59 of the newest-first order.
        List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
        liteDatabase = getWritableDatabase();
        Cursor cursor = null;

        try {
            String sql = "select * from  contactdetailtable"
                    + " where  userid = ? and  "
                    + "othersideuserid"
                    + " = ?  order by  date"
                    + "  desc limit ? offset ?";

            // The limit and offset are bound as text. pageindex*pagesize is computed as an int and
            // wraps around past Integer.MAX_VALUE, and SQLite treats a negative offset as zero.
            cursor = liteDatabase.rawQuery(sql, new String[] { userid,
                    othersideuserid, "" + pagesize, "" + pageindex * pagesize });

            while (cursor.moveToNext()) {
                ChatMsgEntity contactsDto = new ChatMsgEntity();
                contactsDto.setComMeg(cursor.getInt(cursor
                        .getColumnIndex("iscommeg")));
                // The user id comes from the argument, not from the row. msgid, img, ad_url,
                // status and message_type are not read into these entities.
                contactsDto.setUserid(userid);
                contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
                        DatePattern, cursor.getString(cursor
                                .getColumnIndex("date"))));
                contactsDto.setMessage(cursor.getString(cursor
                        .getColumnIndex("messager")));
                contactsDto.setSoundTime(cursor.getInt(cursor
                        .getColumnIndex("soundtime")));
                contactsDto.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                contactsDto.setReadFromNewlyContacts(IntToBoolean(cursor
                        .getInt(cursor
                                .getColumnIndex("isreadnc"))));
                contactsDto.setShow(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isshow"))));
                contactsDto.setUploadGuid(cursor.getString(cursor
                        .getColumnIndex("uploadguid")));
                contactsDto.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("localPath")));
                contactsDto.setRead(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isread"))));
                contactsDto.setOurSelf(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isourself"))));
                // Page 0 keeps the newest-first order. Every later page inserts each row at index
                // 0, so that page comes back oldest first: rows read as A, B, C (A newest) return
                // as [A, B, C] on page 0 and [C, B, A] on page 1.
                if(pageindex == 0) {
                    entities.add(contactsDto);
                }else {
                    entities.add(0, contactsDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here means the next direct read reopens the database through
            // getWritableDatabase.
            liteDatabase.close();
        }

        return entities;

    }

    /**
     * 获取最新的广告数据
     * @param userId
     * @return
     */
    public synchronized ChatMsgEntity queryLastAdData(String userId)
    {
        // Returns the newest advertisement row for userId, or null when there is none or when
        // reading fails. Only the columns set below are filled; ad_url and msgid are not read.
        ChatMsgEntity entity;
        liteDatabase = getWritableDatabase();
        Cursor cursor = null;
        try {
            // Only advertisement rows (message_type 2) are taken, newest first.
            String sql = " select  * from contactdetailtable " +
            " where userid = ? and message_type = 2 order by date desc  limit 1";
            cursor = liteDatabase.rawQuery(sql, new String[]{userId});
            if (cursor.moveToNext()) {

                entity = new ChatMsgEntity();
                entity.setComMeg(cursor.getInt(cursor
                        .getColumnIndex("iscommeg")));
                entity.setUserid(userId);
                entity.setDate(DateUtil.SimpleDateFormatToDate(
                        DatePattern, cursor.getString(cursor
                                .getColumnIndex("date"))));
                entity.setMessage(cursor.getString(cursor
                        .getColumnIndex("messager")));
                entity.setSoundTime(cursor.getInt(cursor
                        .getColumnIndex("soundtime")));
                entity.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                entity.setReadFromNewlyContacts(IntToBoolean(cursor
                        .getInt(cursor
                                .getColumnIndex("isreadnc"))));
                entity.setShow(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isshow"))));
                entity.setUploadGuid(cursor.getString(cursor
                        .getColumnIndex("uploadguid")));
                entity.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("localPath")));
                entity.setImg(cursor.getString(cursor
                        .getColumnIndex("img")));
                entity.setRead(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isread"))));
                entity.setOurSelf(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isourself"))));
            } else {
                // Returning here still runs the finally block, which closes the cursor and the
                // database.
                return null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Errors are printed and turned into null, the same result as having no advertisement
            // row.
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            liteDatabase.close();
        }
        return entity;
    }

    /**
     * 查看联系人聊天内容
     *
     * @param userid
     * @param othersideuserid
     * @param pagesize
     * @return
     * @throws Exception
     */
    public synchronized List<ChatMsgEntity> queryAdviewsChatMsg(String userid,
                                                  String othersideuserid, Date date, int pagesize)
            throws Exception {
        // Pages backwards by date rather than by offset. Without a date it returns the newest
        // pagesize rows; with a date it returns up to pagesize rows strictly older than that date
        // text. Either way the list comes back oldest first.
        List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
        liteDatabase = getWritableDatabase();
        String sql;
        String[] paras = null;
        // A null date means the first page: the newest rows of this conversation.
        if(date == null) {
            sql = "select * from  contactdetailtable"
                    + " where  userid = ? and  "
                    + "othersideuserid"
                    + " = ?  order by  date"
                    + "  desc limit ? ";
            paras = new String[]{userid, othersideuserid, pagesize + ""};
        }else
        {
            // The comparison is strict, so a row whose date text equals the given date is left
            // out. Passing the date of the first, oldest element of the last result fetches the
            // page just before it.
            sql = "select * from  contactdetailtable"
                    + " where  userid = ? and  "
                    + "othersideuserid"
                    + " = ? and  date"
                    + " < ?  order by  date"
                    + "  desc limit ? ";
            // The date is formatted with the same pattern as the stored text, so the < comparison
            // follows time order.
            paras = new String[]{userid, othersideuserid,DateUtil.SimpleDateFormat(DatePattern, date),pagesize + ""};
        }
        Cursor cursor = null;
        try {
            cursor = liteDatabase.rawQuery(sql, paras);

            while (cursor.moveToNext()) {
                ChatMsgEntity contactsDto = new ChatMsgEntity();
                contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
                        DatePattern, cursor.getString(cursor
                                .getColumnIndex("date"))));
                contactsDto.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                contactsDto.setMsgid(cursor.getString(cursor
                        .getColumnIndex("msgid")));
                contactsDto.setRead(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isread"))));
                contactsDto.setMessage(cursor.getString(cursor
                        .getColumnIndex("messager")));
                contactsDto.setImg(cursor.getString(cursor
                        .getColumnIndex("img")));
                contactsDto.setUrl(cursor.getString(cursor
                        .getColumnIndex("ad_url")));
                contactsDto.setOurSelf(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isourself"))));
                contactsDto.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                contactsDto.setMessageType(cursor.getInt(cursor
                        .getColumnIndex("message_type")));
                contactsDto.setUploadGuid(cursor.getString(cursor
                        .getColumnIndex("uploadguid")));
                contactsDto.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("localPath")));
                contactsDto.setComMeg(cursor.getInt(cursor
                        .getColumnIndex("iscommeg")));
                contactsDto.setShow(IntToBoolean(cursor.getInt(cursor
                        .getColumnIndex("isshow"))));
                contactsDto.setSoundTime(cursor.getInt(cursor
                        .getColumnIndex("soundtime")));
                // Inserting at index 0 reverses the newest-first cursor order: rows read as X, Y,
                // Z with pagesize 3 come back as [Z, Y, X].
                entities.add(0, contactsDto);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed even when the query throws, and the exception is then thrown
            // on to the caller.
            liteDatabase.close();
        }
        return entities;
    }

    /**
     * 删除聊天内容
     *
     * @param userid
     * @throws Exception
     */
    public synchronized void delete(String userid) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            // Removes every row of this user, across all conversations and advertisement rows.
            helper.delete("contactdetailtable", "userid"
                    + "=?", new String[] { userid });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 删除广告数据
     * @param userId
     */
    public synchronized void deleteAllAdData(String userId)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // Only advertisement rows (message_type 2) are removed, and only for this user.
        String whereClause = "userid=? and message_type = 2";
        helper.delete("contactdetailtable", whereClause, new String[]{userId});
    }

    /**
     * 删除某条信息
     * @param userid
     * @param date
     */
    public synchronized void deleteItem(String userid, Date date)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // Removes the rows of this user whose date text equals the given date formatted with
        // DatePattern; there is no other key, so all rows sharing that timestamp go.
        String whereclause = "userid = ? and date" +
                " = ? ";
        helper.delete("contactdetailtable", whereclause, new String[]{userid, DateUtil.SimpleDateFormat(DatePattern, date)});
    }

    /**
     * 删除联系人聊天内容
     *
     * @param userid
     *            ,otheruserid
     * @throws Exception
     */
    public synchronized void deleteother(String userid, String otheruserid)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            // Removes one whole conversation: every row between userid and otheruserid.
            // Advertisement rows whose sender is otheruserid are removed along with it.
            helper.delete("contactdetailtable", "userid"
                    + "=? and  "
                    + "othersideuserid=?", new String[] {
                    userid, otheruserid });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 布尔值以 6（真）/ 1（假）存储
    private int BooleanToInt(boolean b) {
        return b ? 6:1;
    }

    /**
     * Only 6 reads as true; any other stored value, including 1 and 0, reads as false.
     */
    private Boolean IntToBoolean(int i) {
        return i == 6;
    }

    /**
     * Removes from messageBodies, in place, every body whose msgId already has a row for the
     * current user, and then calls finishTask.finish(null). Bodies with an empty or null msgId are
     * never checked and always stay.
     */
    public synchronized void hasRepeatMsg(List<MessageBody> messageBodies, DBExecutorHelper.FinishDBTask finishTask)
    {
        List<MessageBody> repeats = new ArrayList<>();
        int length = messageBodies.size();
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        for (int i = 0; i < length;i++)
        {
            final MessageBody messageBody = messageBodies.get(i);
            // Each non-empty msgId gets its own hasMessage task. Its callback adds the body to
            // repeats only when that task stored true.
            if(!TextUtils.isEmpty(messageBody.getMsgId())) {
                hasMessage(ContextDTO.getCurrentUserId(), messageBody.getMsgId(), new QueryCallBack<Boolean>() {
                    @Override
                    public void finish(Object data) {
                        boolean hasMsg = getData();
                        if(hasMsg)
                        {
                            repeats.add(messageBody);
                        }
                    }
                });
            }
        }
        // 在所有查询任务之后执行，移除已存在的消息
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                // removeAll relies on repeats already holding the callbacks' results, and it
                // matches bodies through MessageBody.equals. The caller's list is changed, not a
                // copy.
                messageBodies.removeAll(repeats);
                // This task is built without finishTask, so finish is called by hand once the list
                // has been trimmed.
                finishTask.finish(null);
            }
        });
    }

    /**
     * Stores through finishTask whether this user already has a row with msgId. finishTask must be
     * a QueryCallBack<Boolean>, because the task casts it before setData.
     */
    public synchronized void hasMessage(final String userId, final String msgId, DBExecutorHelper.FinishDBTask finishTask)
    {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                boolean data = false;
                String selection = "userid =? and msgid = ?";
                String table = "contactdetailtable";
                // An empty or null msgId skips the query and reports false, which hasRepeatMsg
                // reads as "not a repeat".
                if(!TextUtils.isEmpty(msgId)) {
                    String[] selectionArgs = new String[]{userId, msgId};
                    Cursor dbCursor =  dbwriter.query(table,new String[]{"msgid"},selection,selectionArgs
                            ,null, null, null);
                    data = (dbCursor.getCount() > 0);
                    dbCursor.close();
                }

                // The cast is checked only against QueryCallBack; the stored Boolean is read back
                // later through the callback's getData.
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(data);
            }
        });
    }
}
