// Stand-in for the engine core's storage set-up (the core is not rebuilt here): its folders and the
// "coreData" preferences that MediaHelper also writes.
package com.alvaza.utils.media;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

class CoreStorage {
    private static final String STORED_NAME = "coreData";
    private static File dataDir, cacheDir;
    private static String name;
    private static SharedPreferences prefs;

    /** nativeDir: where the core keeps its data; null for the app's files folder. */
    static synchronized void init(Context context, File nativeDir) {
        dataDir = nativeDir != null ? nativeDir : new File(context.getFilesDir(), "alvaza");
        cacheDir = new File(context.getCacheDir(), "alvaza");
        dataDir.mkdirs();
        cacheDir.mkdirs();
        name = context.getPackageName();
        prefs = context.getSharedPreferences(STORED_NAME, Context.MODE_PRIVATE);
    }

    static File getAssetDir() { return dataDir == null ? null : new File(dataDir, "assets"); }
    static String getCachePath() { return cacheDir == null ? null : cacheDir.getAbsolutePath(); }
    static String getDataPath() { return dataDir == null ? null : dataDir.getAbsolutePath(); }
    static String getName() { return name; }
    static String getStoredName() { return STORED_NAME; }

    /** Removes every stored entry whose key starts with prefix. */
    static void resetPrefix(String prefix) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
