// Stand-in for the engine's native core loader (the core is not rebuilt here): nothing native is loaded;
// it only records that the stand-in core is "loaded".
package com.alvaza.utils.media;

import android.content.Context;

import java.io.File;

class CoreLoader {
    static boolean repairMode;
    private static volatile boolean loaded;

    static synchronized void load(Context context, File dir) { loaded = true; }
    static boolean isLoaded() { return loaded; }
}
