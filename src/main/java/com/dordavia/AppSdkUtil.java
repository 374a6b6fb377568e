/*
 * Keeps one shared instance, made at class load, that holds the app's AppCallBack; it stays null
 * until setAppObject stores one, which getAppObject then returns.
 */
package com.dordavia;

import com.dordavia.solnero.mycallback.AppCallBack;

/** Holds the app's implementation of {@link AppCallBack}. */
public class AppSdkUtil {
    private static final AppSdkUtil INSTANCE = new AppSdkUtil();
    private AppCallBack appObject;

    public static AppSdkUtil getInstance() {
        return INSTANCE;
    }

    public AppCallBack getAppObject() {
        return appObject;
    }

    public void setAppObject(AppCallBack appObject) {
        this.appObject = appObject;
    }
}
