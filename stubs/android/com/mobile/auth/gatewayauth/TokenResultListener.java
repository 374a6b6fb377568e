// Stand-in for the carrier one-key login SDK's result callback (SDK not served); ret is TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
