package com.solnero.oneclickvideo.activity.webactivity

import android.app.Activity
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.solnero.baselibrary.model.pay.PayhOrder

/**
 * Runs the blocking Alipay payV2 call, so it must run off the main thread; the result reaches
 * mHandler as what = 1.
 */
class AlipayPayDataListennerOnNext(
    private val listenner: VipActivity.AlipayPayDataListenner,
    private val payhOrder: PayhOrder
) : Runnable {
    override fun run() {
        val alipay = PayTask(listenner.vipActivity as Activity)
        val result = alipay.payV2(payhOrder.paygateway, true)
        val msg = Message()
        msg.what = 1
        msg.obj = result
        listenner.vipActivity.mHandler.sendMessage(msg)

    }

}
