/*
 * Covers the carrier one-key login started from PersonCenterActivity's login row.
 * AccountTestSupport resets the token source and stubs the favourites list before each test.
 * tapLogin opens the person centre and clicks the login row. Depending on whether
 * PhoneNumberAuthHelper has a token and what the backend answers, the flow either logs in through
 * loginaccelerate or opens LoginActivity. assertOpened reads the next activity started on the
 * application.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.AliLoginTokenListener;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One-key carrier login from the person center. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends AccountTestSupport {
    private PersonCenterActivity tapLogin() {
        PersonCenterActivity pca = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        settle(100);
        allowClick();
        pca.findViewById(R.id.login_linearlayout).performClick();
        return pca;
    }

    private static void assertOpened(String activity) {
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity, next.getComponent().getClassName());
    }

    @Test
    public void theCarriersTokenLogsInAtTheBackendAndTheHeaderShowsTheAccount() {
        // The carrier hands out carrier-token-1, which must reach the backend as accesstoken.
        PhoneNumberAuthHelper.setStandInToken("carrier-token-1");
        json("/api/v4/loginaccelerate", loginData(10000, "ok", false, 100, "User0000"));
        PersonCenterActivity pca = tapLogin();
        waitFor(this::loggedIn);
        assertTrue(requestedWith("/api/v4/loginaccelerate", "accesstoken", "carrier-token-1"));
        assertEquals("tok2", prefs().getString(keys.getToken()));
        // A successful one-key login is stored with login type phone and the token tok2 from the
        // reply.
        assertEquals("phone", prefs().getString(keys.getLoginType()));
        assertEquals("User0000", PersonCenterHeaderTest.text(pca, R.id.username_textview));
        assertEquals(pca.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheCarrierEnvironmentTheLoginScreenOpens() {
        // No token was set, so the tap falls back to LoginActivity.
        tapLogin();
        assertOpened(LoginActivity.class.getName());
    }

    @Test
    public void theSmsLoginSwitchOnTheAuthPageOpensTheLoginScreen() {
        PhoneNumberAuthHelper.setStandInToken("carrier-token-1");
        PersonCenterActivity pca = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        // A token failure with code 700001 is fed straight into the listener, and LoginActivity
        // must open.
        new AliLoginTokenListener(pca).onTokenFailed("{\"code\":\"700001\",\"msg\":\"switch\"}");
        settle(100);
        assertOpened(LoginActivity.class.getName());
    }

    @Test
    public void aTokenTheBackendRefusesIsReported() {
        PhoneNumberAuthHelper.setStandInToken("carrier-token-1");
        // A refusal code must show the login_fail2 toast and leave the user logged out.
        json("/api/v4/loginaccelerate", "{\"code\":18004,\"message\":\"login credential missing\"}");
        PersonCenterActivity pca = tapLogin();
        waitFor(() -> pca.getString(R.string.login_fail2).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loggedIn());
    }
}
