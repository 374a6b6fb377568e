/*
 * Applies the result of a login or VIP data request to local state. Code 10000 hands the data to
 * LoginManager and stores the login flag, username, token, uid, any non-empty nickname and avatar,
 * and the first VIP entry's auth type and value, or 0 for both when the list is empty. It then
 * asks the activity to reload its login display. Any other code clears those stored values and
 * shows the server message in a long toast, except for codes 18018, 18019 and 19004. Completion
 * and subscription are ignored, and an error only writes a log line.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VipLoginObserver(val listener:RectificationFinishListener) : Observer<LoginData> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(loginData: LoginData) {
        val code = loginData.code
        if (code == 10000) {
            LoginManager.setLoginData(loginData)

            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
            SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
            SharedPreferencesUtil.getInstance().setString(Constant.uid, loginData.userinfo.uid)



            // An empty nickname or avatar keeps the previously cached value instead of overwriting
            // it with an empty string.
            if (TextUtils.isEmpty(loginData.userinfo.nickname)){

            }else{
                SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo.nickname)
            }
            if (TextUtils.isEmpty(loginData.userinfo.head_portrait)){

            }else{
                SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, loginData.userinfo.head_portrait)
            }



            val vip = loginData.userinfo.vip
            // The list must be non-null here, because !! throws otherwise; only entry 0 is read,
            // so with two entries the second is ignored.
            if (vip!!.size > 0) {
                // Appending an empty string turns the number into text, so an auth_type of 2 is
                // stored as "2".
                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, vip!!.get(0).auth_type.toString() + "")
                SharedPreferencesUtil.getInstance().setString(Constant.authValue, vip!!.get(0).auth_value.toString() + "")
            } else {
                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, 0.toString() + "")
                SharedPreferencesUtil.getInstance().setString(Constant.authValue, 0.toString() + "")
            }
            // listener.activity is the PersonCenterActivity that the RectificationFinishListener
            // was built with.
            listener.activity.initLoginData()
        } else {
            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, false)
            // This branch also resets loginType, which the success branch leaves unchanged.
            SharedPreferencesUtil.getInstance().setString(Constant.loginType, "")

            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
            SharedPreferencesUtil.getInstance().setString(Constant.isAuth, 0.toString() + "")
            SharedPreferencesUtil.getInstance().setString(Constant.token, "")
            SharedPreferencesUtil.getInstance().setString(Constant.authValue, "")

            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
            SharedPreferencesUtil.getInstance().setString(Constant.uid, "")
            SharedPreferencesUtil.getInstance().setString(Constant.nicename, "")
            SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, "")
            // For these three codes the stored state is still cleared, just without a toast.
            if(loginData.code != 18018 && loginData.code != 18019 && loginData.code != 19004){
                Toast.makeText(listener.activity, loginData.message, Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun onError(e: Throwable) {
        Log.e("yang", "")
    }
}
