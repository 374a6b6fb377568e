/*
 * Sends a WeChat pay request built from a server-issued order. It first creates the shared WeChat
 * API in PayManager if none exists. It then copies the seven payappurl fields into a PayReq,
 * converting the timestamp to text.
 */
package com.solnero.oneclickvideo.activity.webactivity

import com.solnero.baselibrary.manager.PayManager
import com.solnero.baselibrary.model.pay.WechatPayhOrder
import com.tencent.mm.opensdk.modelpay.PayReq

class VipWeiXinPayRunnable(private val wechatPayhOrder: WechatPayhOrder) : Runnable {
    override fun run() {
        if (PayManager.mWxApi == null) {
            PayManager.initWxApi()
        }
        val req = PayReq()
        req.appId = wechatPayhOrder.payappurl.appid
        req.partnerId = wechatPayhOrder.payappurl.partnerid
        req.prepayId = wechatPayhOrder.payappurl.prepayid
        req.packageValue = wechatPayhOrder.payappurl.`package`
        req.nonceStr = wechatPayhOrder.payappurl.noncestr
        req.timeStamp = wechatPayhOrder.payappurl.timestamp.toString()
        req.sign = wechatPayhOrder.payappurl.sign
        val mWxApi = PayManager.mWxApi
        // If initialization left no API, the request is not sent.
        if (mWxApi != null) {
            mWxApi.sendReq(req)
        }
    }
}
