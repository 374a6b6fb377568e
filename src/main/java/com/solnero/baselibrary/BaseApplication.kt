/*
 * Publishes the running Application in a static field at onCreate; instance() returns null before
 * then.
 */
package com.solnero.baselibrary

import android.app.Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        var instance: BaseApplication? = null

        fun instance(): BaseApplication? {
            return instance
        }
    }
}
