/*
 * Lazily creates a single Preferences instance that wraps one SharedPreferences file, named after
 * the package and opened in private mode. init must run before any get or put call, because every
 * accessor uses the prefs field directly and that field is null until init sets it. Writes go
 * through apply, which updates the in-memory values at once and commits them to disk
 * asynchronously.
 */
package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static Preferences instance;
    private SharedPreferences prefs = null;

    /**
     * Calling init again replaces the SharedPreferences held by the same instance.
     */
    public static void init(Context context) {
        getInstance().setPreferences(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE));
    }

    public static Preferences getInstance() {
        // The instance is created on first use, so init and the accessors all share one object.
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public static void release() {
        if (instance == null) {

        }
    }

    private void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, final boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
