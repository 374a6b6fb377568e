/*
 * Continues the percent display from 50% toward 99%. Each tick disables the TextView and shows 50
 * plus elapsed time scaled to 49, switching to a fixed 99% once the remaining time drops below
 * lest. onFinish also shows 99%, so the display stops there rather than at 100%. onDestroy cancels
 * ticking and releases the view.
 */
package com.dordavia.solnero.widget

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

/**
 * Shows progress from 50% up to 99%.
 */
class MyCountUp2 : CountDownTimer {
    private var text: TextView? = null
    private var allTime: Long = 1
    private var lest: Long = 0


    constructor(millisInFuture: Long, countDownInterval: Long, tv: TextView) : super(
        millisInFuture,
        countDownInterval
    ) {
        text = tv
        allTime = millisInFuture
        // The cutoff is 2% of the duration, e.g. 200 ms for 10000 ms; the two-argument constructor
        // leaves it at 0.
        lest = (allTime * 0.02f).toLong()
    }

    constructor(millisInFuture: Long, tv: TextView) : super(millisInFuture, 1000) {
        text = tv
        allTime = millisInFuture

    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        text!!.isEnabled = false
        Log.e("yang", millisUntilFinished.toString())
        if (millisUntilFinished < lest) {
            text!!.text = "99%"

            Log.e("yang", "millisUntilFinished<lest $millisUntilFinished")
            Log.e("yang", "lest $lest")
        } else {
            // With allTime 10000 and 5000 left, 49*5000/10000 = 24.5, truncated to 24 and shown as
            // "74%".
            val progrss: Float = 49 * (allTime * 1.0f - millisUntilFinished) / allTime
            text!!.text = (progrss.toInt()+50).toString() + "%"
            Log.e("yang", "progrss.toInt() " + progrss.toInt())

            Log.e("yang", "millisUntilFinished>=lest $millisUntilFinished")
            Log.e("yang", "lest $lest")
        }


    }


    override fun onFinish() {
        text!!.text = "99%"
        Log.e("yang", "onFinish ")

    }

    fun onDestroy() {
        cancel()
        text = null
        Log.e("yang", "onDestroy ")

    }
}
