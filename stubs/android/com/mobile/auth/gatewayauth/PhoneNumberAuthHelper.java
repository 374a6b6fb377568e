// Stand-in for the carrier one-key login SDK's helper (SDK not served). There is no carrier
// gateway on this machine: the environment check and getLoginToken report onTokenFailed with a
// TokenRet whose code says one-key login is not available, unless a token has been handed in
// (setStandInToken), in which case the environment counts as usable and getLoginToken answers
// onTokenSuccess with that token. No auth page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    /** Codes the callers read: token got, environment usable; and this stand-in's "not available". */
    public static final String CODE_TOKEN_SUCCESS = "600000";
    public static final String CODE_ENV_AVAILABLE = "600024";
    public static final String CODE_ENV_UNAVAILABLE = "600099";

    private static String standInToken;
    private TokenResultListener listener;
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new HashMap<>();
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /** The token the next getLoginToken hands back; null makes one-key login unavailable. */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public boolean checkEnvAvailable() {
        return standInToken != null;
    }

    public void checkEnvAvailable(int serviceType) {
        if (standInToken != null) report(true, CODE_ENV_AVAILABLE, "environment usable", null);
        else report(false, CODE_ENV_UNAVAILABLE, "one-key login is not available", null);
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        String token = standInToken;
        if (token != null) report(true, CODE_TOKEN_SUCCESS, "token got", token);
        else report(false, CODE_ENV_UNAVAILABLE, "one-key login is not available", null);
    }

    private void report(boolean success, String code, String msg, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setToken(token);
        final String json = JSON.toJSONString(ret);
        final TokenResultListener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) target.onTokenSuccess(json);
            else target.onTokenFailed(json);
        });
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        viewConfigs.put(id, config);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}
