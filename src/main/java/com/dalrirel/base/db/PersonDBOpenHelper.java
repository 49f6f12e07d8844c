/*
 * Defines the person table and the SQL strings PersonDB runs, in a database file named from the
 * configuration id, "person" and the current user id. CREATE_TABLE repeats the schema from
 * onCreate, because clearAddAllPerson uses it to rebuild the table after dropping it.
 */
package com.dalrirel.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;

class PersonDBOpenHelper extends SQLiteOpenHelper {
    public static final String PERSON_DB_NAME="person";
    public static final int VERSION = 1;
    static String UPDATE="update person set name=?,deptId=?,deptName=?,phone=?,tpositionId=?,tpositionName=?,pictureUrl=?,jobNumber=? where id=?";
    /**
     * Nine placeholders in column order, from id through jobNumber.
     */
    static String ADD="insert into person values(?,?,?,?,?,?,?,?,?);";
    /**
     * Incomplete on its own; callers append the id.
     */
    static String DELETE="delete from person where id=";
    /**
     * Also incomplete; the caller appends the id, and the result is 0 or 1 because id is the
     * primary key.
     */
    static String CHECK_EXIST = "select count(*) from person where id=";
    static String DROP_TABLE = "drop table person";
    /**
     * Must stay the same as the schema in onCreate, or a rebuilt table will differ from a freshly
     * created one.
     */
    static String CREATE_TABLE = "create table person (id integer primary key,name TEXT,deptId integer,deptName TEXT,phone TEXT,tpositionId integer,tpositionName TEXT,pictureUrl TEXT,jobNumber TEXT)";


    public PersonDBOpenHelper(Context context) {
        // The user id is read once here, so each user gets a separate database file.
        super(context, Config.CONFIG_IDENTIFY+"-"+PERSON_DB_NAME+"-"+ User.getInstance().id, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "create table "+PERSON_DB_NAME+" (id integer primary key,name TEXT,deptId integer,deptName TEXT,phone TEXT,tpositionId integer,tpositionName TEXT,pictureUrl TEXT,jobNumber TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
