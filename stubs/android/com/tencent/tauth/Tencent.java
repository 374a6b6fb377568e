// Stand-in for the QQ Connect SDK's entry class, which is not served: it holds the app id and
// signs no one in (QQ itself is not on this machine).
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }
}
