/*
 * Creates acc.db with one table, accout, holding a text primary-key id and a text content column,
 * and holds the SQL strings AccoutDB runs against it. onUpgrade does nothing, so raising VERSION
 * leaves the existing table unchanged.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AccoutDBOpentHelper extends SQLiteOpenHelper{
    public static final String ACCOUT_DB_NAME = "acc.db";
    public static  final int VERSION = 1;
    public static final String SELECT_USER_ACCOUT = "select content from accout where id="+"'?'";
    public static final String SELECT_ALL_ACCOUT = "select content from accout";
    /**
     * Two placeholders with no column list, so the values must follow the table's column order, id
     * then content.
     */
    public static final String INSERT = "insert into accout values(?,?)";
    public static final String DELETE_ACCOUT_INFO = "delete from accout where id=?";
    public static final String UPDATE = "update accout set content=? where id=?";
    /**
     * Returns one row whose single column is the number of rows with the given id: 0 or 1, since
     * id is the primary key.
     */
    public static final String CHECK_EXITRS = "select count(id) from accout where id=?";

    public AccoutDBOpentHelper(Context context) {
        super(context, ACCOUT_DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "create table accout (id TEXT primary key,content TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
