/*
 * Subscribes to statistics results without using them: each of the four RxJava callbacks only
 * writes an empty error-level log entry under the "yang" tag.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.util.Log

import com.solnero.baselibrary.model.webbean.StatisticsData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StatisticsObserver: Observer<StatisticsData> {
    override fun onComplete() {
        Log.e("yang", "")

    }

    override fun onSubscribe(d: Disposable) {
        Log.e("yang", "")
    }

    override fun onNext(statisticsData: StatisticsData) {

        Log.e("yang", "")

    }

    override fun onError(e: Throwable) {

        Log.e("yang", "")


    }
}
