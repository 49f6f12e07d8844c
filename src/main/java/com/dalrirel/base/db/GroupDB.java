/*
 * Caches chat groups in a per-user SQLite table and maps each row to a ChatGroup and back. The
 * urls list is stored as a JSON string through fastjson and parsed back into a list of strings on
 * read. Every public method is synchronized on the instance and opens and closes the database
 * itself, except onDestory, which closes the helper. addAll replaces the whole table in one
 * transaction, while addGroup inserts a single group only if its id is absent.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.utils.DbUtils;
import com.dalrirel.base.utils.ELog;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊表
 */
public class GroupDB {
    /**
     * Its file name is tied to the user id read when this object was built.
     */
    private GroupDBOpenHelper mDB;

    public GroupDB(Context ctx) {
        mDB = new GroupDBOpenHelper(ctx);
    }

    public void onDestory() {
        mDB.close();
    }

    /**
     * select * relies on the columns coming back in onCreate's order, which
     * readChatGroupFromCursor reads by position.
     */
    public synchronized List<ChatGroup> loadAllGroup() {
        SQLiteDatabase db = mDB.getReadableDatabase();
        List<ChatGroup> list = new ArrayList<ChatGroup>();
        Cursor c = db.rawQuery("select * from chatgroup", null);
        while (c.moveToNext()) {
            ChatGroup p = readChatGroupFromCursor(c);
            list.add(p);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Updates name, owner and image only; jid and urls stay as stored.
     */
    public synchronized void updateChatGroup(ChatGroup group) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String sql = GroupDBOpenHelper.UPDATE;
        ELog.i("sql", "" + sql);
        db.execSQL(sql, new Object[]{group.name,
                group.ownerId,  group.mImageUrl, group.id});
        db.close();
    }

    /**
     * Delete-then-insert inside one transaction: if any insert throws, the exception is logged,
     * the transaction is never marked successful, and endTransaction rolls back both the delete
     * and the inserts, so the old rows remain.
     */
    public synchronized void addAll(List<ChatGroup> groups) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(GroupDBOpenHelper.DELETE_ALL);
            for (ChatGroup group : groups) {
                String sql = GroupDBOpenHelper.ADD;
                ELog.i("sql", "" + sql);
                // Six values in column order: id, jid, name, ownerId, urls as JSON, imgUrl.
                db.execSQL(sql, new Object[]{group.id,
                        group.jid, group.name, group.ownerId,
                        JSON.toJSONString(group.urls), group.mImageUrl});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ELog.printException(e);
        }
        db.endTransaction();
        db.close();
    }

    public synchronized void addGroup(ChatGroup group) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        int count = 0;
        // The query text comes from DbUtils.translateSql with the group id, and it runs with no
        // bind arguments.
        String coutSql = DbUtils.translateSql(GroupDBOpenHelper.CHECK_EXIST, group.id);
        ELog.i("sql", "" + coutSql);
        // 查看群聊是否存在
        Cursor c = db.rawQuery(coutSql, null);
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        // 如果群聊不存在，将群聊添加到数据库中
        if (count == 0) {
            String sql = GroupDBOpenHelper.ADD;
            ELog.i("sql", "" + sql);
            db.execSQL(sql, new Object[]{group.id,
                    group.jid, group.name, group.ownerId,
                    JSON.toJSONString(group.urls), group.mImageUrl});
        }
        db.close();
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = mDB.getWritableDatabase();
        ELog.i("sql", "" + GroupDBOpenHelper.DELETE_ALL);
        db.execSQL(GroupDBOpenHelper.DELETE_ALL);
        db.close();
    }

    public synchronized void deleteChatGroup(ChatGroup group) {
        deleteChatGroup(group.id);
    }

    /**
     * The statement comes from DbUtils.translateSql with the id and runs without bind arguments.
     */
    public synchronized void deleteChatGroup(int groupId) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        String sql = DbUtils.translateSql(GroupDBOpenHelper.DELETE, groupId);
        db.execSQL(sql);
        db.close();
    }

    /**
     * Reads by position, so the order must match the table: id, jid, name, ownerId, urls, imgUrl.
     */
    private ChatGroup readChatGroupFromCursor(Cursor c) {
        ChatGroup group = new ChatGroup();
        int colIndex = 0;
        group.id = c.getInt(colIndex++);
        group.jid = c.getString(colIndex++);
        group.name = c.getString(colIndex++);
        group.ownerId = c.getString(colIndex++);
        // Turns the stored JSON array text back into a list of strings.
        group.urls = JSON.parseArray(c.getString(colIndex++), String.class);
        group.mImageUrl=c.getString(colIndex++);
        return group;
    }
}
