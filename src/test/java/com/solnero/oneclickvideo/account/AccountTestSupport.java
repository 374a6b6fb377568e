package com.solnero.oneclickvideo.account;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.AppTestSupport;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.junit.Before;

/** The account screens' shared start: no one-key token, no QQ answer, no WeChat API yet, and the login replies. */
public abstract class AccountTestSupport extends AppTestSupport {
    @Before
    public void resetSignIns() {
        PhoneNumberAuthHelper.setStandInToken(null);
        Tencent.setLoginAnswer(null);
        UserInfo.setProfile(null, null);
        LoginManager.INSTANCE.setMWxApi(null);
        json("/api/v4/material/user-favourite", list());
    }

    protected boolean loggedIn() {
        return prefs().getBoolean(keys.isLogin()) && LoginManager.loginData != null;
    }
}
