/*
 * Opens the per-user message database and holds the SQL text that XmppMessageDB fills in. The file
 * name joins the configured identifier, Message and the current user id, so each user gets a
 * separate file. onCreate builds no table; conversation tables are created on demand by placing a
 * table name between the two CREATE_TABLE_SQL parts.
 */
package com.dalrirel.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;

class XmppMessageDBOpenHelper extends SQLiteOpenHelper {

    public static final String MSG_DB_NAME = "Message";
    public static final String SEND_FIELD_TABLE = "SendFial";
    public static final int VERSION = 1;
    /**
     * Ends with an opening quote and x; the caller appends the table name, and CREATE_TABLE_SQL_2
     * closes the quote.
     */
    public static final String CREATE_TABLE_SQL_1 = "create table if not exists 'x";
    public static final String CREATE_TABLE_SQL_2 = "' (id integer primary key autoincrement,"
            + "pid varchar(20),"
            + "direct int,"
            + "chatType integer,"
            + "contentType integer,"
            + "sender varchar(30),"
            + "senderResource varchar(25),"
            + "txtBody Text,"
            + "isRead integer,"
            + "sendStatus integer,"
            + "target varchar(30),"
            + "msgTime integer,"
            + "url Text,"
            + "localUrl Text,"
            + "uuid Text,"
            + "fileSize integer,"
            + "hasHDPhoto integer,"
            + "isHDPhotoLoad integer,"
            + "groupId TEXT,"
            + "isVoicePlayed integer)";
    /**
     * The quoted 'x?' marks where the table name is inserted as text, while each bare ? is a bound
     * argument.
     */
    public static final String INSERT_SQL = "insert into 'x?' values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    public static final String DELETE_SQL = "delete from 'x?' where pid=?";
    public static final String UPDATE_SQL = "update 'x?' set isRead=?,sendStatus=?,url=?,uuid=?,hasHDPhoto=?,isHDPhotoLoad=?,localUrl=?,isVoicePlayed=? where pid=?";

    public static final String QUERY_ALL_NO_READ_MSG = "select * from 'x?' where isRead=0";
    public static final String QUERY_LAST = "select * from 'x?' order by msgTime asc limit 1 offset (select count(*)-1 from 'x?')";
    public static final String QUERY_MSG_WITH_PAGE = "select * from 'x?' order by msgTime desc limit ? offset ?";
    public static final String QUERY_COUNT = "select count(*) from 'x?'";
    public static final String CLEAR_USER_MSG = "delete from x?";

    public static final String QUERY_MSG_WITH_ID = "select * from 'x?' where pid='?'";


    public XmppMessageDBOpenHelper(Context context) {
        super(context, Config.CONFIG_IDENTIFY + "-" + MSG_DB_NAME + "-" + User.getInstance().id, null,
                VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Does nothing, so raising VERSION would not alter existing conversation tables; create table
     * if not exists also leaves an older table shape as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
