/*
 * Wraps one private SharedPreferences file in a lazily created singleton for small key-value
 * settings. Every read and write goes through prefs(), which opens the file on first use if init
 * has not run, so callers need no fixed call order.
 */
package com.selmero.reader.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmero.reader.app.APP;

/**
 * 小数据存储（SharedPreferences "small_data"），键名见 data/key/KEY；commit 同步写入，崩溃前写的值也能留下
 */
public class SmallDataManager {

    public static final String PREFS_NAME = "small_data";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SmallDataManager instance;
    private SharedPreferences preferences;

    private SmallDataManager() {
    }

    public static SmallDataManager getInstance() {
        if (instance == null) {
            synchronized (SmallDataManager.class) {
                if (instance == null) {
                    instance = new SmallDataManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // attachBaseContext 时 getApplicationContext() 还是 null，用传入的 context 打开同一个文件
        Context app = context.getApplicationContext();
        // Both branches open the same named file, so values written before and after the
        // application context exists end up in one store.
        preferences = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * init 之前（如 Device.initFundation）就读取时，用 APP.application 打开同一个文件
     */
    private SharedPreferences prefs() {
        if (preferences == null) {
            init(APP.application);
        }
        return preferences;
    }

    public int getInt(String key) {
        // The one-argument getters return 0, false or 0L for a missing key.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // Each write opens its own editor and commits it, so several puts in a row are separate
        // disk writes.
        prefs().edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
