/*
 * Turns messages posted by the VIP web page and by the Alipay SDK into actions on the owning
 * VipActivity. Page messages carry a JSON string under the bundle key "data". A pay request stores
 * the package and price on both the activity and PayManager, then opens the pay-method dialog.
 * When the Alipay result arrives later, the amount and order number are read back from PayManager.
 * Every Alipay result hands the activity's isAliPay flag and payorderstateListener to PayManager
 * so that it can query the order state.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.solnero.baselibrary.alipay.AuthResult
import com.solnero.baselibrary.alipay.PayResult
import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.baselibrary.webacitivty.BuyInJavaScript
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdCurrency
import com.solnero.sensors.bean.HdPaidPlatform
import com.solnero.sensors.bean.HdPayment
import com.solnero.sensors.bean.HdPaymentResult
import com.solnero.sensors.bean.HdTaskResult

import org.json.JSONObject

/**
 * Runs on the Looper of the thread that creates it. Dispatch is by msg.what, one of
 * BuyInJavaScript.EnBuyMsg: MSG_FINISH_ACTIVITY closes the activity, MSG_REQUEST_LOGIN starts
 * login, MSG_REQUEST_PAY selects a package, MSG_REQUEST_statistics records a cashier view, and
 * the two SDK flags carry Alipay pay and auth results.
 */
class VipActivityHandler(private val activity: VipActivity) : Handler()  {
    override fun handleMessage(msg: Message) {
        Log.e("yang", "handleMessage $msg")
        if (activity == null) {
            Log.e("yang", "handleMessage  activity==null")
            return
        }
        // An interrupted thread skips all handling, including the super call at the end.
        if (Thread.currentThread().isInterrupted) {
            return
        }
        // While ProjectUtil.isNotFastClick() returns false, a page message is dropped. Only the
        // super call at the end still runs. The Alipay pay and auth results are never dropped.
        if (msg.what == activity.SDK_PAY_FLAG || msg.what == activity.SDK_AUTH_FLAG || ProjectUtil.isNotFastClick()) {
            if (msg.what == BuyInJavaScript.EnBuyMsg.MSG_FINISH_ACTIVITY) {
                activity.finish()
            }else if (msg.what == BuyInJavaScript.EnBuyMsg.MSG_REQUEST_LOGIN) {
                // Prefer one-click phone login when the environment supports it
                if (activity.mAlicomAuthHelper != null) {
                    // The one-click path runs only when the helper exists and its environment
                    // check passes. It then returns early, so the LoginActivity fallback below is
                    // not also started.
                    if (activity.mAlicomAuthHelper!!.checkEnvAvailable()) {
                        activity.configLoginTokenPort()
                        activity.showDialog()
                        if (activity.mAlicomAuthHelper != null) {
                            activity.mAlicomAuthHelper!!.getLoginToken(activity, 5000)
                        }
                        super.handleMessage(msg)
                        return
                    }
                }
                // This is reached when there is no helper or when the environment check fails.
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            } else if (msg.what == BuyInJavaScript.EnBuyMsg.MSG_REQUEST_PAY) {
                // The "data" string must be present and be valid JSON with an integer packageId.
                // Otherwise a NullPointerException (from the !!) or a JSONException is thrown
                // here, on the handler's thread.
                val data = msg.data.getString("data")
                val jsonObject = JSONObject(data!!)
                activity.packageid = jsonObject.getInt("packageId")
                // diamondNum is reset first so that a VIP package leaves it at 0. For example,
                // {"packageId":9999,"diamondPrice":600,"diamondNum":60} gives orderprice 600 and
                // diamondNum 60, while {"packageId":3,"vipPrice":30} gives orderprice 30 and
                // diamondNum 0.
                activity.diamondNum = 0
                // Package 9999 is a diamond purchase, priced by diamonds instead of VIP price
                if (activity.packageid == 9999) {
                    activity.orderprice = jsonObject.getInt("diamondPrice")
                    activity.diamondNum = jsonObject.getInt("diamondNum")
                } else {
                    activity.orderprice = jsonObject.getInt("vipPrice")
                }
                // PayManager gets a Float copy of the price. The Alipay branch below reads these
                // PayManager fields, not the activity's, when it reports the payment.
                PayManager.orderprice = activity.orderprice.toFloat()
                PayManager.packageid = activity.packageid
                activity.showPayMethodDialog()
            } else if (msg.what == activity.SDK_PAY_FLAG) {
                // msg.obj must be a String map; any other type throws ClassCastException.
                val payResult = PayResult(msg.obj as Map<String, String>)
                payResult.result
                val resultStatus = payResult.resultStatus
                // Only status "9000" takes the success path. Every other status, including null,
                // is reported as a failure, and the activity closes after the toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, R.string.string_openvip_success, Toast.LENGTH_SHORT)
                        .show()
                    // Both branches query the order state with the current isAliPay flag and the
                    // activity's listener.
                    PayManager.getPayorderstate(activity.isAliPay, activity.payorderstateListener)
                    val hdPayment = HdPayment()
                    // The order number is null if PayManager.payhOrder is unset. The original and
                    // paid amounts are both the price stored by the last pay request.
                    hdPayment.hd_order_id = PayManager.payhOrder?.orderno
                    hdPayment.hd_currency = HdCurrency.CNY
                    hdPayment.hd_original_amount = PayManager.orderprice
                    hdPayment.hd_paid_amount = PayManager.orderprice
                    hdPayment.hd_paid_platform = HdPaidPlatform.Alipay
                    hdPayment.hd_result = HdPaymentResult.Success
                    SensorsTrackerFactory.getSensorsTracker().trackPayment(hdPayment, activity.hdContextProperties)
                } else {
                    PayManager.getPayorderstate(activity.isAliPay, activity.payorderstateListener)
                    val hdPayment = HdPayment()
                    hdPayment.hd_order_id = PayManager.payhOrder?.orderno
                    hdPayment.hd_currency = HdCurrency.CNY
                    hdPayment.hd_original_amount = PayManager.orderprice
                    hdPayment.hd_paid_amount = PayManager.orderprice
                    hdPayment.hd_paid_platform = HdPaidPlatform.Alipay
                    hdPayment.hd_result = HdPaymentResult.Fail
                    SensorsTrackerFactory.getSensorsTracker().trackPayment(hdPayment, activity.hdContextProperties)
                    Toast.makeText(activity, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
            } else if (msg.what == activity.SDK_AUTH_FLAG) {
                val authResult = AuthResult(msg.obj as Map<String, String>, true)
                val resultStatus = authResult.resultStatus
                // Success needs both status "9000" and result code "200". If either differs, the
                // failure toast is shown. Both toasts append the auth code.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                        authResult.resultCode,
                        "200"
                    )
                ) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.login_success) + "\n" + String.format(
                            "authCode:%s",
                            authResult.authCode
                        ), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.login_fail) + String.format(
                            "authCode:%s",
                            authResult.authCode
                        ), Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (msg.what == BuyInJavaScript.EnBuyMsg.MSG_REQUEST_statistics) {
                val params_str = msg.data.getString("data")
                val jsonObject = JSONObject(params_str!!)
                val screenType = jsonObject.getString("screenType")
                val payType = jsonObject.getString("payType")
                // Three exact screenType and payType pairs each pick their own event. Any other
                // pair, such as "full" with "diamond" or an unknown value, falls through to the
                // last event. A missing key throws JSONException.
                if (TextUtils.equals(screenType, "half") && TextUtils.equals(
                        payType,
                        "diamond"
                    )
                ) {
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "浏览_收银台弹窗充值钻石", -1f, HdTaskResult.Success, HdContextProperties()
                    )
                } else if (TextUtils.equals(screenType, "half") && TextUtils.equals(
                        payType,
                        "vip"
                    )
                ) {
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "浏览_收银台弹窗充值会员", -1f, HdTaskResult.Success, HdContextProperties()
                    )
                } else if (TextUtils.equals(screenType, "full") && TextUtils.equals(
                        payType,
                        "vip"
                    )
                ) {
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "浏览_收银台页面充值会员", -1f, HdTaskResult.Success, HdContextProperties()
                    )
                } else {
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "浏览_收银台页面充值钻石", -1f, HdTaskResult.Success, HdContextProperties()
                    )
                }
            }
        }
        // This is reached for every message that passed the null and interrupt checks and did not
        // return early from the one-click login path.
        super.handleMessage(msg)
    }
}
