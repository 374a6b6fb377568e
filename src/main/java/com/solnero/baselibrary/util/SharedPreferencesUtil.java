/*
 * Process-wide singleton around one private preferences file, created lazily from the application
 * context on the first getInstance call. Setters write through a single shared editor and commit
 * synchronously, and getters return fixed defaults for missing keys.
 */
package com.solnero.baselibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnero.baselibrary.BaseApplication;

/**
 * 基于 SharedPreferences 的单例存取工具
 */
public class SharedPreferencesUtil {

    private SharedPreferences.Editor editor;
    private Context context;

    private String sharedPreferencesName = "kotlin_pdf_changer";
    private static SharedPreferences sharedPreferences;

    private SharedPreferencesUtil(Context context) {
        this.context = context;

        sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * volatile lets the double-checked locking publish a fully built instance to other threads.
     */
    public static volatile SharedPreferencesUtil sharedPreferencesUtil;

    public static SharedPreferencesUtil getInstance() {
        // 双重检查
        if (sharedPreferencesUtil == null) {
            synchronized (SharedPreferencesUtil.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (sharedPreferencesUtil == null) {
                    sharedPreferencesUtil = new SharedPreferencesUtil(BaseApplication.Companion.instance());
                }
            }
        }

        return sharedPreferencesUtil;
    }

    public void setString(String key, String value) {

        editor.putString(key, value);
        // commit writes to disk before returning, which blocks the caller, and its success flag is
        // ignored.
        editor.commit();
    }

    public void setLong(String key, Long value) {

        // A null Long fails with NullPointerException when it is unboxed for putLong.
        editor.putLong(key, value);
        editor.commit();

    }

    public void setBoolean(String key, Boolean value) {

        editor.putBoolean(key, value);
        editor.commit();
    }

    public Long getLong(String key) {

        return sharedPreferences.getLong(key, 0);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public Boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public Boolean isFirstLoad(String key) {

        // Missing keys read as true, so this reports true until false is stored under the key.
        return sharedPreferences.getBoolean(key, true);
    }

    /**
     * 清除数据
     */
    public void clear() {
        editor.clear().commit();
    }
}
