/*
 * Keeps payment state in a Kotlin object and starts the payment requests. On first access its init
 * block creates the WeChat API object and the QQ Tencent object. Each request method builds a new
 * PayApi, subscribes on a new thread and reports to the caller's observer on the main thread. The
 * order fields are only stored here, so callers write them before use and read them later.
 */
package com.solnero.baselibrary.manager

import com.solnero.baselibrary.BaseApplication
import com.solnero.baselibrary.api.PayApi
import com.solnero.baselibrary.model.pay.BasePayData
import com.solnero.baselibrary.model.pay.PayhOrder
import com.solnero.baselibrary.model.pay.WechatPayhOrder
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.aedata.CustomDiamondData
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

object PayManager {
    /**
     * None of the request methods below sets these fields.
     */
    var basePayData: BasePayData? = null//返回数据记录在这
    var orderprice:Float=0f//价格
    var packageid:Int=9999
    var payhOrder: PayhOrder? = null
    var wechatPayhOrder: WechatPayhOrder? = null


    /*初始化微信支付*/
    var mWxApi: IWXAPI? = null

    var mTencent: Tencent? = null

    /**
     * Runs after the property initializers above, so mTencent's null start value is replaced here;
     * BaseApplication.instance() must be ready by the first access to PayManager.
     */
    init {
        initWxApi()
        mTencent = Tencent.createInstance("YOUR_QQ_PAY_APP_ID", BaseApplication.instance())
    }

    fun initWxApi() {
        // This IWXAPI is separate from the one LoginManager creates, and each registers the app id
        // on its own.
        mWxApi = WXAPIFactory.createWXAPI(BaseApplication.instance(), "YOUR_WECHAT_APP_ID", true)
        mWxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /*获取当前支付包的方法*/
    fun getPaypack(orderprice:Float,packageid:Int, observer: Observer<BasePayData>) {
        // The parameters shadow the object's orderprice and packageid fields, so this call sends
        // the arguments and leaves those fields unchanged.
        PayApi().getPaypack(orderprice,packageid).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * h5 支付方法
     */
    fun payh5order(paymethod:String, observer: Observer<PayhOrder>) {
        PayApi().payh5order(paymethod).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }


    /**
     * 支付宝支付方法
     */
    fun nativeAlipayPay(paymethod:String,diamondNum:Int, observer: Observer<PayhOrder>) {
        PayApi().zhifubaoPay(paymethod,diamondNum).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * 微信支付方法
     */
    fun nativeWechatPay(paymethod:String,diamondNum:Int, observer: Observer<WechatPayhOrder>) {
        PayApi().wechatPay(paymethod,diamondNum).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * 支付结果查询
     */
    fun getPayorderstate(isalipay: Boolean, observer: Observer<BaseData>) {
        // isalipay is passed to PayApi as given; the order it queries is decided there.
        PayApi().getPayorderstate(isalipay).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
//    自定义购买钻石接口
    fun customDiamond(id:String,customSign:String,observer: Observer<CustomDiamondData>){
        PayApi().customDiamond(id,customSign).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    }

}
