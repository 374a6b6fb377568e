/*
 * Handles a failed token result on the UI thread by clearing both loading indicators, opening
 * LoginActivity only for code 700001, and then closing the SDK login page.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.content.Intent
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity
import com.mobile.auth.gatewayauth.model.TokenRet

class InitAliLoginTokenFailedRunnable(
    private val listener: InitAliLoginListener,
    private val ret: String
) : Runnable {
    override fun run() {
        // Any exception, such as a ret that cannot be parsed, is swallowed here, so the
        // LoginActivity jump and the quitLoginPage call are skipped.
        try {
            listener.vipActivity.hideLoadingDialog()
            listener.vipActivity.mAlicomAuthHelper?.hideLoginLoading()
            val tokenRet = JSON.parseObject<TokenRet>(ret, TokenRet::class.java)
            if (TextUtils.equals("700001", tokenRet.code)) {
                val intent = Intent(listener.vipActivity, LoginActivity::class.java)
                listener.vipActivity.startActivity(intent)
            }
            listener.vipActivity.mAlicomAuthHelper?.quitLoginPage()
        } catch (e: Exception) {
        }

    }

}
