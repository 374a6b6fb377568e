/*
 * Handles the server's reply to a QQ login as an RxJava observer. On a reply with code 10000 it
 * fills the shared login session and the stored preferences, reports the login to analytics and
 * then refreshes the activity. A reply with another code, or an error in the stream, shows a toast
 * and reports a failed login instead. The nickname and avatar given at construction overwrite the
 * server's values before anything is stored. The activity is reached only through the listener.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.text.TextUtils
import android.util.Log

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

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * nickname and headimgurl come from the caller and replace the server's profile values on success;
 * listener is used only to reach its activity.
 */
class QqLoginObserver(
    private val listener: QqLoginListener,
    private val nickname: String,
    private val headimgurl: String
) : Observer<LoginData> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(loginData: LoginData) {
        // Only code 10000 stores the session. Any other code shows login_fail3, which differs from
        // the login_fail shown by onError, so a reply with a bad code can be told apart from a
        // stream error.
        if (loginData.code == 10000) {
            listener.activity.toast(listener.activity.resources.getString(R.string.login_success))
            // The server's nickname and avatar are replaced by the QQ values before saving.
            loginData.userinfo.nickname = nickname
            loginData.userinfo.head_portrait = headimgurl
            // The whole LoginData goes to LoginManager first; the key fields are then copied into
            // preferences one by one.
            LoginManager.setLoginData(loginData)
            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
            SharedPreferencesUtil.getInstance()
                .setString(Constant.phoneNum, loginData.userinfo.username)
            SharedPreferencesUtil.getInstance()
                .setString(Constant.token, loginData.userinfo.usertoken)
            SharedPreferencesUtil.getInstance()
                .setString(Constant.uid, loginData.userinfo.uid)
            // Empty values are skipped, so an empty QQ nickname or avatar leaves whatever was
            // stored under these keys before.
            if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                SharedPreferencesUtil.getInstance().setString(
                    Constant.nicename, loginData.userinfo.nickname
                )
            }
            if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                SharedPreferencesUtil.getInstance().setString(
                    Constant.headimgurl, loginData.userinfo.head_portrait
                )
            }
            // Only the first vip entry is read, and its values are stored as strings by
            // concatenation: for example, auth_type 2 becomes "2". With no entries, both keys get
            // "0".
            if (loginData.userinfo.vip!!.size > 0) {
                SharedPreferencesUtil.getInstance()
                    .setString(Constant.isAuth, "" + loginData.userinfo.vip[0].auth_type)
                SharedPreferencesUtil.getInstance()
                    .setString(Constant.authValue, "" + loginData.userinfo.vip[0].auth_value)
            } else {
                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
            }
            LoginManager.setFromLoginActivity(true)
            // Any exception from building the profile or tracking is swallowed, so initLoginData
            // below still runs.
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
                // Only vip_valid equal to 1 marks the profile as VIP; 0 or any other value marks
                // it as not VIP.
                if (userinfo.vip_valid == 1) {
                    profile.setVIP(true)
                } else {
                    profile.setVIP(false)
                }
                // The QQ open id comes from LoginManager.mTencent; if that is null, the safe call
                // passes null as the id.
                SensorsTrackerFactory.getSensorsTracker().trackLogin(
                    profile,
                    HdLoginType.QQ,
                    LoginManager.mTencent?.getOpenId(),
                    "",
                    HdLoginResult.Success,
                    HdContextProperties()
                )
            } catch (e: Exception) {
            }
            listener.activity.initLoginData()
        } else {
            listener.activity.toast(R.string.login_fail3)
            try {
                // Failed attempts are tracked with an empty profile and empty id strings.
                val profile = SensorsUserProfile()
                SensorsTrackerFactory.getSensorsTracker().trackLogin(
                    profile, HdLoginType.QQ, "", "", HdLoginResult.Fail, HdContextProperties()
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs for an error in the stream rather than a reply, so nothing is stored and no activity
     * refresh happens.
     */
    override fun onError(e: Throwable) {
        Log.e("", "")
        listener.activity.toast(R.string.login_fail)
        try {
            val profile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker().trackLogin(
                profile, HdLoginType.QQ, "", "", HdLoginResult.Fail, HdContextProperties()
            )
        } catch (e: Exception) {
        }
    }
}
