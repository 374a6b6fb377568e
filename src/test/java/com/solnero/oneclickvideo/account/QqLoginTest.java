/*
 * Robolectric tests of QQ login. tapQq sets the answer and profile the Tencent SDK classes return,
 * opens LoginActivity and taps the QQ icon. That chain then sends openid and nickname to
 * loginappqq. The tests check which nickname and avatar the session keeps, what happens when the
 * backend refuses, and that a cancelled profile request hides the loading dialog.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;
import com.solnero.oneclickvideo.activity.personcenter.QqLoginListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QQ login — QQ's answer, its profile, then the backend login. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest extends AccountTestSupport {
    private LoginActivity tapQq() throws Exception {
        // The JSON fields mirror a QQ login answer; the openid set here is what the backend
        // request must carry.
        Tencent.setLoginAnswer(new JSONObject().put("openid", "OPENID1").put("access_token", "at1").put("expires_in", "7776000"));
        // This profile's nickname and image URL are what the stored session is expected to keep.
        UserInfo.setProfile("QQ Nick", "http://x/qq.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        allowClick();
        login.findViewById(R.id.qq_imageview).performClick();
        return login;
    }

    @Test
    public void qqsAnswerAndProfileLogInAtTheBackendAndTheSessionKeepsTheQqProfile() throws Exception {
        // The backend replies with "server nick", yet the session is expected to hold "QQ Nick",
        // so the QQ profile wins over the server's nickname.
        json("/api/v4/loginappqq", loginData(10000, "ok", false, 100, "server nick"));
        LoginActivity login = tapQq();
        waitFor(login::isFinishing);
        assertTrue(requestedWith("/api/v4/loginappqq", "openid", "OPENID1"));
        assertTrue(requestedWith("/api/v4/loginappqq", "nickname", "QQ Nick"));
        assertTrue(loggedIn());
        assertEquals("QQ Nick", LoginManager.loginData.getUserinfo().getNickname());
        assertEquals("QQ Nick", prefs().getString(keys.getNicename()));
        assertEquals("http://x/qq.png", prefs().getString(keys.getHeadimgurl()));
        assertEquals("qq", prefs().getString(keys.getLoginType()));
    }

    @Test
    public void aRefusedQqLoginIsReportedAndNothingIsStored() throws Exception {
        json("/api/v4/loginappqq", "{\"code\":18004,\"message\":\"login credential missing\"}");
        LoginActivity login = tapQq();
        waitFor(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loggedIn());
        // The login screen stays open after a refused login so the user can retry.
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancellingTheQqProfileRequestHidesTheLoadingDialog() {
        // The listener is built directly with an already open person center as its activity, with
        // no login screen involved.
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        pc.showLoadingDialog("努力加载中……");
        // After onCancel the latest dialog, the loading dialog shown just before, must be hidden
        // and no session stored.
        new QqLoginListener(pc, "OPENID1").onCancel();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loggedIn());
    }
}
