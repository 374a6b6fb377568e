/*
 * Receives the WeChat SDK's callback after a payment attempt, reports the outcome to the Sensors
 * tracker and then closes itself. onCreate hands the launching intent to PayManager's WeChat API,
 * which calls back into onResp. On a successful pay response it closes any open VipActivity and
 * starts polling the order state through PayorderstateListener. When that poll returns code 10000,
 * VipDataListener fetches fresh user data and writes the login and VIP fields to shared
 * preferences. The retry counter `count` lives on the activity and is shared by every
 * PayorderstateListener in one polling chain.
 */
package com.solnero.oneclickvideo.wxapi

import android.os.Bundle
import android.util.Log

import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.ActivityManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.webbean.BaseData
import com.solnero.baselibrary.model.webbean.login.LoginData
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.webactivity.VipActivity
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdCurrency
import com.solnero.sensors.bean.HdPaidPlatform
import com.solnero.sensors.bean.HdPayment
import com.solnero.sensors.bean.HdPaymentResult
import com.solnero.sensors.bean.HdTaskResult
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.dordavia.solnero.mycallback.PayLoginResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * 微信支付的 Activity
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler{
    private val RETURN_MSG_TYPE_LOGIN = 1
    private val RETURN_MSG_TYPE_SHARE = 2
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
    override fun when_status_translation() {}
    override fun whenNoInternet() {}
    override fun whenhaveInternet() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dispatches the intent to onReq or onResp; with `?.`, a null mWxApi skips the dispatch,
        // so onResp never runs.
        PayManager.mWxApi?.handleIntent(intent, this)
    }


    public override fun onReq(baseReq:BaseReq) {

    }

    /**
     * errCode 0, -2 and -4 are the SDK's success, user-cancel and denied codes, and type 5 is its
     * pay command. Whatever the code, the activity finishes at the end.
     */
    public override fun onResp(baseResp: BaseResp) {
        when (baseResp.errCode) {
            // With errCode 0 and any other type, nothing happens except the final finish.
            0 -> if (baseResp.type == 5) {
                    //支付
                    toast(R.string.string_openvip_success)
                    finishSpecialActivity() //支付成功关闭会员页面
                    // Starts the order-state polling chain; the result arrives in
                    // PayorderstateListener.onNext.
                    PayManager.getPayorderstate(false, PayorderstateListener())
                    // Only tracking runs inside this try, so an exception while building or
                    // sending events is dropped without affecting the toast, the activity
                    // finishing or the polling.
                    try {
                            val payment = HdPayment()
                            payment.setHd_order_id(PayManager.wechatPayhOrder?.orderno)
                            payment.setHd_currency(HdCurrency.CNY)

                            // The original and paid amounts are both set to PayManager.orderprice.
                            payment.setHd_original_amount(PayManager.orderprice)
                            payment.setHd_paid_amount(PayManager.orderprice)
                            payment.setHd_paid_platform(HdPaidPlatform.WeChatPay)
                            payment.setHd_result(HdPaymentResult.Success)
                            SensorsTrackerFactory.getSensorsTracker().trackPayment(payment, HdContextProperties())
                            // Task events are sent only when the AEManager.isFromVipActivity flag
                            // is false.
                            if (!AEManager.isFromVipActivity){
                                // The inner if/else is complete, so the following else-if belongs
                                // to this packageid check. Package 9999 picks the first pair of
                                // task names, and any other package picks the second pair. In each
                                // pair, CuttentAeIsVipTemplate chooses the variant.
                                if (PayManager.packageid == 9999)
                                    if (AEManager.CuttentAeIsVipTemplate){
                                        SensorsTrackerFactory.getSensorsTracker().trackTask("钻石_充值_vip模板", -1f, HdTaskResult.Success, HdContextProperties())
                                    }else{
                                        SensorsTrackerFactory.getSensorsTracker().trackTask("钻石_充值_免费模板", -1f, HdTaskResult.Success, HdContextProperties())
                                    }
                                else if (AEManager.CuttentAeIsVipTemplate) {
                                    SensorsTrackerFactory.getSensorsTracker().trackTask("升级会员_vip模板", -1f, HdTaskResult.Success, HdContextProperties())
                                } else {
                                    SensorsTrackerFactory.getSensorsTracker().trackTask("升级会员_免费模板", -1f, HdTaskResult.Success, HdContextProperties())
                                }
                            }
                    } catch (e: Exception) {
                    }
                }

                -2 -> {
                    //用户取消
                    if (baseResp.type == 5) {
                        toast(R.string.string_openvip_fail)
                        finish()
                    }
                    // The failed payment is tracked for every cancel response, even when the type
                    // is not 5.
                    val payment = HdPayment()
                    payment.setHd_order_id(PayManager.wechatPayhOrder?.orderno)
                    payment.setHd_currency(HdCurrency.CNY)

                    payment.setHd_original_amount(PayManager.orderprice)
                    payment.setHd_paid_amount(PayManager.orderprice)
                    payment.setHd_paid_platform(HdPaidPlatform.WeChatPay)
                    payment.setHd_result(HdPaymentResult.Fail)
                    SensorsTrackerFactory.getSensorsTracker().trackPayment(payment, HdContextProperties())

                }

                -4 -> {
                    //拒绝
                    val payment = HdPayment()
                    // On -4, the failure is tracked and the activity finishes whatever the type,
                    // with no toast.
                    payment.setHd_order_id(PayManager.wechatPayhOrder?.orderno)
                    payment.setHd_currency(HdCurrency.CNY)

                    payment.setHd_original_amount(PayManager.orderprice)
                    payment.setHd_paid_amount(PayManager.orderprice)
                    payment.setHd_paid_platform(HdPaidPlatform.WeChatPay)
                    payment.setHd_result(HdPaymentResult.Fail)
                    SensorsTrackerFactory.getSensorsTracker().trackPayment(payment, HdContextProperties())

                    finish()
                }
        }
        // Runs after every branch, so unknown codes also close the activity.
        this@WXPayEntryActivity.finish()
    }
    /**
     * 支付成功后结束会员页面
     */
    fun finishSpecialActivity(){
        // Finds every VipActivity instance in the stack and finishes each one. With none, the loop
        // does nothing.
        val vipActivity = ActivityManager.findActivityInStack(VipActivity::class.java)
        for (activity in vipActivity) {
            (activity as VipActivity).finish()
        }
    }

    //查询订单支付状态的次数
    internal var count = 1

    /**
     * Each 20000 reply schedules another query with a new listener. On code 10000, the chain moves
     * on to fetching VIP data.
     */
    inner class PayorderstateListener : Observer<BaseData> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(baseData: BaseData) {
            if (baseData.code == 10000) {
                LoginManager.getVipData(VipDataListener())
            } else if (baseData.code == 20000) {
                // count starts at 1 and goes up once per retry, so values 1 and 2 retry and 3
                // stops. That allows at most three queries in total.
                if (count >= 3) {
                    return
                }
                // Waits on a plain background thread, so the 3-second delay does not block the UI
                // thread.
                val thread = Thread(Runnable {
                    try {
                        Thread.sleep(3000)
                        // Incremented before the next query is sent, so that query's onNext sees
                        // the new value.
                        count++
                        PayManager.getPayorderstate(false, PayorderstateListener())
                    } catch (e: Exception) {

                    }
                })
                thread.start()
            }
        }

        override fun onError(e: Throwable) {
            // An error only logs and schedules no retry, so polling stops here.
            Log.e("yang", "")
        }

        override fun onComplete() {}
    }

    inner class VipDataListener : Observer<LoginData> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(loginData: LoginData) {
            // On code 10000, the fetched data becomes LoginManager.loginData, and login, phone
            // number and token are saved.
            if (loginData.code == 10000) {
                LoginManager.loginData = loginData
                SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                // Only the first vip entry is stored: its auth_type and auth_value are saved as
                // strings. An empty list stores "0" for both.
                if (loginData.userinfo.vip!!.size > 0) {
                    SharedPreferencesUtil.getInstance()
                        .setString(Constant.isAuth, "" + loginData.userinfo.vip?.get(0)!!.auth_type)
                    SharedPreferencesUtil.getInstance()
                        .setString(Constant.authValue, "" + loginData.userinfo.vip?.get(0)!!.auth_value)
                } else {
                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                    SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                }
                if (loginData.userinfo.vip_valid == 1) {
                    // Posts on the default EventBus only when vip_valid is 1, so listeners learn
                    // that VIP is active.
                    EventBus.getDefault().post(PayLoginResult.VipPaySucess)
                }
            } else {
                // Any other code shows the server message and clears the stored login fields,
                // marking the user as logged out.
                toast(loginData.message)
                SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, false)
                SharedPreferencesUtil.getInstance().setString(Constant.loginType, "")
                SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
                SharedPreferencesUtil.getInstance().setString(Constant.token, "")
                SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, "")
            }
        }

        override fun onError(e: Throwable) {
            // Errors are only logged, and the stored preferences stay unchanged.
            Log.e("", "")
        }

        override fun onComplete() {}
    }
}
