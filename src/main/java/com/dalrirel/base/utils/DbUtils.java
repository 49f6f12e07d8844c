/*
 * String helpers for SQL: encode and decode return their input unchanged, processTableName strips
 * an alias after '@', and translateSql fills '?' placeholders from an argument list.
 */
package com.dalrirel.base.utils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Database utils
 */
public class DbUtils {

    /**
     * Shared buffer reused by translateSql; the lock makes concurrent calls take turns using it.
     */
    private static StringBuilder sb = new StringBuilder(200);
    private static ReentrantLock lock = new ReentrantLock();
    public final static String encode(String txt){
        return txt;
    }
    
    public final static String decode(String txt){
        return txt;
    }
    
    /**
     * Get table name which without alias.
     */
    public final static String processTableName(String table){
        // For example, "user@u" gives "user", and a name without '@' is returned whole.
        return table.split("@")[0];
    }
    
    /**
     * Translate SQL: replaces each '?' with the next field value.
     */
    public static String translateSql(String sql, Object... fields) {
        lock.lock();
        try {
            sb.setLength(0);
            int len = sql.length();
            for (int i = 0, index = 0; i < len; i++) {
                char ch = sql.charAt(i);
                if (ch == '?') {
                    // Values are inserted by toString() as they are, so "a=? and b=?" with (1,
                    // null) gives "a=1 and b=". More '?' than values throws
                    // ArrayIndexOutOfBoundsException; extra values are ignored.
                    Object field = fields[index++];
                    sb.append(field == null ? "" : field.toString());
                } else {
                    sb.append(ch);
                }
            }
            String result = sb.toString();
            return result;
        } finally {
            lock.unlock();
        }
    }
}
