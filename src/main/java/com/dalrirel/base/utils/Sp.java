/*
 * Each instance wraps one SharedPreferences file. Each getter reads straight from it, and each put
 * opens an editor, writes one key and saves it at once, so a read after a put in the same process
 * already sees the new value.
 */
package com.dalrirel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. get() opens the app's common file; the constructor opens a named one.
 * Every put is saved with apply().
 */
public class Sp {
    /**
     * Name of the file that get() opens; XmppSp passes its own name so its keys stay apart.
     */
    private static final String SP_DEFAULT = "sp_default";

    private SharedPreferences mSp;

    public Sp(Context ctx, String name) {
        // The application context keeps an instance held in a field from holding on to an
        // Activity.
        mSp = ctx.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new instance on each call; the platform reuses one SharedPreferences object per
     * file name.
     */
    public static Sp get(Context ctx) {
        return new Sp(ctx, SP_DEFAULT);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    /**
     * A null value removes the key, which PatchManager uses to forget a patch address.
     */
    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }
}
