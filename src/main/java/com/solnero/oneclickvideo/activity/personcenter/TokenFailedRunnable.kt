/*
 * Runs on the UI thread after a failed token request: it hides both loading indicators, parses the
 * SDK's JSON result, may open LoginActivity, and then closes the auth page.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.content.Intent
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.mobile.auth.gatewayauth.model.TokenRet

class TokenFailedRunnable(private var listener: AliLoginTokenListener,private var tokenJson:String ) : Runnable {
    override fun run() {
        try {
            // Indicators are hidden before parsing, so they disappear even if parsing throws; in
            // that case the catch also skips quitLoginPage.
            listener.activity.hideLoadingDialog()
            listener.activity.mAlicomAuthHelper?.hideLoginLoading()
            val tokenRet: TokenRet =
                JSON.parseObject(tokenJson, TokenRet::class.java)
            if (TextUtils.equals("700001", tokenRet.code)) { //返回码 700001 时打开普通登录页
                val intent = Intent(listener.activity,LoginActivity::class.java)
                listener.activity.startActivity(intent)
            }
            listener.activity.mAlicomAuthHelper?.quitLoginPage()
        } catch (e: Exception) {
        }

    }

}
