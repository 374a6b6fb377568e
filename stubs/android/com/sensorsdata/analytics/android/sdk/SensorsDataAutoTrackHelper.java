// Stand-in for the analytics SDK's auto-track helper (SDK not served): a click only leaves a log
// line; loadUrl loads the page as the plain WebView call would.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        Log.d("SensorsDataAutoTrack", "click " + view);
    }

    public static void loadUrl(View view, String url) {
        if (view instanceof WebView) ((WebView) view).loadUrl(url);
    }
}
