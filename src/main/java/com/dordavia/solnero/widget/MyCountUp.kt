/*
 * Drives the first half of a two-stage percent display. Each tick disables the TextView and shows
 * elapsed time scaled to 0–50%. When the countdown ends, it starts the chained MyCountUp2, which
 * carries on from 50%. onDestroy cancels ticking and releases the view.
 */
package com.dordavia.solnero.widget

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

/**
 * Shows progress from 0% to 50%, then starts [MyCountUp2] for the rest.
 */
class MyCountUp : CountDownTimer {
    private var text: TextView? = null
    private var myCountUp2: MyCountUp2? = null
    private var allTime: Long = 1
    private var lest: Long = 0


    constructor(
        millisInFuture: Long,
        countDownInterval: Long,
        tv: TextView,
        next: MyCountUp2
    ) : super(millisInFuture, countDownInterval) {
        text = tv
        allTime = millisInFuture
        // This is always 0, so every tick with time left passes the check in onTick.
        lest = (allTime * 0).toFloat().toLong()
        myCountUp2 = next
    }

    constructor(millisInFuture: Long, tv: TextView) : super(millisInFuture, 1000) {
        text = tv
        allTime = millisInFuture
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        text!!.isEnabled = false
        Log.e("yang", millisUntilFinished.toString())
        if (millisUntilFinished > lest) {
            // Elapsed fraction times 50: with allTime 10000 and 6000 left, 50*4000/10000 = 20,
            // shown as "20%".
            val progrss: Float = 50 * (allTime * 1.0f - millisUntilFinished) / allTime
            text!!.text = progrss.toInt().toString() + "%"
            Log.e("yang", "progrss.toInt() " + progrss.toInt())

            Log.e("yang", "millisUntilFinished>=lest $millisUntilFinished")
            Log.e("yang", "lest $lest")
        }
    }


    override fun onFinish() {
        // This is null when built with the two-argument constructor, so then nothing follows.
        myCountUp2?.start()

    }

    fun onDestroy() {
        cancel()
        text = null
        Log.e("yang", "onDestroy ")

    }
}
