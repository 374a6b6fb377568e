/*
 * Builds the JSON request bodies for the login and account endpoints and returns the Observable
 * from a Retrofit LoginApiService proxy for each one. Every wrapper method gets that proxy from
 * getNowServer, which uses the server field when it is set. Each method then fills a MutableMap
 * and takes one of two routes. Some methods pass the map to ProjectUtil.initParam or
 * initParamWithProductInfo and send the result. The others sign the map themselves: they join its
 * key=value pairs in insertion order, add a salt, and store the MD5 under datasign. Either way the
 * map is turned into a JSONObject and posted as UTF-8 JSON.
 */
package com.solnero.baselibrary.api

import android.content.Context
import android.text.TextUtils

import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.UtcTime
import com.solnero.baselibrary.model.webbean.login.DataAppid
import com.solnero.baselibrary.model.webbean.login.ImageCodeData
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Each public method builds exactly one request and returns the service's Observable without
 * subscribing to it or keeping its result.
 */
class LoginApi : BaseApi() {

    /**
     * 接口交互界面
     */
    interface LoginApiService {
        /**
         * All POST endpoints declare a JSON Content-Type header, and their bodies are created with
         * an application/json media type to match.
         */
        @POST("/api/v4/imgverify")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun getImageCode(
            @Body body: RequestBody
        ): Observable<ImageCodeData>

        @POST("/api/v4/smsverify")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun getsmsverify(
            @Body body: RequestBody
        ): Observable<BaseData>

        @POST("/api/v4/loginquick")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun login(
            @Body body: RequestBody
        ): Observable<LoginData>

        @POST("/api/v4/loginaccelerate")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun oneKeyLogin(
            @Body body: RequestBody
        ): Observable<LoginData>

        @POST("/api/v4/virtualactregister")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun getVirtualactregister(
            @Body body: RequestBody
        ): Observable<LoginData>


        @POST("/api/v4/memprofile")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun getVipData(
            @Body body: RequestBody
        ): Observable<LoginData>


        @POST("/api/v4/loginappqq")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun loginQQ(
            @Body body: RequestBody
        ): Observable<LoginData>

        @POST("/api/v4/loginappwechat")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun loginWechat(
            @Body body: RequestBody
        ): Observable<LoginData>


        @POST("/api/v4/changenick")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun setNickName(@Body body: RequestBody): Observable<BaseData>


        @POST("/api/v4/getappid")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun getAppid(
            @Body body: RequestBody
        ): Observable<DataAppid>

        /**
         * Unlike the other endpoints, this path has no leading slash, so Retrofit resolves it
         * against the base URL's path rather than from the host root.
         */
        @GET("api/v4/getutctime")
        fun getutctime(): Observable<UtcTime>
    }

    /**
     * Nothing in this class assigns this field; when it is non-null, every request goes through
     * this instance.
     */
    var server: LoginApiService? = null

    /**
     * 获取网络时间
     */
    fun getutctime(context: Context): Observable<UtcTime> {

        val nowServer = getNowServer()

        // This is a plain GET with no body, so no parameters or signature are built for it.
        return nowServer!!.getutctime()

    }

    /**
     * 获取AppID
     */
    fun getAppid(): Observable<DataAppid> {


        val nowServer = getNowServer()


        val hMap: MutableMap<String, Any> = mutableMapOf()

        // The empty map goes through ProjectUtil.initParamWithProductInfo, and its result is sent as-is. No
        // datasign is computed in this method.
        val json = JSONObject(ProjectUtil.initParamWithProductInfo(hMap))

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.getAppid(body)


    }

    fun getVirtualactregister(context: Context): Observable<LoginData> {

        val nowServer = getNowServer()

        val hMap: MutableMap<String, Any> = mutableMapOf()

        // The device id is sent as the MD5 of the IMEI, and that hashed value is also what goes
        // into the signature string.
        hMap["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        hMap["devicetype"] = "android"
        // TextUtils.equals returns false when either side is null, so any language other than
        // exactly "zh" falls through to the second productinfo value.
        if (TextUtils.equals(ProjectUtil.getCurrentLanguage(), "zh")) {
            hMap["productinfo"] = "6C9AAFF282A547E22BB1743C480E072CB5F9B860857E416A20E28F33C155FFA8"
        } else {
            hMap["productinfo"] = "6C9AAFF282A547E22BB1743C480E072CF7C3EA7D32D98813771D14094AB02934"
        }


        hMap["showvip"] = "1"
        // The timestamp is part of the signed string, so datasign changes from one request to the
        // next even when the other fields stay the same.
        hMap["timestamp"] = ProjectUtil.getServerTime().toString()

        // 签名：按插入顺序拼接 key=value，去掉末尾的 &，加盐后取 MD5
        var sign = ""
        for (key in hMap.keys) {
            sign += key + "=" + hMap[key] + "&"
        }

        // datasign is added only after the loop, so it is never part of its own input. The
        // substring drops the final "&", which is safe here because the map always holds at least
        // five entries at this point.
        hMap["datasign"] = ProjectUtil.getMD5(sign.substring(0, sign.length - 1) + "YOUR_SIGN_SALT")

        // The signature was computed from the string forms of the values, so showvip goes out as
        // the string "1" here.
        val json = JSONObject(hMap)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())


        return nowServer!!.getVirtualactregister(body)

    }


    /**
     * 获取图片验证码
     */
    fun getImageCode(context: Context): Observable<ImageCodeData> {


        val nowServer = getNowServer()


        val hMap: MutableMap<String, Any> = mutableMapOf()

        // Keys are inserted in alphabetical order, from deviceid to width. Because mutableMapOf
        // keeps insertion order, the signed string lists them the same way, and a key inserted at
        // a different point would move within that string.
        hMap["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        hMap["deviceos"] = "android${ProjectUtil.getSystemVersion()}"
        hMap["devicetype"] = "android"

        hMap["fontsize"] = "15"
        hMap["height"] = "30"
        hMap["length"] = "4"
        hMap["productid"] = "386"

        // The !! throws NullPointerException if ProjectUtil returns a null app name or version
        // name, before any request is built.
        hMap["softname"] = ProjectUtil.getAppName(context)!!
        hMap["softversion"] = ProjectUtil.getVersionName(context)!!
        hMap["timestamp"] = ProjectUtil.getServerTime().toString()
        hMap["width"] = "80"

        var sign = ""
        // For example, the joined string starts
        // "deviceid=<md5>&deviceos=android<version>&devicetype=android&fontsize=15&height=30&length=4&productid=386&…"
        // and ends "&width=80&". Its trailing "&" is removed before the salt is appended.
        for (key in hMap.keys) {
            sign += key + "=" + hMap[key] + "&"
        }

        hMap["datasign"] = ProjectUtil.getMD5(sign.substring(0, sign.length - 1) + "YOUR_SIGN_SALT")

        val json = JSONObject(hMap)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())

        return nowServer!!.getImageCode(body)
    }

    /**
     * 获取登录短信验证
     */
    fun getSMSCode(account: String, imagecode: String): Observable<BaseData> {


        val nowServer = getNowServer()


        val hMap: MutableMap<String, Any> = mutableMapOf()

        hMap["verifytype"] = "quicklogin"
        hMap["imgcode"] = imagecode
        hMap["account"] = account


        // No local signing happens here. The map of verifytype, imgcode and account is handed to
        // ProjectUtil.initParam, and whatever that returns is serialized.
        val json = JSONObject(ProjectUtil.initParam(hMap))

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.getsmsverify(body)
    }

    /**
     * 登录功能
     */
    fun login(account: String, imgcode: String, smscode: String): Observable<LoginData> {


        val nowServer = getNowServer()


        val hMap: MutableMap<String, Any> = mutableMapOf()

        hMap["account"] = account
        hMap["imgcode"] = imgcode
        hMap["smscode"] = smscode


        hMap["showvip"] = "1"

        // Like the SMS request, this relies on ProjectUtil.initParam to complete the map, and it
        // sends the same account and image code together with the SMS code.
        val json = JSONObject(ProjectUtil.initParam(hMap))

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.login(body)
    }


    /**
     * 一键登录
     */
    fun oneKeyLogin(token: String): Observable<LoginData> {


        val nowServer = getNowServer()


        val hMap: MutableMap<String, Any> = mutableMapOf()

        hMap["accesstoken"] = token

        // Here showvip is the Int 1 rather than the string "1" used by the other methods, so it is
        // serialized as a JSON number.
        hMap["showvip"] = 1

        val json = JSONObject(ProjectUtil.initParam(hMap))

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.oneKeyLogin(body)
    }

    fun loginQQ(context: Context, openid: String): Observable<LoginData> {

        val nowServer = getNowServer()

        val hMap: MutableMap<String, Any> = mutableMapOf()

        hMap["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        hMap["deviceos"] = "android${ProjectUtil.getSystemVersion()}"
        hMap["devicetype"] = "android"
        // The avatar URL and nickname are read from SharedPreferences rather than passed in, and
        // both values become part of the signed string.
        hMap["headportrait"] = SharedPreferencesUtil.getInstance().getString(Constant.headimgurl)
        hMap["nickname"] = SharedPreferencesUtil.getInstance().getString(Constant.nicename)
        hMap["openid"] = openid


        // productid is fixed to "386" in every locally signed request that carries it, and it is
        // signed as a string.
        hMap["productid"] = "386"
        hMap["showvip"] = "1"
        hMap["softname"] = ProjectUtil.getAppName(context)!!
        hMap["softversion"] = ProjectUtil.getVersionName(context)!!
        hMap["timestamp"] = ProjectUtil.getServerTime().toString()

        var sign = ""
        for (key in hMap.keys) {
            sign += key + "=" + hMap[key] + "&"
        }

        hMap["datasign"] = ProjectUtil.getMD5(sign.substring(0, sign.length - 1) + "YOUR_SIGN_SALT")

        val json = JSONObject(hMap)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.loginQQ(body)
    }


    fun loginWechat(context: Context, wechatcode: String): Observable<LoginData> {

        val nowServer = getNowServer()

        val hMap: MutableMap<String, Any> = mutableMapOf()

        hMap["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        hMap["deviceos"] = "android${ProjectUtil.getSystemVersion()}"
        hMap["devicetype"] = "android"



        hMap["productid"] = "386"
        hMap["showvip"] = "1"
        hMap["softname"] = ProjectUtil.getAppName(context)!!
        hMap["softversion"] = ProjectUtil.getVersionName(context)!!
        hMap["timestamp"] = ProjectUtil.getServerTime().toString()
        // wechatcode is inserted last, after timestamp, which keeps the alphabetical key order
        // that the signed string follows.
        hMap["wechatcode"] = wechatcode

        var sign = ""
        for (key in hMap.keys) {
            sign += key + "=" + hMap[key] + "&"
        }

        hMap["datasign"] = ProjectUtil.getMD5(sign.substring(0, sign.length - 1) + "YOUR_SIGN_SALT")

        val json = JSONObject(hMap)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())



        return nowServer!!.loginWechat(body)
    }

    fun getVipData(): Observable<LoginData> {

        val nowServer = getNowServer()

        val hMap: MutableMap<String, Any> = mutableMapOf()

        // Both the account and the user token come from stored preferences, so this request
        // reflects whatever login state was last saved.
        hMap["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        hMap["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)


        val json = JSONObject(ProjectUtil.initParam(hMap))

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())


        return nowServer!!.getVipData(body)
    }

    fun setNickName(context: Context, nickName: String): Observable<BaseData> {

        val nowServer = getNowServer()

        val hMap: MutableMap<String, Any> = mutableMapOf()

        // account comes first, ahead of deviceid, to keep the keys in alphabetical order, and
        // usertoken is added last for the same reason.
        hMap["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        hMap["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        hMap["deviceos"] = "android${ProjectUtil.getSystemVersion()}"
        hMap["devicetype"] = "android"
        hMap["nickname"] = nickName
        hMap["productid"] = "386"
        hMap["softname"] = ProjectUtil.getAppName(context)!!
        hMap["softversion"] = ProjectUtil.getVersionName(context)!!
        hMap["timestamp"] = ProjectUtil.getServerTime().toString()
        hMap["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)


        // The signature covers usertoken and nickname, so a different nickName yields a different
        // datasign.
        var sign = ""
        for (key in hMap.keys) {
            sign += key + "=" + hMap[key] + "&"
        }

        hMap["datasign"] = ProjectUtil.getMD5(sign.substring(0, sign.length - 1) + "YOUR_SIGN_SALT")

        val json = JSONObject(hMap)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())

        // The returned Observable emits BaseData, the same type as the SMS request, rather than
        // LoginData.
        return nowServer!!.setNickName(body)
    }

    /**
     * Returns server when it has been set. Otherwise it creates a new proxy from getRetrofit()
     * on every call, because the result is not stored back.
     */
    fun getNowServer(): LoginApiService? {

        return server ?: getRetrofit().create(LoginApiService::class.java)

    }


}
