/*
 * Caches people in a per-user SQLite table and maps each row to a Person by column position.
 * Single-person writes are upserts keyed on id, and clearAddAllPerson rebuilds the whole table
 * inside one transaction. Every public method is synchronized on the instance, so calls on one
 * PersonDB run one at a time.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.DbUtils;
import com.dalrirel.base.utils.ELog;

import java.util.ArrayList;
import java.util.List;

public class PersonDB {
    private static final String TAG = "PersonDB";

    private PersonDBOpenHelper mDB;

    public PersonDB(Context ctx) {
        mDB = new PersonDBOpenHelper(ctx);
    }

    public void onDestory() {
        mDB.close();
    }

    /**
     * An empty table gives an empty list; rows are read by position through readPersonFromCursor.
     */
    public synchronized List<Person> loadAllPerson() {
        SQLiteDatabase db = mDB.getReadableDatabase();
        List<Person> list=new ArrayList<Person>();
        Cursor c = db.rawQuery("select * from person", null);
        while (c.moveToNext()) {
            Person p = readPersonFromCursor(c);
            list.add(p);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Returns a Person only when exactly one row matches; otherwise it returns null.
     */
    public synchronized Person query(int personId) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        Person person = null;
        Cursor c = db.rawQuery("select * from person where id = ?", new String[] { String.valueOf(personId)});
        boolean result = (c.getCount() == 1 && c.moveToFirst());
        if (result) {
            person = new Person();
            person.id = personId;
            // Indexes 1 to 8 follow the table's column order after id, which is index 0.
            person.name = c.getString(1);
            person.deptId = c.getInt(2);
            person.deptName = c.getString(3);
            person.phone = c.getString(4);
            person.tpositionId = c.getInt(5);
            person.tpositionName = c.getString(6);
            person.pictureUrl = c.getString(7);
            person.jobNumber = c.getString(8);
        }
        c.close();
        return person;
    }

    /**
     * Binds the eight data fields first and id last, matching UPDATE's placeholder order.
     */
    public synchronized void updatePerson(Person p) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        db.execSQL(PersonDBOpenHelper.UPDATE, new Object[]{p.name,
                p.deptId, p.deptName, p.phone, p.tpositionId, p.tpositionName,
                p.pictureUrl, p.jobNumber, p.id});
        db.close();
    }

    /**
     * Counts rows with this id, then inserts if none exist or updates the existing row. For id 7
     * not yet stored, the count is 0 and ADD runs; calling again runs UPDATE.
     */
    public synchronized void addPerson(Person p) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        int count = 0;
        // CHECK_EXIST ends in "id=", so the numeric id is appended to complete the query.
        Cursor c = db.rawQuery(PersonDBOpenHelper.CHECK_EXIST + p.id, null);
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        if (count == 0) {
            db.execSQL(PersonDBOpenHelper.ADD, new Object[]{p.id, p.name,
                    p.deptId, p.deptName, p.phone, p.tpositionId, p.tpositionName,
                    p.pictureUrl, p.jobNumber});
        } else {
            db.execSQL(PersonDBOpenHelper.UPDATE, new Object[]{p.name,
                    p.deptId, p.deptName, p.phone, p.tpositionId, p.tpositionName,
                    p.pictureUrl, p.jobNumber, p.id});
        }
        db.close();
    }

    /**
     * Drops and recreates the table, then inserts every person, all in one transaction. An empty
     * list leaves an empty table.
     */
    public synchronized void clearAddAllPerson(List<Person> list) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        db.beginTransaction();
        try {
            ELog.i("sql", "" + PersonDBOpenHelper.DROP_TABLE);
            db.execSQL(PersonDBOpenHelper.DROP_TABLE);
            ELog.i("sql", "" + PersonDBOpenHelper.CREATE_TABLE);
            db.execSQL(PersonDBOpenHelper.CREATE_TABLE);
            ELog.i("sql", "add person  size : "+list.size()+"  sql:  "+PersonDBOpenHelper.ADD);
            for (Person p : list) {
                db.execSQL(PersonDBOpenHelper.ADD, new Object[]{p.id, p.name,
                        p.deptId, p.deptName, p.phone, p.tpositionId, p.tpositionName,
                        p.pictureUrl, p.jobNumber});
            }
            db.setTransactionSuccessful();
        } finally {
            // Runs even on failure: if setTransactionSuccessful was not reached, the drop and
            // inserts roll back and the exception carries on to the caller.
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void deletePerson(Person p) {
        SQLiteDatabase db = mDB.getWritableDatabase();
        // DELETE ends in "id=", so the id is appended to form the statement.
        db.execSQL(PersonDBOpenHelper.DELETE + p.id);
        db.close();
    }

    /**
     * The positions follow the CREATE TABLE column order; adding or reordering columns means
     * changing this too.
     */
    private Person readPersonFromCursor(Cursor c) {
        Person person = new Person();
        int colIndex = 0;
        person.id = c.getInt(colIndex++);
        person.name = c.getString(colIndex++);
        person.deptId = c.getInt(colIndex++);
        person.deptName = c.getString(colIndex++);
        person.phone = c.getString(colIndex++);
        person.tpositionId = c.getInt(colIndex++);
        person.tpositionName = c.getString(colIndex++);
        person.pictureUrl = c.getString(colIndex++);
        person.jobNumber = c.getString(colIndex++);
        return person;
    }
}
