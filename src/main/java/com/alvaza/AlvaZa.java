package com.alvaza;

import android.content.Context;

import com.alvaza.models.mv.MVTemplate;
import com.alvaza.utils.Log;
import com.alvaza.utils.media.MediaHelper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Set-up and global settings of the video layer. */
public final class AlvaZa {
    private static volatile boolean initialized;
    private static final Map<Integer, MVTemplate> MV_TEMPLATES = new ConcurrentHashMap<>();
    private static volatile float globalFilterFeatherX = Float.NaN;
    private static volatile boolean forceSWDecoder;

    /**
     * Prepares storage and loads the engine core, from the asset pack when one is given.
     *
     * @return whether the layer can be used
     */
    public static synchronized boolean initialize(Context context, String nativePath, File assetPack) {
        try {
            MediaHelper.prepare(context.getApplicationContext(), nativePath, assetPack, false);
            initialized = true;
        } catch (IllegalAccessException | RuntimeException e) {
            Log.e("AlvaZa", "initialize failed: " + e);
            initialized = false;
        }
        return initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Makes an MV template available under an id for {@link VirtualVideo#setMV(int)}. */
    public static void registerMV(int id, MVTemplate template) {
        MV_TEMPLATES.put(id, template);
    }

    public static MVTemplate getCurrentMV(int id) {
        return MV_TEMPLATES.get(id);
    }

    /** Feather of the first filter on letterboxed media; NaN (default) for none. */
    public static void setGlobalFilterFeatherX(float featherX) {
        globalFilterFeatherX = featherX;
    }

    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    public static void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }
}
