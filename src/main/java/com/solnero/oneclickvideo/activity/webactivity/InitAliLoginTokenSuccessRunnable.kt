/*
 * Handles a successful-token callback on the UI thread and turns it into an app login. The ret
 * JSON is parsed into TokenRet. Code 600024 only marks the activity as supporting one-key login,
 * while 600000 stores the token, closes the SDK login page and exchanges the token through
 * LoginManager.oneKeyLogin. The observer's onNext saves the returned user fields through
 * SharedPreferencesUtil, passes the login data to the page's WebView through a JavaScript call and
 * reports the result to the Sensors tracker. onError reports a failure in the same way.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.alibaba.fastjson.JSON
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdLoginResult
import com.solnero.sensors.bean.HdLoginType
import com.solnero.sensors.bean.SensorsUserProfile
import com.mobile.auth.gatewayauth.model.TokenRet
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.dordavia.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InitAliLoginTokenSuccessRunnable(
    private val listener: InitAliLoginListener,
    private val ret: String
) : Runnable {
    override fun run() {
        Log.e("xxxxxx", "onTokenSuccess")
        // Stays null if parsing fails, and the null checks below then skip both branches, so a
        // malformed ret does nothing beyond printing the stack trace.
        var tokenRet: TokenRet? = null
        try {
            tokenRet = JSON.parseObject(ret, TokenRet::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 当前终端版本判断是否可以使用认证服务
        if (tokenRet != null && "600024" == tokenRet.code) {
            listener.vipActivity.isSupportOneKeyLogin = true
        }
        // 获取token成功
        if (tokenRet != null && "600000" == tokenRet.code) {
            // The token is stored on the activity before the exchange starts, whether or not the
            // server later accepts it.
            listener.vipActivity.token = tokenRet.token
            listener.vipActivity.mAlicomAuthHelper?.quitLoginPage()
            // The login type is recorded as Phone before the server responds, so it stays set even
            // when the login later fails.
            SharedPreferencesUtil.getInstance()
                .setString(Constant.loginType, Constant.LoginType.Phone.type)
            // The loading dialog is hidden only in the callbacks below, and onSubscribe and
            // onComplete do nothing.
            LoginManager.oneKeyLogin(tokenRet.token, object : Observer<LoginData> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(loginData: LoginData) {
                    // Only code 10000 counts as success. Any other code takes the failure branch,
                    // which shows login_fail2 and tracks a failed login with an empty profile.
                    if (loginData.code == 10000) { //成功
                        listener.vipActivity.toast(listener.vipActivity.resources.getString(R.string.login_success))
                        // This is set first because the JavaScript call below serializes
                        // LoginManager.loginData, not the local parameter.
                        LoginManager.loginData = loginData
                        SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                        SharedPreferencesUtil.getInstance()
                            .setString(Constant.phoneNum, loginData.userinfo.username)
                        SharedPreferencesUtil.getInstance()
                            .setString(Constant.token, loginData.userinfo.usertoken)
                        SharedPreferencesUtil.getInstance()
                            .setString(Constant.uid, loginData.userinfo.uid)
                        // Nickname and avatar are written only when they are non-empty, so a value
                        // stored earlier survives an empty field.
                        if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                            SharedPreferencesUtil.getInstance()
                                .setString(Constant.nicename, loginData.userinfo.nickname)
                        }
                        if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                            SharedPreferencesUtil.getInstance()
                                .setString(Constant.headimgurl, loginData.userinfo.head_portrait)
                        }
                        // A null vip list throws here and stops the rest of onNext, after the
                        // preference writes above have already been made.
                        if (loginData.userinfo.vip == null) {
                            throw NullPointerException()
                        }
                        // Only the first vip entry is used, so an auth_type of 2 is stored as the
                        // string "2". An empty list writes "0" to both keys.
                        if (loginData.userinfo.vip.size > 0) {
                            SharedPreferencesUtil.getInstance().setString(
                                Constant.isAuth,
                                loginData.userinfo.vip[0].auth_type.toString() + ""
                            )
                            SharedPreferencesUtil.getInstance().setString(
                                Constant.authValue,
                                loginData.userinfo.vip[0].auth_value.toString() + ""
                            )
                        } else {
                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                            SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                        }

                        //通知 webview 页面 登陆成功
                        LoginManager.fromLoginActivity = true
                        // Calls the page's getUserInfo function with the login data as a Gson JSON
                        // argument, and the WebView is looked up by R.id.webView on each call.
                        SensorsDataAutoTrackHelper.loadUrl(
                            listener.vipActivity.findViewById<WebView>(R.id.webView),
                            "javascript:getUserInfo(" + Gson().gson.toJson(LoginManager.loginData) + ")"
                        ) //登陆成功
                        listener.vipActivity.hideLoadingDialog()
                        // Tracking runs last and in its own try block, so an exception while
                        // building the profile or tracking cannot undo the stored login.
                        try {
                            val sensorsUserProfile = SensorsUserProfile()
                            val userinfo = loginData.userinfo
                            sensorsUserProfile.bindEmail = userinfo.bindemail
                            sensorsUserProfile.bindMobile = userinfo.bindmobile
                            sensorsUserProfile.createTime = userinfo.createtime
                            sensorsUserProfile.head_portrait = userinfo.head_portrait
                            sensorsUserProfile.lastLoginIp = userinfo.lastloginip
                            sensorsUserProfile.nickname = userinfo.nickname
                            sensorsUserProfile.nowTime = userinfo.nowtime
                            sensorsUserProfile.uid = userinfo.uid
                            sensorsUserProfile.user_type = userinfo.accounttype
                            sensorsUserProfile.username = userinfo.username
                            sensorsUserProfile.lastLoginTime = userinfo.lastlogintime
                            // A vip_valid of exactly 1 marks the profile as VIP, and any other
                            // value, including 0, marks it as non-VIP.
                            if (userinfo.vip_valid == 1) {
                                sensorsUserProfile.setVIP(true)
                            } else {
                                sensorsUserProfile.setVIP(false)
                            }
                            SensorsTrackerFactory.getSensorsTracker().trackLogin(
                                sensorsUserProfile, HdLoginType.OneKeyLogin,
                                loginData.userinfo.username, "",
                                HdLoginResult.Success, HdContextProperties()
                            )
                        } catch (e: Exception) {
                            //埋点失败不影响登录
                        }
                    } else { //失败
                        listener.vipActivity.hideLoadingDialog()
                        listener.vipActivity.toast(R.string.login_fail2)
                        try {
                            val sensorsUserProfile = SensorsUserProfile()
                            SensorsTrackerFactory.getSensorsTracker().trackLogin(
                                sensorsUserProfile, HdLoginType.OneKeyLogin,
                                "", "",
                                HdLoginResult.Fail, HdContextProperties()
                            )
                        } catch (e: Exception) {
                            //埋点失败不影响登录
                        }
                    }
                }

                // A stream error gets the same dialog hiding, toast and failure tracking as a
                // response code other than 10000.
                override fun onError(e: Throwable) {
                    Log.e("", "")
                    listener.vipActivity.hideLoadingDialog()
                    listener.vipActivity.toast(R.string.login_fail2)
                    try {
                        val sensorsUserProfile = SensorsUserProfile()
                        SensorsTrackerFactory.getSensorsTracker().trackLogin(
                            sensorsUserProfile, HdLoginType.OneKeyLogin,
                            "", "",
                            HdLoginResult.Fail, HdContextProperties()
                        )
                    } catch (e: Exception) {
                        //埋点失败不影响登录
                    }
                }

                override fun onComplete() {
                }
            })
        }
    }

}
