/*
 * Opens the per-user conversation list database, named from the configured identifier, MessageList
 * and the current user id, and holds its SQL.
 */
package com.dalrirel.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;

class XmppMessageListDBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "MessageList";
    public static final int VERSION = 1;

    public static final String QUERY_ALL = "select * from msglist";
    public static final String CREATE_TABLE = "create table msglist ("
            + "id integer primary key autoincrement,"
            + "uid TEXT,"
            + "jid TEXT,"
            + "lastTime integer,"
            + "lastMsg TEXT,"
            + "unReadMsgCount integer,"
            + "isDelete integer,"
            + "direct integer,"
            + "chatType integer,"
            + "contentType integer,"
            + "lastMsgUserJid TEXT)";
    public static final String UPDATE = "update msglist set uid=?,jid=?,lastTime=?,lastMsg=?,unReadMsgCount=?,isDelete=?,direct=?,contentType=?,lastMsgUserJid=? where jid=?";
    public static final String INSTER = "insert into msglist values(null,?,?,?,?,?,?,?,?,?,?);";
    public static final String DELETE = "delete from msglist where jid=?";

    public XmppMessageListDBOpenHelper(Context context) {
        super(context, Config.CONFIG_IDENTIFY + "-" + DB_NAME + "-" + User.getInstance().id, null,
                VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created, so the msglist table exists before any
        // XmppMessageListDB call; later edits to CREATE_TABLE do not reach files that already
        // exist.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
