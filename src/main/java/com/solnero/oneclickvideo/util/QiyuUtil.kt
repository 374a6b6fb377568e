package com.solnero.oneclickvideo.util

import android.content.Context
import com.solnero.servicechat.ServiceChat

/**
 * Customer-service chat: set up once from the application, opened from the web pages' JS bridge.
 */
object QiyuUtil {
    fun initQiyu(context: Context) {
        ServiceChat.init(context)
    }

    fun openServiceWindow(context: Context) {
        if (!ServiceChat.isInitialized()) ServiceChat.init(context)
        ServiceChat.open(context)
    }
}
