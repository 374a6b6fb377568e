/*
 * Holds login state for the whole process in a Kotlin object and starts the login-related
 * requests. Each request method makes a new LoginApi, subscribes on a new thread and delivers the
 * LoginData, BaseData or other result to the caller's observer on the main thread. Storing a
 * returned LoginData in loginData is left to the caller, since no method here writes it except
 * setLoginData. The WeChat API object is built only when initWxApi is called, using appid as it
 * stands at that moment, while the QQ Tencent object is built when the object is first accessed.
 */
package com.solnero.baselibrary.manager

import android.content.Context

import com.solnero.baselibrary.BaseApplication
import com.solnero.baselibrary.api.LoginApi
import com.solnero.baselibrary.model.localbean.FileEntity
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.UtcTime
import com.solnero.baselibrary.model.webbean.login.DataAppid
import com.solnero.baselibrary.model.webbean.login.ImageCodeData
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 描述：登录相关的请求管理类，实现登录数据的共享
 */
object LoginManager {
    /**
     * JvmField exposes a plain static field to Java with no generated getter or setter, so
     * getLoginData and setLoginData below can be declared without clashing with accessor names;
     * the same holds for fromLoginActivity and setFromLoginActivity.
     */
    @JvmField var loginData: LoginData? = null//返回登录数据记录在这
    /**
     * Without JvmField, Java reaches this one through the generated getHeadPicFileTemp and
     * setHeadPicFileTemp accessors.
     */
    var headPicFileTemp: FileEntity? = null
    @JvmField var fromLoginActivity: Boolean = false//判断是否从登录页过来的界面
    /**
     * These functions only read or assign the fields and add no checks.
     */
    fun getLoginData() = loginData
    fun setLoginData(data: LoginData?) { loginData = data }
    fun setFromLoginActivity(from: Boolean) { fromLoginActivity = from }

    /**
     * 游客注册请求
     */
    fun getVirtualactregister(context: Context, observer: Observer<LoginData>) {
        LoginApi().getVirtualactregister(context).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    //微信APPID
    var appid: String = "YOUR_WECHAT_APP_ID"
    var mWxApi: IWXAPI? = null
    /**
     * mWxApi stays null until this runs; appid is read only here, so if it is changed later this
     * must run again for the new value to take effect.
     */
    fun initWxApi() {
        mWxApi = WXAPIFactory.createWXAPI(BaseApplication.instance(), appid, true)
        mWxApi?.registerApp(appid)
    }

    /*QQ登录*/
    fun loginQQ(context: Context, openid: String, observer: Observer<LoginData>) {
        LoginApi().loginQQ(context, openid).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*获取时间戳*/
    fun getutctime(context: Context, observer: Observer<UtcTime>) {
        LoginApi().getutctime(context).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*获取图形验证码*/
    fun getImageCode(context: Context, observer: Observer<ImageCodeData>) {
        LoginApi().getImageCode(context).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*获取微信APPID*/
    fun getWechatAppid(observer: Observer<DataAppid>) {
        LoginApi().getAppid().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*微信登录*/
    fun loginWechat(context: Context, wechatcode: String, observer: Observer<LoginData>) {
        LoginApi().loginWechat(context, wechatcode).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*登录或者支付完成后的获取信息*/
    fun getVipData(observer: Observer<LoginData>) {
        LoginApi().getVipData().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*修改昵称*/
    fun setNickName(context: Context, nickName: String, observer: Observer<BaseData>) {
        LoginApi().setNickName(context, nickName).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*获取短信验证码*/
    fun getSMSCode(context: Context, account: String, imagecode: String, observer: Observer<BaseData>) {
        LoginApi().getSMSCode(account, imagecode).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*短信登录*/
    fun getLogin(context: Context, account: String, imagecode: String, smscode: String, observer: Observer<LoginData>) {
        LoginApi().login(account, imagecode, smscode).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /*一键登录*/
    fun oneKeyLogin(token: String, observer: Observer<LoginData>) {
        LoginApi().oneKeyLogin(token).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * qq相关的参数
     */
    var mTencent: Tencent? = Tencent.createInstance("YOUR_QQ_LOGIN_APP_ID", BaseApplication.instance())


}
