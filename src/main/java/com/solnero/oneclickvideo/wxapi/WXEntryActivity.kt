/*
 * Handles what the WeChat SDK sends back by letting the shared API object parse the launching
 * intent in onCreate. A denied or cancelled response is tracked as a failed WeChat login and
 * closes the screen. A successful login response passes its code to the login request.
 * LoginObserver then stores the returned user data in LoginManager and shared preferences, tracks
 * the result, and closes this activity and any login screens. A successful share just closes the
 * activity. authCode carries the code from onResp into the tracking calls that follow.
 */
package com.solnero.oneclickvideo.wxapi

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.ActivityManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdLoginResult
import com.solnero.sensors.bean.HdLoginType
import com.solnero.sensors.bean.SensorsUserProfile
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.dordavia.solnero.mycallback.PayLoginResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * These are compared with baseResp.getType() in onResp: an OK response of the login type is
     * cast to SendAuth.Resp, and the share type only closes the activity.
     */
    private val RETURN_MSG_TYPE_LOGIN = 1 //登录
    private val RETURN_MSG_TYPE_SHARE = 2 //分享
    /**
     * Stays empty until an OK login response sets it, so tracking for a denied or cancelled
     * response reports an empty code.
     */
    private var authCode = ""

    fun initData() {
        // handleIntent reads the intent that started this activity and calls onReq or onResp on
        // this handler; the call is skipped when mWxApi is null.
        LoginManager.mWxApi?.handleIntent(intent, this)
    }

    /**
     * The network and status hooks from BaseActivity are left empty.
     */
    override fun whenNoInternet() {

    }

    override fun whenhaveInternet() {

    }

    override fun when_status_translation() {

    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authCode = ""
        initData()
    }
    override fun onReq(baseReq: BaseReq) {

    }

    //app发送消息给微信，处理返回消息的回调
    override fun onResp(baseResp: BaseResp) {
        // The type picks the login or share branch on success and decides whether a cancel shows a
        // toast.
        val type = baseResp.getType()
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                // Denied authorization is tracked as a failed WeChat login; the catch swallows
                // tracker exceptions so finish() below still runs.
                try {
                    val userProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(userProfile
                            , HdLoginType.Weixin
                            , authCode
                            , ""
                            , HdLoginResult.Fail
                            , HdContextProperties())
                }catch (e:Exception){

                }
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                try {
                    val userProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(userProfile
                            , HdLoginType.Weixin
                            , authCode
                            , ""
                            , HdLoginResult.Fail
                            , HdContextProperties())
                }catch (e:Exception){

                }
                // On cancel the activity is closed; only a login cancel is told to the user.
                if (type == RETURN_MSG_TYPE_LOGIN) {
                    toast(R.string.wechat_cancel)
                }
                finish()
            }
            BaseResp.ErrCode.ERR_OK -> when (type) {
                RETURN_MSG_TYPE_LOGIN -> {
                    //拿到了微信返回的code，用它登录
                    val code = (baseResp as SendAuth.Resp).code
                    // Saved so every tracking call in LoginObserver reports this same code.
                    authCode = code
                    // The activity stays open here; LoginObserver closes it once the request
                    // succeeds or fails.
                    authLogin(code)
                }

                RETURN_MSG_TYPE_SHARE -> {
                    finish()
                }

            }
            // Other error codes, e.g. a failed send, close the activity too.
            else -> finish()
        }
    }

    private fun authLogin(code: String) {
        LoginManager.loginWechat(this, code, LoginObserver())
    }


    /**
     * Declared inner so its callbacks can reach authCode, toast and finish of the enclosing
     * activity; both branches of onNext, and onError, end in finish().
     */
    inner class LoginObserver : Observer<LoginData> {
        override fun onSubscribe(d: Disposable) {
            Log.e("", "")
        }

        override fun onNext(loginData: LoginData) {
            // Only code 10000 counts as success; any other code takes the failure branch at the
            // end.
            Log.e("WXEntryActivity", "LoginObserver LoginObserver")
            //登录成功
            if (loginData.code == 10000) {
                val string = resources.getString(R.string.login_success)
                toast(string)
                //保存登录数据
                LoginManager.loginData = loginData
                // The login flag, username, token and uid are always written; nickname and avatar
                // are written only when non-empty, so an empty value keeps any earlier stored one.
                SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                SharedPreferencesUtil.getInstance().setString(Constant.uid, loginData.userinfo.uid)

                if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                    SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo.nickname)
                }
                if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                    SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, loginData.userinfo.head_portrait)
                }

                // vip must be non-null for the !! to pass, and only its first entry is read:
                // auth_type 2 and auth_value 30 store "2" and "30", and an empty list stores "0"
                // for both keys.
                if (loginData.userinfo.vip!!.size > 0) {
                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth, loginData.userinfo.vip[0].auth_type.toString() + "")
                    SharedPreferencesUtil.getInstance().setString(Constant.authValue, loginData.userinfo.vip[0].auth_value.toString() + "")
                } else {
                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                    SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                }
                //支付的判断
                LoginManager.fromLoginActivity = true
                // fromLoginActivity is set just before this, so subscribers already see it as
                // true; VipPaySucess is posted only when vip_valid is 1.
                if (loginData.userinfo.vip_valid == 1) {
                    //购买成功判断
                    EventBus.getDefault().post(PayLoginResult.VipPaySucess)
                }

                // Builds the full tracking profile from the response, marking it VIP only when
                // vip_valid is 1; tracker exceptions are swallowed so the closing steps still run.
                try {
                    val userProfile = SensorsUserProfile()
                    userProfile.setBindEmail(loginData.userinfo.bindemail)
                    userProfile.setBindMobile(loginData.userinfo.bindmobile)
                    userProfile.setCreateTime(loginData.userinfo.createtime)
                    userProfile.setHead_portrait(loginData.userinfo.head_portrait)
                    userProfile.setLastLoginIp(loginData.userinfo.lastloginip)
                    userProfile.setNickname(loginData.userinfo.nickname)
                    userProfile.setNowTime(loginData.userinfo.nowtime)
                    userProfile.setUid(loginData.userinfo.uid)
                    userProfile.setUser_type(loginData.userinfo.accounttype)
                    userProfile.setUsername(loginData.userinfo.username)
                    userProfile.setLastLoginTime(loginData.userinfo.lastlogintime)
                    if (loginData.userinfo.vip_valid == 1) {
                        userProfile.setVIP(true)
                    } else {
                        userProfile.setVIP(false)
                    }
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(userProfile
                            , HdLoginType.Weixin
                            , authCode
                            , ""
                            , HdLoginResult.Success
                            , HdContextProperties())
                }catch (e:Exception){

                }
                //关闭登录页面
                finishSpecialActivity()
                // Login screens in the stack are closed first, then this activity.
                finish()
            } else {
                // A non-success code is tracked, told to the user and the activity closed.
                try {
                    val userProfile = SensorsUserProfile()
                    SensorsTrackerFactory.getSensorsTracker().trackLogin(userProfile
                            , HdLoginType.Weixin
                            , authCode
                            , ""
                            , HdLoginResult.Fail
                            , HdContextProperties())
                }catch (e:Exception){

                }
                toast(R.string.login_fail)
                finish()
            }
        }

        override fun onError(e: Throwable) {
            Log.e("WXEntryActivity", "WXEntryActivity")
            // A request error is tracked as a failure, told to the user and the activity closed.
            try {
                val userProfile = SensorsUserProfile()
                SensorsTrackerFactory.getSensorsTracker().trackLogin(userProfile
                        , HdLoginType.Weixin
                        , authCode
                        , ""
                        , HdLoginResult.Fail
                        , HdContextProperties())
            }catch (e:Exception){

            }
            toast(R.string.login_fail)
            finish()
        }

        override fun onComplete() {
            Log.e("WXEntryActivity", "WXEntryActivity")
        }

    }

    //关闭专门的界面
    fun finishSpecialActivity() {
        // The lookup result is force-unwrapped, so it must be a list; each LoginActivity in it is
        // finished, and an empty list closes nothing.
        val lists = ActivityManager.findActivityInStack(LoginActivity::class.java)
        for (i in lists!!.indices) {
            lists[i].finish()
        }
    }
}
