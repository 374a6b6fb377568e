/*
 * Builds JSON request bodies for the payment endpoints and posts them through a Retrofit service
 * whose calls return RxJava Observables. Each public method fills an insertion-ordered map, passes
 * it through a ProjectUtil parameter helper, serializes it with JSONObject and sends it as UTF-8
 * JSON through the service from getPayServer. The order and status calls read shared state from
 * PayManager and the stored phone number. So PayManager.basePayData must be set before any order
 * call, and the matching order must be set before getPayorderstate.
 */
package com.solnero.baselibrary.api

import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.pay.BasePayData
import com.solnero.baselibrary.model.pay.PayhOrder
import com.solnero.baselibrary.model.pay.WechatPayhOrder
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.aedata.CustomDiamondData
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.util.SharedPreferencesUtil

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class PayApi : BaseApi() {

    /**
     * Cached service; while it is null, getPayServer builds a new one from getRetrofit() on every
     * call.
     */
    var server: PayApiService? = null

    /**
     * Needs no PayManager state, only the price and package id, and goes through initParam rather
     * than initParamNoProductId.
     */
    fun getPaypack(orderprice: Float, packageid: Int): Observable<BasePayData> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any?>()
        params["orderprice"] = orderprice
        params["packageid"] = packageid
        val jsonObject = JSONObject(ProjectUtil.initParam(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return server!!.getPaypack(body)
    }


    fun payh5order(paymethod: String): Observable<PayhOrder> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any?>()
        params["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        // Throws NullPointerException if PayManager.basePayData has not been set before this call.
        params["orderpackinfo"] = PayManager.basePayData!!.paypack
        params["paymethod"] = paymethod
        val jsonObject = JSONObject(ProjectUtil.initParamNoProductId(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return server!!.payh5order(body)
    }


    fun zhifubaoPay(paymethod: String, diamondNum: Int): Observable<PayhOrder> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any>()
        params["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        params["orderpackinfo"] = PayManager.basePayData!!.paypack
        params["paymethod"] = paymethod
        // Zero means no virtual money, so the key is left out entirely; for example 30 adds
        // virtual_money 30 to the body.
        if (diamondNum != 0) params["virtual_money"] = diamondNum
        val jsonObject = JSONObject(ProjectUtil.initParamNoProductId(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        // Posts to the same path as wechatPay; only the type the response is parsed into differs.
        return server!!.alipaypayapporder(body)
    }


    fun wechatPay(paymethod: String, diamondNum: Int): Observable<WechatPayhOrder> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any>()
        params["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        params["orderpackinfo"] = PayManager.basePayData!!.paypack
        params["paymethod"] = paymethod
        // Same rule as zhifubaoPay: zero omits virtual_money, and any other value is sent as
        // given.
        if (diamondNum != 0) params["virtual_money"] = diamondNum
        val jsonObject = JSONObject(ProjectUtil.initParamNoProductId(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return server!!.wechatpayapporder(body)
    }

    fun getPayorderstate(isAliPay: Boolean): Observable<BaseData> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any>()
        params["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        // True reads the order number from PayManager.payhOrder, false from
        // PayManager.wechatPayhOrder; the one chosen must be non-null or this throws.
        if (isAliPay) params["orderno"] = PayManager.payhOrder!!.orderno
        else params["orderno"] = PayManager.wechatPayhOrder!!.orderno
        val jsonObject = JSONObject(ProjectUtil.initParam(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return server!!.getPayorderstate(body)
    }

    fun customDiamond(id : String , customSign : String): Observable<CustomDiamondData> {
        val server = getPayServer()
        val params = LinkedHashMap<String, Any>()
        params["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        params["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)
        params["id"] = id
        // This amount is fixed and sent as a string, whatever the arguments are.
        params["virtual_money"] = "50"
        params["direct_use"] = customSign
        params["action_type"] = "vip_tpl"
        val jsonObject = JSONObject(ProjectUtil.initParam(params))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return server!!.customDiamond(body)
    }

    /**
     * Returns the cached server when present; otherwise it creates a service and returns it
     * without storing it in server.
     */
    fun getPayServer(): PayApiService? {
        return if (server != null) {
            server
        } else getRetrofit().create(PayApiService::class.java)
    }


    /**
     * Every endpoint is a POST with a JSON body; the Alipay and WeChat app-order methods share one
     * path and differ only in response type.
     */
    interface PayApiService {

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/payorderparm")
        fun getPaypack(@Body body: RequestBody): Observable<BasePayData>


        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/payh5order")
        fun payh5order(@Body body: RequestBody): Observable<PayhOrder>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/payapporder")
        fun alipaypayapporder(@Body body: RequestBody): Observable<PayhOrder>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/payapporder")
        fun wechatpayapporder(@Body body: RequestBody): Observable<WechatPayhOrder>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/payorderstate")
        fun getPayorderstate(@Body body: RequestBody): Observable<BaseData>

        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/material/virtual-money")
        fun customDiamond(@Body body: RequestBody): Observable<CustomDiamondData>
    }
}
