/*
 * Takes token results from the auth SDK and posts each one to vipActivity's UI thread as a
 * runnable, logging failures before they are posted.
 */
package com.solnero.oneclickvideo.activity.webactivity

import android.util.Log

import com.mobile.auth.gatewayauth.TokenResultListener

class InitAliLoginListener(val vipActivity: VipActivity) : TokenResultListener {
    override fun onTokenSuccess(ret: String) {
        vipActivity.runOnUiThread(InitAliLoginTokenSuccessRunnable(this, ret))
    }

    override fun onTokenFailed(ret: String) {
        Log.e("xxxxxx", "onTokenFailed:$ret")
        vipActivity.runOnUiThread(InitAliLoginTokenFailedRunnable(this, ret))
    }

}
