/*
 * Implements the auth SDK's CustomInterface with a click handler that does nothing.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.content.Context

import com.mobile.auth.gatewayauth.CustomInterface

object ConfigLoginTokenPortListener :
    CustomInterface {
    override fun onClick(context: Context) {
    }

}
