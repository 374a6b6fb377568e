/*
 * Application entry that runs once per process. It records itself as the shared instance, installs
 * MultiDex, runs QiyuUtil setup, stores the display size, asks MiitHelper for device ids, and
 * reports how long that startup took. Device ids arrive later through appIdsUpdater, which
 * forwards them to the sensors tracker.
 */
package com.solnero.oneclickvideo

import android.content.Context
import android.support.multidex.MultiDex
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.solnero.baselibrary.BaseApplication
import com.solnero.baselibrary.util.MiitHelper
import com.solnero.oneclickvideo.util.QiyuUtil
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdTaskResult

class AppApplication : BaseApplication() {
    /**
     * Filled in onCreate from the window's display metrics; SplashActivity later overwrites both
     * values.
     */
    var screenHeight: Int = 0
    var screenWidth: Int = 0
    override fun onCreate() {
        super.onCreate()
        val startMillis = System.currentTimeMillis()
        instance = this
        MultiDex.install(this)
        QiyuUtil.initQiyu(this)
        initScreenWidth()
        MiitHelper(appIdsUpdater).getDeviceIds(this)
        // Long milliseconds divided by a Float gives fractional seconds, so 1500 ms becomes 1.5.
        val launchSeconds = (System.currentTimeMillis()-startMillis)/1000.toFloat()
        try {
            SensorsTrackerFactory.getSensorsTracker().trackTask(
                "","应用程序启动时间", launchSeconds, HdTaskResult.Success,HdContextProperties()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initScreenWidth() {
        val dm = DisplayMetrics()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels
        screenWidth = dm.widthPixels
    }

    /**
     * Initialized when the object is constructed, before onCreate runs, so it is ready when passed
     * to MiitHelper.
     */
    private val appIdsUpdater = MiitHelper.AppIdsUpdater { ids: String? ->
            Log.e("++++++ids: ", ids)
            try {
                SensorsTrackerFactory.getSensorsTracker().trackOAID(ids)
            } catch (e1: java.lang.Exception) {
                e1.printStackTrace()
            }
    }

    companion object {
        /**
         * Null until onCreate assigns it.
         */
        private var instance: AppApplication? = null
        fun instance(): AppApplication? {
            return instance
        }
    }
}
