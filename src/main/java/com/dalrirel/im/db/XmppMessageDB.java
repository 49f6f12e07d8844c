/*
 * Stores chat messages in a per-user SQLite file, with one table per conversation, through a
 * single shared instance. init must run before any other call, and again after the user changes,
 * because it closes the old helper and opens one whose file name carries the current user id. Each
 * public call first resolves its table with checkTable, which creates the table if needed. It then
 * puts the table name into a SQL template from XmppMessageDBOpenHelper and runs it. Booleans are
 * stored as 1 or 0 and enums by ordinal, and readXmppMessageFromCursor maps each column index back
 * in schema order.
 */
package com.dalrirel.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.DbUtils;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.bean.XmppMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 处理message消息储存
public class XmppMessageDB {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static XmppMessageDB instance = new XmppMessageDB();
    private XmppMessageDBOpenHelper mDB;
    /**
     * User id captured when init last ran, the same id that init's new helper puts in the database
     * file name.
     */
    public int initUser;

    public static XmppMessageDB getInstance() {
        return instance;
    }

    private XmppMessageDB() {
    }

    /**
     * Synchronized like the other public methods, so a reopen cannot interleave with a running
     * query; closing first releases the previous user's file.
     */
    public synchronized void init(Context ctx) {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        this.initUser = User.getInstance().id;
        mDB = new XmppMessageDBOpenHelper(ctx);
    }

    public synchronized void offlineMessage(XmppMessage xmsg) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, xmsg);
        // Index 0 of this array is the table name, not a column value, so it is dropped below,
        // leaving 19 values for pid through isVoicePlayed; the template binds the autoincrement id
        // as null.
        Object[] objects = getAllMessageFields(table, xmsg);
        String sql = withTable(XmppMessageDBOpenHelper.INSERT_SQL, table);
        ELog.i("sql", "" + sql);
        db.execSQL(sql, Arrays.copyOfRange(objects, 1, objects.length));
        db.close();
    }

    public synchronized void deleteMessage(XmppMessage xmsg) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, xmsg);
        // Deletes by pid, the message's own id, so every row in this conversation that shares that
        // id is removed.
        Object[] objects = new Object[]{xmsg.id};
        String sql = withTable(XmppMessageDBOpenHelper.DELETE_SQL, table);
        db.execSQL(sql, objects);
        db.close();
    }

    public synchronized void updateMessage(XmppMessage xmsg) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, xmsg);
        // Order must match the set clause of UPDATE_SQL, with the id last for the where pid=?
        // condition; only these eight columns change, and the rest keep their inserted values.
        Object[] objects = new Object[]{xmsg.isRead ? 1 : 0, xmsg.mSendStatus.ordinal(),
                xmsg.mUrl, xmsg.uuid, xmsg.hasHDPhoto ? 1 : 0, xmsg.isHDPhotoLoad ? 1
                        : 0, xmsg.mLocalUrl, xmsg.isVoicePlayed ? 1 : 0, xmsg.id};
        String sql = withTable(XmppMessageDBOpenHelper.UPDATE_SQL, table);
        ELog.i("sql", "" + sql);
        db.execSQL(sql, objects);
        db.close();
    }

    public synchronized XmppMessage queryUserLastMessage(String user, boolean isGroupChat) {
        SQLiteDatabase db = mDB.getReadableDatabase();
        String table = checkTable(db, user, isGroupChat);
        // QUERY_LAST names the table twice, once in its from clause and once in its count
        // subquery.
        Object[] objects = new Object[]{table, table};
        String sql = DbUtils.translateSql(XmppMessageDBOpenHelper.QUERY_LAST, objects);
        ELog.i("sql", "" + sql);
        // Rows are sorted oldest first and the offset skips the row count minus one, so with 5
        // rows the offset is 4 and the newest row is read; an empty table yields no row, and null
        // is returned.
        Cursor cursor = db.rawQuery(sql, null);
        XmppMessage xmsg = null;
        if (cursor.moveToNext()) {
            xmsg = readXmppMessageFromCursor(cursor);
        }
        cursor.close();
        db.close();
        return xmsg;
    }

    public synchronized List<XmppMessage> queryMessage(String taget, boolean isGroupChat,
                                                       int pageSize, int offset) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, taget, isGroupChat);
        // Newest first: pageSize 20 with offset 40 returns the 41st to 60th most recent messages;
        // a short or empty table gives a shorter or empty list.
        Object[] objects = new Object[]{table, pageSize, offset};
        String sql = DbUtils.translateSql(XmppMessageDBOpenHelper.QUERY_MSG_WITH_PAGE, objects);
        ELog.i("sql", "" + sql);
        Cursor c = db.rawQuery(sql, null);
        List<XmppMessage> list = readXmppMessageListFromCursor(c);
        c.close();
        db.close();
        return list;
    }

    public synchronized void clearTargetUserMsg(String taget, boolean isGroup) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, taget, isGroup);
        // Removes every row but keeps the table, so later calls find it already in place.
        String sql = DbUtils.translateSql("delete from 'x?'", new String[]{table});
        ELog.i("sql", "" + sql);
        db.execSQL(sql);
        db.close();
    }

    public synchronized int queryMessageCount(String taget, boolean isGroup) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String table = checkTable(db, taget, isGroup);
        String sql = DbUtils.translateSql(XmppMessageDBOpenHelper.QUERY_COUNT,
                new String[]{table});
        ELog.i("sql", "" + sql);
        Cursor c = db.rawQuery(sql, null);
        // Stays 0 if the cursor has no row.
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    private List<XmppMessage> readXmppMessageListFromCursor(Cursor c) {
        List<XmppMessage> list = new ArrayList<XmppMessage>();
        while (c.moveToNext()) {
            list.add(readXmppMessageFromCursor(c));
        }
        return list;
    }

    /**
     * Column 0 is the autoincrement row id and is skipped; indices 1 to 19 follow the column order
     * of CREATE_TABLE_SQL_2, so a schema change must shift these reads too.
     */
    public XmppMessage readXmppMessageFromCursor(Cursor c) {
        XmppMessage xmsg = new XmppMessage();
        xmsg.id = c.getString(1);
        xmsg.mDirect = XmppMessage.Direct.from(c.getInt(2));
        xmsg.mChatType = XmppMessage.ChatType.from(c.getInt(3));
        xmsg.mContentType = XmppMessage.ContentType.from(c.getInt(4));
        xmsg.mSender = c.getString(5);
        xmsg.mSenderResource = c.getString(6);
        xmsg.mBody = c.getString(7);
        xmsg.isRead = c.getInt(8) == 1;
        xmsg.mSendStatus = XmppMessage.SendStatus.from(c.getInt(9));
        xmsg.mTarget = c.getString(10);
        xmsg.mMsgTime = c.getLong(11);
        xmsg.mUrl = c.getString(12);
        xmsg.mLocalUrl = c.getString(13);
        xmsg.uuid = c.getString(14);
        xmsg.mFileSize = c.getLong(15);
        xmsg.hasHDPhoto = c.getInt(16) == 1;
        xmsg.isHDPhotoLoad = c.getInt(17) == 1;
        xmsg.mGroupId = c.getString(18);
        xmsg.isVoicePlayed = c.getInt(19) == 1;
        return xmsg;
    }

    private Object[] getAllMessageFields(String taget, XmppMessage msg) {
        Object[] objects = new Object[]{taget, msg.id, msg.mDirect.ordinal(),
                msg.mChatType.ordinal(), msg.mContentType.ordinal(), msg.mSender
                , msg.mSenderResource, msg.mBody, msg.isRead ? 1 : 0, msg.mSendStatus
                .ordinal(), msg.mTarget, msg.mMsgTime, msg.mUrl, msg.mLocalUrl, msg.uuid,
                msg.mFileSize, msg.hasHDPhoto ? 1 : 0, msg.isHDPhotoLoad ? 1 : 0, msg.mGroupId
                , msg.isVoicePlayed ? 1 : 0};
        return objects;
    }

    /**
     * Replaces the quoted placeholder with the quoted table name and its x prefix, matching the
     * name built from CREATE_TABLE_SQL_1; bare ? markers are left for bound arguments.
     */
    private static String withTable(String sql, String table) {
        return sql.replace("'x?'", "'x" + table + "'");
    }

    private String checkTable(SQLiteDatabase db, XmppMessage msg) {
        // Group messages are filed under the group id plus @g rather than mTarget; the other
        // checkTable then adds a group_ prefix before DbUtils.processTableName builds the name.
        boolean isGroup = msg.mChatType == XmppMessage.ChatType.groupchat;
        String taget = isGroup ? msg.mGroupId + "@g" : msg.mTarget;
        return checkTable(db, taget, isGroup);
    }

    private String checkTable(SQLiteDatabase db, String taget, boolean isGroup) {
        String table = DbUtils.processTableName(isGroup ? "group_" + taget : taget);
        // Runs create table if not exists on every call, so any target can be read or written
        // without a separate setup step, and existing rows are left untouched.
        db.execSQL(XmppMessageDBOpenHelper.CREATE_TABLE_SQL_1 + table
                + XmppMessageDBOpenHelper.CREATE_TABLE_SQL_2);
        return table;
    }
}
