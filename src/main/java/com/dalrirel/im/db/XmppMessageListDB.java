/*
 * Keeps the conversation list, one row per chat with its last message and unread count, in the
 * msglist table of a per-user SQLite file. The single shared instance must be set up with init
 * before use and again when the user changes. Update and delete match rows by jid, while
 * loadAllMsgList returns every row. Each call opens the database, runs one statement and closes it
 * while holding the instance lock.
 */
package com.dalrirel.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirel.base.core.User;

import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;

import java.util.ArrayList;
import java.util.List;

public class XmppMessageListDB {
    private static XmppMessageListDB instance = new XmppMessageListDB();
    private XmppMessageListDBOpenHelper mDB;
    public int initUser;

    public static XmppMessageListDB getInstance() {
        return instance;
    }

    private XmppMessageListDB() {
    }

    public synchronized void init(Context ctx) {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        this.initUser = User.getInstance().id;
        mDB = new XmppMessageListDBOpenHelper(ctx);
    }

    /**
     * Column 0 is the row id and is skipped; indices 1 to 10 follow the CREATE_TABLE column order.
     */
    public synchronized List<XmppSimpleConversation> loadAllMsgList() {
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor c = db.rawQuery(XmppMessageListDBOpenHelper.QUERY_ALL, null);
        List<XmppSimpleConversation> list = new ArrayList<XmppSimpleConversation>();
        while (c.moveToNext()) {
            XmppSimpleConversation sc = new XmppSimpleConversation();
            sc.uid = c.getString(1);
            sc.jid = c.getString(2);
            sc.lastTime = c.getLong(3);
            sc.lastMsg = c.getString(4);
            sc.unReadMsgCount = c.getInt(5);
            sc.isDelete = c.getInt(6) == 1;
            sc.direct = XmppMessage.Direct.from(c.getInt(7));
            sc.chatType = XmppMessage.ChatType.from(c.getInt(8));
            sc.contentType = XmppMessage.ContentType.from(c.getInt(9));
            sc.lastMsgUserJid = c.getString(10);
            list.add(sc);
        }
        c.close();
        db.close();
        return list;
    }

    public synchronized void update(XmppSimpleConversation sc) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        // Values follow the set clause of UPDATE, with jid repeated last for the where condition;
        // chatType is not in that clause, so it keeps its inserted value, and nothing changes if
        // the jid was never inserted.
        Object[] objects = new Object[]{sc.uid, sc.jid, sc.lastTime, sc.lastMsg, sc.unReadMsgCount
                , sc.isDelete ? 1 : 0, sc.direct.ordinal(), sc.contentType.ordinal()
                , sc.lastMsgUserJid, sc.jid};
        db.execSQL(XmppMessageListDBOpenHelper.UPDATE, objects);
        db.close();
    }

    public synchronized void insert(XmppSimpleConversation sc) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        // Ten values for the columns after the null row id, in table order; a new row is added
        // even when the jid already exists.
        Object[] objects = new Object[]{sc.uid, sc.jid, sc.lastTime, sc.lastMsg, sc.unReadMsgCount
                , sc.isDelete ? 1 : 0, sc.direct.ordinal(), sc.chatType.ordinal()
                , sc.contentType.ordinal(), sc.lastMsgUserJid};
        db.execSQL(XmppMessageListDBOpenHelper.INSTER, objects);
        db.close();
    }

    public synchronized void delete(XmppSimpleConversation xsc) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        // Removes every row with this jid.
        Object[] objects = new Object[]{xsc.jid};
        db.execSQL(XmppMessageListDBOpenHelper.DELETE, objects);
        db.close();
    }
}
