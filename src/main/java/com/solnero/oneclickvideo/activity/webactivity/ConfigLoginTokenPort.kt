/*
 * Gives the auth SDK a custom-view click handler whose onClick does nothing.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.content.Context

import com.mobile.auth.gatewayauth.CustomInterface

object ConfigLoginTokenPort : CustomInterface {
    override fun onClick(context: Context?) {
    }

}
