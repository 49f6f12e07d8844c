/*
 * Defines the chatgroup table and the SQL strings GroupDB uses, in a database file named per
 * configuration and per user. Each user id gets a separate file, so switching users opens a
 * different cache.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;

/**
 * 群聊表
 */
class GroupDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Used as both the table name and the middle part of the database file name.
     */
    public static final String PERSON_DB_NAME = "chatgroup";
    public static final int VERSION = 1;
    static String UPDATE = "update chatgroup set name=?,ownerId=?,imgUrl=? where id=?";
    /**
     * Six placeholders, which match the six columns in onCreate.
     */
    static String ADD = "insert into chatgroup values(?,?,?,?,?,?);";
    static String DELETE = "delete from chatgroup where id=?";
    static String DELETE_ALL = "delete from chatgroup";
    /**
     * count(*) on the primary key is either 0 or 1.
     */
    static String CHECK_EXIST = "select count(*) from chatgroup where id=?";

    public GroupDBOpenHelper(Context context) {
        // For a user id of 42, the file name ends in "-chatgroup-42"; the id is read once, here.
        super(context, Config.CONFIG_IDENTIFY+"-"+PERSON_DB_NAME+"-"+ User.getInstance().id, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "create table "
                +PERSON_DB_NAME +" (id TEXT primary key,jid TEXT,name TEXT,ownerId TEXT,urls TEXT,imgUrl TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
