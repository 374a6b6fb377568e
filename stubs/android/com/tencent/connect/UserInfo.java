// Stand-in for the QQ Connect SDK's profile request (SDK not served): there is no QQ server here,
// so it answers with the profile a test has set (setProfile) for a session holding a token, and
// with onError otherwise.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static String nickname;
    private static String figureUrl;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** The QQ profile the next getUserInfo answers with; null nickname for none. */
    public static void setProfile(String nickname, String figureUrl) {
        UserInfo.nickname = nickname;
        UserInfo.figureUrl = figureUrl;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject answer = null;
        if (token != null && token.accessToken != null && nickname != null) {
            try {
                answer = new JSONObject().put("ret", 0).put("nickname", nickname).put("figureurl_qq_2", figureUrl == null ? "" : figureUrl);
            } catch (JSONException ignored) {
            }
        }
        final JSONObject result = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) listener.onError(new UiError(-1, "no QQ session or profile", null));
            else listener.onComplete(result);
        });
    }
}
