/*
 * Robolectric tests of WeChat login through the WeChat OpenSDK and the WXEntryActivity callback.
 * tapWeChat registers the getappid reply and taps the WeChat icon; installWeChat makes the device
 * report a WeChat package. answer builds the intent WeChat would send back and opens
 * WXEntryActivity with it. Tests that skip the login screen call initWxApi before answer, so the
 * SDK and an app id are set up.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;
import com.solnero.oneclickvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** WeChat login through the WeChat OpenSDK and the callback activity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends AccountTestSupport {
    /**
     * WeChat's package name, used both for the installed package and as the sender of answers.
     */
    private static final String WX = "com.tencent.mm";

    private LoginActivity tapWeChat() {
        // The app id "wx0123" returned here must later appear in the content of the request sent
        // to WeChat.
        json("/api/v4/getappid", "{\"code\":10000,\"appid\":\"wx0123\",\"message\":\"ok\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        allowClick();
        login.findViewById(R.id.wechat_imageview).performClick();
        return login;
    }

    /** WeChat as a device has it: the package signed with the certificate the SDK checks for. */
    private void installWeChat() throws Exception {
        // The expected signature is read by reflection from the SDK's own private field, so the
        // fake package is signed with exactly what the SDK compares. Without it, WeChat counts as
        // not installed, as the test without installWeChat shows.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    /** The intent WeChat sends back to <app>.wxapi.WXEntryActivity with its answer. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, so the callback reads errCode, code and
        // state from the extras.
        resp.toBundle(bundle);
        // Uses the app id LoginManager holds at the time; tests without the login flow set it up
        // through initWxApi first.
        String content = "weixin://sendresp?appid=" + LoginManager.INSTANCE.getAppid();
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WX));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static SendAuth.Resp resp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Matches the state the login request sends, as asserted in the first test.
        resp.state = "diandi_wx_login";
        return resp;
    }

    @Test
    public void theAuthRequestGoesToWeChatAndTheCodeItAnswersLogsInAndClosesTheLoginScreen() throws Exception {
        installWeChat();
        json("/api/v4/loginappwechat", loginData(10000, "ok", false, 100, "WeChat user"));
        LoginActivity login = tapWeChat();
        // The auth request is sent after the app id reply arrives, so the test waits for a started
        // activity before reading it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WX, sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("diandi_wx_login", sent.getStringExtra("_wxapi_sendauth_req_state"));
        assertTrue(sent.getStringExtra("_mmessage_content").contains("wx0123"));

        // An OK answer carrying a code is what leads to the backend call with wechatcode.
        WXEntryActivity entry = answer(resp(BaseResp.ErrCode.ERR_OK, "wxcode1"));
        waitFor(entry::isFinishing);
        assertTrue(requestedWith("/api/v4/loginappwechat", "wechatcode", "wxcode1"));
        assertTrue(loggedIn());
        assertEquals("tok2", prefs().getString(keys.getToken()));
        assertEquals("wechat", prefs().getString(keys.getLoginType()));
        // The callback also closes the login screen that started the flow.
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutWeChatInstalledTheUserIsTold() {
        // WeChat is not installed in this test, so the SDK check fails.
        tapWeChat();
        waitFor(() -> app().getString(R.string.wechat_not_install).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed again and no intent sent to WeChat.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void aCancelledOrDeniedAnswerClosesTheCallbackWithoutLoggingIn() {
        LoginManager.INSTANCE.initWxApi();
        // A cancelled answer closes the callback with the wechat_cancel toast; a denied one also
        // closes it.
        assertTrue(answer(resp(BaseResp.ErrCode.ERR_USER_CANCEL, null)).isFinishing());
        assertEquals(app().getString(R.string.wechat_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(answer(resp(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).isFinishing());
        // Gives a stray backend call 200 ms before checking that none was made.
        settle(200);
        assertTrue(requested("/api/v4/loginappwechat").isEmpty());
        assertFalse(loggedIn());
    }

    @Test
    public void aCancelledShareOrAFailedSendClosesTheCallback() {
        LoginManager.INSTANCE.initWxApi();
        // A share response, not an auth response, must also close the callback.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(share).isFinishing());
        assertTrue(answer(resp(BaseResp.ErrCode.ERR_SENT_FAILED, null)).isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void aCodeTheBackendRefusesClosesTheCallbackLoggedOut() {
        json("/api/v4/loginappwechat", "{\"code\":18004,\"message\":\"login credential missing\"}");
        LoginManager.INSTANCE.initWxApi();
        // The backend refuses the code, yet the callback still closes, with the login_fail toast
        // and no session.
        WXEntryActivity entry = answer(resp(BaseResp.ErrCode.ERR_OK, "stale"));
        waitFor(entry::isFinishing);
        assertFalse(loggedIn());
        assertEquals(app().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }
}
