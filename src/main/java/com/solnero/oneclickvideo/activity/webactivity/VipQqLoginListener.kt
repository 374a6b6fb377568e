/*
 * Completes a QQ sign-in for the VIP web page. onComplete takes the QQ user info, stores its
 * nickname and avatar, and then asks LoginManager.loginQQ to log the given userId in. When the
 * server reports success, the result is saved to LoginManager and SharedPreferences and pushed
 * into the page's getUserInfo JavaScript function. Every outcome is also reported to the Sensors
 * tracker, and tracker exceptions are swallowed so they never change the login result. A QQ error
 * or cancellation hides the loading dialog and records a failed login.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView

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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.dordavia.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONObject

class VipQqLoginListener(private val activity: VipActivity, private val userId: String) : IUiListener {
    override fun onComplete(jsonObject: Any) {
        // The cast throws ClassCastException for anything other than a JSONObject, and getString
        // throws JSONException if either key is missing. Both happen before loginQQ is called, so
        // no server login is attempted.
        jsonObject as JSONObject
        val nickname = jsonObject.getString("nickname")
        val headimgurl = jsonObject.getString("figureurl_qq_2")
        SharedPreferencesUtil.getInstance()
            .setString(Constant.nicename, nickname)
        SharedPreferencesUtil.getInstance()
            .setString(Constant.headimgurl, headimgurl)
        // The observer's callbacks close over the nickname and headimgurl read above, and apply
        // them once the server answers.
        LoginManager.loginQQ(activity, userId, object : Observer<LoginData> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(loginData: LoginData) {
                // Only code 10000 takes the success path. Any other code shows login_fail3 and
                // records a failed login.
                if (loginData.code == 10000) {
                    val string = activity.resources.getString(R.string.login_success)
                    activity.toast(string)
                    // The QQ nickname and avatar overwrite the server's values before loginData is
                    // published. LoginManager, the preferences and the page therefore all see the
                    // QQ values.
                    loginData.userinfo.nickname = nickname
                    loginData.userinfo.head_portrait = headimgurl
                    LoginManager.loginData = loginData
                    SharedPreferencesUtil.getInstance()
                        .setBoolean(
                            Constant.isLogin,
                            true
                        )
                    // The server's username is stored under phoneNum, followed by the token and
                    // uid.
                    SharedPreferencesUtil.getInstance()
                        .setString(
                            Constant.phoneNum,
                            loginData.userinfo.username
                        )
                    SharedPreferencesUtil.getInstance()
                        .setString(Constant.token, loginData.userinfo.usertoken)
                    SharedPreferencesUtil.getInstance()
                        .setString(Constant.uid, loginData.userinfo.uid)
                    if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                        SharedPreferencesUtil.getInstance()
                            .setString(
                                Constant.nicename,
                                loginData.userinfo.nickname
                            )
                    }
                    if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                        SharedPreferencesUtil.getInstance()
                            .setString(
                                Constant.headimgurl,
                                loginData.userinfo.head_portrait
                            )
                    }
                    // Only the first vip entry is stored, as text; for example, auth_type 2
                    // becomes "2". An empty list stores "0" under both keys.
                    if (loginData.userinfo.vip!!.size > 0) {
                        SharedPreferencesUtil.getInstance()
                            .setString(
                                Constant.isAuth,
                                "" + loginData.userinfo.vip[0].auth_type
                            )
                        SharedPreferencesUtil.getInstance()
                            .setString(
                                Constant.authValue,
                                "" + loginData.userinfo.vip[0].auth_value
                            )
                    } else {
                        SharedPreferencesUtil.getInstance()
                            .setString(Constant.isAuth, "0")
                        SharedPreferencesUtil.getInstance()
                            .setString(Constant.authValue, "0")
                    }
                    LoginManager.fromLoginActivity = true
                    // Calls the page's getUserInfo with the Gson JSON of LoginManager.loginData,
                    // using the WebView found by R.id.webView in the activity.
                    SensorsDataAutoTrackHelper.loadUrl(activity.findViewById<View>(R.id.webView) as WebView,
                        "javascript:getUserInfo(" + Gson().gson.toJson(LoginManager.loginData) + ")")
                    // Tracking errors are swallowed so that a tracker failure never undoes the
                    // login already saved above.
                    try {
                        val userInfo = loginData.userinfo
                        val hdUserProfile: SensorsUserProfile = SensorsUserProfile()
                        hdUserProfile.bindEmail = userInfo.bindemail
                        hdUserProfile.bindMobile = userInfo.bindmobile
                        hdUserProfile.createTime = userInfo.createtime
                        hdUserProfile.head_portrait = userInfo.head_portrait
                        hdUserProfile.lastLoginIp = userInfo.lastloginip
                        hdUserProfile.nickname = userInfo.nickname
                        hdUserProfile.nowTime = userInfo.nowtime
                        hdUserProfile.uid = userInfo.uid
                        hdUserProfile.user_type = userInfo.accounttype
                        hdUserProfile.username = userInfo.username
                        hdUserProfile.lastLoginTime = userInfo.lastlogintime
                        // vip is true only when vip_valid is exactly 1.
                        if (userInfo.vip_valid == 1) hdUserProfile.vip =
                            true else hdUserProfile.vip = false
                        // The openId comes from LoginManager.mTencent and is null when that is
                        // unset.
                        SensorsTrackerFactory.getSensorsTracker().trackLogin(
                            hdUserProfile,
                            HdLoginType.QQ,
                            LoginManager.mTencent?.openId,
                            "",
                            HdLoginResult.Success,
                            HdContextProperties()
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    activity.toast(R.string.login_fail3)
                    try {
                        val hdUserProfile: SensorsUserProfile = SensorsUserProfile()
                        SensorsTrackerFactory.getSensorsTracker().trackLogin(
                            hdUserProfile,
                            HdLoginType.QQ,
                            "",
                            "",
                            HdLoginResult.Fail,
                            HdContextProperties()
                        )
                    } catch (e: Exception) {
                    }
                }
            }

            // A failed loginQQ request, as distinct from a non-10000 code, shows the general
            // login_fail message.
            override fun onError(e: Throwable) {
                Log.e("", "")
                activity.toast(R.string.login_fail)
                try {
                    val hdUserProfile: SensorsUserProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(
                        hdUserProfile,
                        HdLoginType.QQ,
                        "",
                        "",
                        HdLoginResult.Fail,
                        HdContextProperties()
                    )
                } catch (ex: Exception) {
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * Every QQ failure is recorded with an empty profile and empty ids, and hides the loading
     * dialog.
     */
    override fun onError(uiError: UiError) {
        activity.hideLoadingDialog()
        try {
            val hdUserProfile: SensorsUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker().trackLogin(
                hdUserProfile,
                HdLoginType.QQ,
                "",
                "",
                HdLoginResult.Fail,
                HdContextProperties()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * A user cancel is tracked the same way as an error, as a failed QQ login.
     */
    override fun onCancel() {
        activity.hideLoadingDialog()
        try {
            val hdUserProfile: SensorsUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker().trackLogin(
                hdUserProfile,
                HdLoginType.QQ,
                "",
                "",
                HdLoginResult.Fail,
                HdContextProperties()
            )
        } catch (e: Exception) {
        }
    }
}
