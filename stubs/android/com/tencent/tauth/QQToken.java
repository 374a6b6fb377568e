// Stand-in for the QQ Connect SDK's session token (SDK not served): what Tencent holds after login.
package com.tencent.tauth;

public class QQToken {
    public final String appId;
    public final String openId;
    public final String accessToken;
    public final String expiresIn;

    QQToken(String appId, String openId, String accessToken, String expiresIn) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
