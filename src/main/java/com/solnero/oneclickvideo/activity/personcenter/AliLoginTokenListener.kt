/*
 * Receives token results from the gateway auth SDK and posts each to the activity's UI thread as a
 * success or failure runnable built around this listener.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.util.Log

import com.mobile.auth.gatewayauth.TokenResultListener

class AliLoginTokenListener(val activity: PersonCenterActivity) : TokenResultListener {
    override fun onTokenSuccess(ret: String) {
        // runOnUiThread runs the runnable on the main thread, so both runnables can touch the
        // activity's views whichever thread calls back.
        activity.runOnUiThread(TokenSuccessRunnable(this, ret))
    }

    override fun onTokenFailed(ret: String) {
        Log.e("xxxxxx", "onTokenFailed:" + ret)
        activity.runOnUiThread(TokenFailedRunnable(this, ret))
    }
}
