/*
 * Handles the auth SDK's UI-control click callback by logging the control code and the JSON
 * payload, and logs an empty string when the payload is null.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.mobile.auth.gatewayauth.AuthUIControlClickListener

object InitAliLoginClickListener : AuthUIControlClickListener {
    override fun onClick(s: String?, context: Context?, jsonObj: JSONObject?) {
        Log.e(
            "authSDK", "OnUIControlClick:code=" + s + ", jsonObj=" + (if (jsonObj == null) "" else (
                    jsonObj
                        .toJSONString()))
        )
    }

}
