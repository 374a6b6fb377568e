/*
 * Exposes native hooks to JavaScript running in a WebView. The page can read the stored login data
 * directly. Its other calls become Messages posted to the supplied Handler, whose owner performs
 * the login, close, payment or tab-statistics work. Each message carries a code from EnBuyMsg, and
 * the payment and tab calls put their string argument in the message Bundle under the key "data".
 */
package com.solnero.baselibrary.webacitivty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.util.SharedPreferencesUtil;

public class BuyInJavaScript {

    /**
     * Receives every request message, so the work runs on this handler's thread instead of the
     * thread WebView uses for JavaScript calls.
     */
    private Handler mHandler;

    private WebView mWebView;
    private Activity mActivity;

    private final static String TAG = "BuyInJavaScript";

    public BuyInJavaScript(Activity activity, Handler mHandler, WebView webView) {
        this.mHandler = mHandler;
        this.mWebView = webView;
        this.mActivity = activity;
    }

    /**
     * Message codes the handler switches on; this class never sends SDK_PAY_FLAG or SDK_AUTH_FLAG.
     */
    public interface EnBuyMsg {
        int MSG_FINISH_ACTIVITY = 1111;
        int MSG_REQUEST_PAY = 2222;
        int SDK_PAY_FLAG = 1;
        int SDK_AUTH_FLAG = 2;
        int MSG_REQUEST_LOGIN = 3333;
        int MSG_REQUEST_statistics = 4444;
    }

    @JavascriptInterface
    public String fdAppNativeUserInfo() {
        Log.e(TAG, "fdAppNativeUserInfo");
        // Serializes the login data to JSON only when the stored login flag is true; otherwise the
        // page gets an empty string.
        if (SharedPreferencesUtil.sharedPreferencesUtil.getBoolean(Constant.INSTANCE.isLogin())) {
            return new Gson().toJson(LoginManager.INSTANCE.getLoginData());
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public void fdAppLogin() {
        Log.e(TAG, "fdAppLogin");
        Message msg = new Message();
        msg.what = EnBuyMsg.MSG_REQUEST_LOGIN;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onActivityClose() {
        Log.e(TAG, "onActivityClose");
        Message msg = new Message();
        msg.what = EnBuyMsg.MSG_FINISH_ACTIVITY;
        mHandler.sendMessage(msg);
    }

    /**
     * 这里的 data是一个js 字符串
     *
     * @param data 支付信息
     */
    @JavascriptInterface
    public void fdAppNativePay(String data) {
        Log.e(TAG, "fdAppNativePay");
        Message msg = new Message();
        msg.what = EnBuyMsg.MSG_REQUEST_PAY;
        Bundle bundle = new Bundle();
        // The JavaScript string is forwarded as is, without parsing.
        bundle.putString("data", data);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void fdChangeTab(String index) {
        Log.e(TAG, "fdAppNativePay");
        Message msg = new Message();
        msg.what = EnBuyMsg.MSG_REQUEST_statistics;
        Bundle bundle = new Bundle();
        // The tab index uses the same "data" key as payment data, so the handler tells the two
        // apart only by msg.what.
        bundle.putString("data", index);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

}
