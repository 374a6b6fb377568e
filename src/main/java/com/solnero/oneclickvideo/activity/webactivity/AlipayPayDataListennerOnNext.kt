package com.solnero.oneclickvideo.activity.webactivity

import android.os.Message
import com.alipay.sdk.app.PayTask
import com.solnero.baselibrary.model.pay.PayhOrder

/**
 * Runs the blocking Alipay payV2 call, so it must run off the main thread; the result reaches
 * mHandler as what = SDK_PAY_FLAG.
 */
class AlipayPayDataListennerOnNext(
    private val listenner: VipActivity.AlipayPayDataListenner,
    private val payhOrder: PayhOrder
) : Runnable {
    override fun run() {
        val alipay = PayTask(listenner.vipActivity)
        val result = alipay.payV2(payhOrder.paygateway, true)
        val msg = Message()
        msg.what = listenner.vipActivity.SDK_PAY_FLAG
        msg.obj = result
        listenner.vipActivity.mHandler.sendMessage(msg)

    }

}
