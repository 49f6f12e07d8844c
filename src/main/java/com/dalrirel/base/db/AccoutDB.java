/*
 * Stores account records as id and content text pairs in the acc.db table, through the helper's
 * SQL constants. Each method opens the writable database, runs its statements and closes the
 * database before returning.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirel.base.utils.DbUtils;
import com.dalrirel.base.utils.ELog;

import java.util.ArrayList;
import java.util.List;

public class AccoutDB {

    /**
     * Owns the database file and its schema; every call opens a database from it.
     */
    private AccoutDBOpentHelper DB;
    public AccoutDB(Context ctx) {
        DB = new AccoutDBOpentHelper(ctx);
    }

    /**
     * Upsert: counts rows with this id, then updates content if a row exists, or inserts a new
     * one. Saving id "a" twice gives count 0 and an insert, then count 1 and an update.
     */
    public void saveAccoutInfo(String id,String content){
        SQLiteDatabase db = DB.getWritableDatabase();
        String sql = AccoutDBOpentHelper.CHECK_EXITRS;
        ELog.i("sql", ""+sql);
        Cursor c = db.rawQuery(sql,new String[]{id});
        boolean exits = false;
        while(c.moveToNext()){
            // With count(id) there is one result row, so the loop runs once.
            exits = c.getInt(0) > 0 ? true : false;
        }
        c.close();
        if(exits){
            sql = AccoutDBOpentHelper.UPDATE;
            ELog.i("sql", ""+sql);
            // UPDATE binds content first and id second, the reverse of INSERT's order.
            db.execSQL(sql, new Object[]{content, id});
        }else {
            sql = AccoutDBOpentHelper.INSERT;
            ELog.i("sql", ""+sql);
            // INSERT binds in table column order: id, then content.
            db.execSQL(sql, new Object[]{id, content});
        }
        db.close();
    }

    public void deleteAccoutInfo(String id){
        SQLiteDatabase db = DB.getWritableDatabase();
        String sql = AccoutDBOpentHelper.DELETE_ACCOUT_INFO;
        ELog.i("sql", ""+sql);
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    /**
     * Returns the content column of every row in the order SQLite yields them; an empty table
     * gives an empty list.
     */
    public List<String> readAllContent(){
        SQLiteDatabase db = DB.getWritableDatabase();
        List<String> list = new ArrayList<>();
        Cursor c = db.rawQuery(AccoutDBOpentHelper.SELECT_ALL_ACCOUT,null);

        while (c.moveToNext()) {
            String content = c.getString(0);
            list.add(content);
        }
        c.close();
        db.close();
        return list;
    }
}
