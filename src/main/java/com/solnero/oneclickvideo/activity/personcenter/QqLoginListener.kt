/*
 * Handles the result of a QQ login prompt for PersonCenterActivity. On success it reads the
 * nickname and avatar URL from the returned JSON, caches both in shared preferences, then passes
 * the user id to LoginManager.loginQQ with a QqLoginObserver that carries this listener and both
 * values. On error or cancel it hides the activity's loading dialog and reports a failed QQ login
 * to the analytics tracker with empty ids.
 */
package com.solnero.oneclickvideo.activity.personcenter

import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdLoginResult
import com.solnero.sensors.bean.HdLoginType
import com.solnero.sensors.bean.SensorsUserProfile
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

class QqLoginListener(val activity: PersonCenterActivity, private val userId: String) : IUiListener {
    override fun onComplete(jsonObject: Any) {

        // 登录成功
        val json = jsonObject as JSONObject

        //获取头像昵称
        val nickName = json.getString("nickname")
        val headImg = json.getString("figureurl_qq_2")

        //头像昵称本地存一下
        SharedPreferencesUtil.getInstance().setString(Constant.nicename, nickName)
        SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, headImg)

        activity.let {
            LoginManager.loginQQ(it, userId,QqLoginObserver(this,nickName,headImg))
        }

    }

    override fun onError(uiError: UiError) {
        activity.hideLoadingDialog()
        // Tracking failures are caught and ignored so they cannot break out of the error callback.
        try {
            val loginUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker()
                .trackLogin(
                    loginUserProfile,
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
     * A cancel hides the loading dialog and is tracked as a failed login, the same as an error.
     */
    override fun onCancel() {
        activity.hideLoadingDialog()
        try {
            val loginUserProfile = SensorsUserProfile()
            SensorsTrackerFactory.getSensorsTracker()
                .trackLogin(
                    loginUserProfile,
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
