/*
 * Logs each click reported by the auth SDK's login UI, with the control code and the JSON payload,
 * or an empty string when there is no payload.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.mobile.auth.gatewayauth.AuthUIControlClickListener

object AuthUiClickListener : AuthUIControlClickListener {
    override fun onClick(s: String?, context: Context?, jsonObj: JSONObject?) {
        Log.e(
            "authSDK", "OnUIControlClick:code=" + s + ", jsonObj=" + if (jsonObj == null) "" else jsonObj.toJSONString()
        )
    }
}
