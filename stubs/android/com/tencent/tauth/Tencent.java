// Stand-in for the QQ Connect SDK's entry class, which is not served: QQ itself is not on this
// machine, so a login ends in onError, as on a device without QQ, unless a test has handed in the
// answer QQ would give (setLoginAnswer). It signs no one in by itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
    private static JSONObject loginAnswer;
    private final String appId;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The JSON QQ would return for the next login (openid, access_token, expires_in); null for none. */
    public static void setLoginAnswer(JSONObject answer) {
        loginAnswer = answer;
    }

    public String getAppId() {
        return appId;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        final JSONObject answer = loginAnswer;
        loginAnswer = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) listener.onError(new UiError(-6, "QQ is not installed", null));
            else listener.onComplete(answer);
        });
        return answer == null ? -1 : 0;
    }

    /** The stand-in answers login through its listener at once, so no result waits here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public QQToken getQqToken() {
        return new QQToken(appId, openId, accessToken, expiresIn);
    }
}
