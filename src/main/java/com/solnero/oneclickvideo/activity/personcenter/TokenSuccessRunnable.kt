/*
 * Runs on the UI thread with the JSON that the auth SDK passed to the success callback, and acts
 * on the parsed result code. One code only marks the activity as supporting one-key login. Another
 * code stores the token, closes the auth page, and sends the token to the server through
 * LoginManager.oneKeyLogin. The anonymous observer then handles the reply. A reply with code 10000
 * fills the login session and preferences, refreshes the activity and reports analytics. Any other
 * reply, or a stream error, hides the loading dialog, shows login_fail2 and reports a failed
 * login. Any other token code, or JSON that fails to parse, does nothing.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.text.TextUtils
import android.util.Log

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

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * listener is used only to reach its activity; tokenJson is the raw result string from the SDK.
 */
class TokenSuccessRunnable(
    private var listener: AliLoginTokenListener,
    private var tokenJson: String
) : Runnable {
    override fun run() {
        Log.e("xxxxxx", "onTokenSuccess")
        var tokenRet: TokenRet? = null
        // A parse failure is printed and leaves tokenRet null, so both code checks below are
        // skipped and the runnable does nothing.
        try {
            tokenRet =
                JSON.parseObject(tokenJson, TokenRet::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The success callback carries more than one code: 600024 only sets the activity flag and
        // starts no login.
        if (null != tokenRet && "600024" == tokenRet.code) {
            listener.activity.isSupportOneKeyLogin = true
        }
        // Only code 600000 carries a token that is sent to the server.
        if (null != tokenRet && "600000" == tokenRet.code) {
            // The token is kept on the activity and also passed to oneKeyLogin below.
            listener.activity.token = tokenRet.token
            listener.activity.mAlicomAuthHelper?.quitLoginPage()
            // The login type is saved before the server call, so it stays set even if the server
            // later returns an error.
            SharedPreferencesUtil.getInstance().setString(
                Constant.loginType,
                Constant.LoginType.Phone.type
            )

            LoginManager.oneKeyLogin(
                tokenRet.token,
                object : Observer<LoginData> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(loginData: LoginData) {
                        // Only code 10000 stores the session; any other code falls to the failure
                        // branch below.
                        if (loginData.code == 10000) {
                            listener.activity.toast(listener.activity.resources.getString(R.string.login_success))
                            // The whole LoginData goes to LoginManager first, and then the key
                            // fields are copied into preferences.
                            LoginManager.setLoginData(loginData)
                            SharedPreferencesUtil.getInstance()
                                .setBoolean(Constant.isLogin, true)
                            SharedPreferencesUtil.getInstance()
                                .setString(Constant.phoneNum, loginData.userinfo.username)
                            SharedPreferencesUtil.getInstance()
                                .setString(Constant.token, loginData.userinfo.usertoken)
                            SharedPreferencesUtil.getInstance()
                                .setString(Constant.uid, loginData.userinfo.uid)
                            // Empty nickname or avatar values are skipped, which leaves whatever
                            // was stored under these keys before.
                            if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.nicename,
                                    loginData.userinfo.nickname
                                )
                            }
                            if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.headimgurl,
                                    loginData.userinfo.head_portrait
                                )
                            }
                            // Only the first vip entry is read, and its values are stored as
                            // strings by concatenation: for example, auth_value 30 becomes "30".
                            // With no entries, both keys get "0".
                            if (loginData.userinfo.vip!!.size > 0) {
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.isAuth,
                                    "" + loginData.userinfo.vip[0].auth_type
                                )
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.authValue,
                                    "" + loginData.userinfo.vip[0].auth_value
                                )
                            } else {
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.isAuth,
                                    "0"
                                )
                                SharedPreferencesUtil.getInstance().setString(
                                    Constant.authValue,
                                    "0"
                                )
                            }
                            // The flag is set before initLoginData refreshes the activity, and the
                            // loading dialog is hidden only after that refresh.
                            LoginManager.setFromLoginActivity(true)
                            listener.activity.initLoginData()
                            listener.activity.hideLoadingDialog()
                            // Analytics runs after the UI work, and any exception from it is
                            // swallowed, so a tracking failure cannot undo or block the login
                            // already stored.
                            try {
                                val userinfo = loginData.userinfo
                                val profile = SensorsUserProfile()
                                profile.bindEmail = userinfo.bindemail
                                profile.bindMobile = userinfo.bindmobile
                                profile.createTime = userinfo.createtime
                                profile.head_portrait = userinfo.head_portrait
                                profile.lastLoginIp = userinfo.lastloginip
                                profile.nickname = userinfo.nickname
                                profile.nowTime = userinfo.nowtime
                                profile.uid = userinfo.uid
                                profile.user_type = userinfo.accounttype
                                profile.username = userinfo.username
                                profile.lastLoginTime = userinfo.lastlogintime
                                // Only vip_valid equal to 1 marks the profile as VIP; any other
                                // value marks it as not VIP.
                                if (userinfo.vip_valid == 1) {
                                    profile.setVIP(true)
                                } else {
                                    profile.setVIP(false)
                                }
                                // For one-key login, the tracked id is the account username; the
                                // QQ flow passes the QQ open id here instead.
                                SensorsTrackerFactory.getSensorsTracker()
                                    .trackLogin(
                                        profile,
                                        HdLoginType.OneKeyLogin,
                                        loginData.userinfo.username,
                                        "",
                                        HdLoginResult.Success,
                                        HdContextProperties()
                                    )
                            } catch (e: Exception) {
                            }
                        } else {
                            // A reply with a code other than 10000 is handled like a stream error:
                            // the dialog is hidden, login_fail2 is shown, and a failure is tracked
                            // with an empty profile.
                            listener.activity.hideLoadingDialog()
                            listener.activity.toast(R.string.login_fail2)
                            try {
                                val profile = SensorsUserProfile()
                                SensorsTrackerFactory.getSensorsTracker()
                                    .trackLogin(
                                        profile,
                                        HdLoginType.OneKeyLogin,
                                        "",
                                        "",
                                        HdLoginResult.Fail,
                                        HdContextProperties()
                                    )
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // Runs for an error in the stream rather than a reply, so no session data is
                    // stored and initLoginData is not called.
                    override fun onError(e: Throwable) {
                        Log.e("", "")
                        listener.activity.hideLoadingDialog()
                        listener.activity.toast(R.string.login_fail2)
                        try {
                            val profile = SensorsUserProfile()
                            SensorsTrackerFactory.getSensorsTracker()
                                .trackLogin(
                                    profile,
                                    HdLoginType.OneKeyLogin,
                                    "",
                                    "",
                                    HdLoginResult.Fail,
                                    HdContextProperties()
                                )
                        } catch (e: Exception) {
                        }
                    }

                    // Nothing happens on completion; all handling, including hiding the dialog, is
                    // done in onNext and onError.
                    override fun onComplete() {

                    }
                })
        }
    }

}
