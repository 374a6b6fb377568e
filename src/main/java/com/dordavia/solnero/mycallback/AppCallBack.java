package com.dordavia.solnero.mycallback;

import android.content.Context;

/**
 * What the editor layer asks of the app. The app implements it and hands it to
 * {@link com.dordavia.AppSdkUtil#setAppObject(AppCallBack)} when it initialises the SDK.
 */
public interface AppCallBack {
    boolean isVip();

    boolean isLogin();

    void showLoginDialog(Context context);

    void showVipDialog(Context context, boolean isVipTemplate);

    /** Spends diamonds on the server for aeId; callback(true) only when that succeeded. */
    void showDiamondDialog(Context context, boolean isVip, String aeId, DiamondCallBack callBack);

    /**
     * A non-VIP exports a free local template: the app lets the user choose free-with-watermark or
     * watermark-free, then calls {@link com.dordavia.AEDetailActivity#exportRdVideo(boolean)} on
     * context (an AEDetailActivity).
     */
    void showFreeExportDialog(Context context, String aeId, boolean isVipTemplate);
}
