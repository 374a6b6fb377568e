package com.solnero.baselibrary

import android.app.Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instace = this
    }

    companion object {
        var instace: BaseApplication? = null

        fun instance(): BaseApplication? {
            return instace
        }
    }
}
