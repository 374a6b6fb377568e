/*
 * Polls payment-order status again after a three-second sleep on the running thread, increasing
 * vipActivity.count and passing the activity's payorderstateListener to
 * PayManager.getPayorderstate.
 */
package com.solnero.oneclickvideo.activity.webactivity

import com.solnero.baselibrary.manager.PayManager

class PayorderstateListenerOnNext(private val listener: VipActivity.PayorderstateListener) :
    Runnable {
    override fun run() {
        try {
            Thread.sleep(3000)
            listener.vipActivity.count++
            PayManager.getPayorderstate(
                listener.vipActivity.isAliPay,
                listener.vipActivity.payorderstateListener
            )
        } catch (e: Exception) {
        }

    }

}
