/*
 * Builds and launches RectificationActivity. from() wraps the calling Activity, and the setters
 * fill fields, each returning this so calls can be chained. start() copies every field into an
 * Intent extra under the screen's own key constants and starts the screen. Values are read only at
 * start(), so setter calls made after it do not reach a screen that is already open.
 */
package com.hd.rectificationlib.config;

import android.app.Activity;
import android.content.Intent;

import com.hd.rectificationlib.activity.RectificationActivity;

/**
 * Entry of the profile module: from(activity) ... start() opens the profile screen for the account
 * given in setParam; rectificationListener hears what the user changed there.
 */
public class RectificationConfig {

    /**
     * start() sends the constant's name rather than the enum, so the screen receives a string such
     * as "WE_CHAT".
     */
    public enum LoginType { PHONE_NUMBER, QQ, WE_CHAT }

    /** What the profile screen reports; each method does nothing unless overridden. */
    public interface RectificationListener {
        default void avatarCodeSuccess(String urlPath, String code, String msg) {}
        default void avatarCodeError(String code, String msg) {}
        default void avatarCodeShowMessage(String code, String msg) {}
        default void nickNameCodeSuccess(String nickName, String code, String message) {}
        default void modifyCodeSuccess(String code, String message) {}
        default void finishListener() {}
    }

    /**
     * This field is static and no builder method sets it. The caller assigns it directly, and
     * every later assignment replaces the listener for all instances.
     */
    public static RectificationListener rectificationListener;

    private final Activity activity;
    /**
     * If setThemeColor is never called, start() sends 0.
     */
    private int themeColor;
    /**
     * start() calls name() on this value, so it must not be set to null; the default avoids that
     * when setLoginType is never called.
     */
    private LoginType loginType = LoginType.PHONE_NUMBER;
    private String urlHttpBase;
    private String imei, appKey, userToken, userName;

    private RectificationConfig(Activity activity) {
        this.activity = activity;
    }

    public static RectificationConfig from(Activity activity) {
        return new RectificationConfig(activity);
    }

    public RectificationConfig setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public RectificationConfig setLoginType(LoginType loginType) {
        this.loginType = loginType;
        return this;
    }

    public RectificationConfig setUrlHttpBase(String urlHttpBase) {
        this.urlHttpBase = urlHttpBase;
        return this;
    }

    public RectificationConfig setParam(String imei, String appKey, String userToken, String userName) {
        this.imei = imei;
        this.appKey = appKey;
        this.userToken = userToken;
        this.userName = userName;
        return this;
    }

    /**
     * Strings that were never set are sent as null extras. The activity passed to from() must
     * still be able to start activities when this runs.
     */
    public void start() {
        Intent intent = new Intent(activity, RectificationActivity.class);
        intent.putExtra(RectificationActivity.THEME_COLOR, themeColor);
        intent.putExtra(RectificationActivity.LOGIN_TYPE, loginType.name());
        intent.putExtra(RectificationActivity.URL_BASE, urlHttpBase);
        intent.putExtra(RectificationActivity.IMEI, imei);
        intent.putExtra(RectificationActivity.APP_KEY, appKey);
        intent.putExtra(RectificationActivity.USER_TOKEN, userToken);
        intent.putExtra(RectificationActivity.USER_NAME, userName);
        activity.startActivity(intent);
    }
}
