// Stand-in for the engine's native core loader (the core is not rebuilt here): nothing native is loaded;
// it only records that the stand-in core is "loaded" and from which asset directory.
package com.alvaza.utils.media;

import android.content.Context;

import java.io.File;

class CoreLoader {
    static boolean repairMode;
    private static volatile boolean loaded;
    private static File assetDir;

    static synchronized void load(Context context, File dir) {
        assetDir = dir;
        loaded = true;
    }

    static boolean isLoaded() {
        return loaded;
    }

    static File getLoadedAssetDir() {
        return assetDir;
    }
}
