package com.dordavia.api;

import android.content.Context;

import com.alvaza.AlvaZa;
import com.dordavia.callback.IExportCallBack;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.dordavia.callback.ISdkCallBack;

/** Entry of the editor layer: initialise once, then open templates through AEDetailActivity. */
public class SdkEntry {
    /** Result extra holding the path of the made video. */
    public static final String EDIT_RESULT = "edit_result";
    /** Export type of a VIP template (0x11111). */
    public static final int EXPORT_TYPE_VIP = 69905;
    private static final SdkService sdkService = new SdkService();
    private static boolean initialized, debugLog;
    private static String cachePath, baiduKey, baiduSecret;
    private static ISdkCallBack sdkCallBack;
    private static IExportCallBack exportCallBack;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    public static SdkService getSdkService() {
        return sdkService;
    }

    /** Keys of the speech-recognition service used for auto subtitles. */
    public static void setBaiduKey(String key, String secret) {
        baiduKey = key;
        baiduSecret = secret;
    }

    /** Prepares the engine (its storage under cacheDir) and the image pipeline, and keeps the app's callbacks. */
    public static void initialize(Context context, String cacheDir, String appKey, String appSecret,
                                  ISdkCallBack callBack, IExportCallBack export) {
        cachePath = cacheDir;
        if (context != null) {
            AlvaZa.initialize(context, cacheDir, null);
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(context.getApplicationContext());
        }
        sdkCallBack = callBack;
        exportCallBack = export;
        initialized = true;
    }

    public static ISdkCallBack getSdkCallBack() {
        return sdkCallBack;
    }

    public static IExportCallBack getExportCallBack() {
        return exportCallBack;
    }
}
