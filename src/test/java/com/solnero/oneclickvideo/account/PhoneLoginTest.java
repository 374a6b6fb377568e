/*
 * Robolectric tests of phone login with an image captcha and an SMS code, including the field
 * checks that decide whether a request leaves the screen. Before each test, openLogin registers
 * replies for the captcha, SMS and quick-login endpoints. It then opens LoginActivity and waits
 * until the captcha has been decoded into the ImageView. Individual tests re-register an endpoint
 * to make the server refuse. The type, tap and shown helpers all act on the single `login` field
 * that openLogin sets.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Phone + image captcha + SMS code, and the input checks it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends AccountTestSupport {
    /**
     * Set fresh by openLogin before every test.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        // A real 80x30 PNG is encoded so the captcha reply is a data URI the activity can actually
        // decode; a BitmapDrawable only appears after a successful decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        json("/api/v4/imgverify", "{\"code\":10000,\"message\":\"data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        json("/api/v4/smsverify", "{\"code\":10000,\"message\":\"code sent\"}");
        json("/api/v4/loginquick", loginData(10000, "ok", false, 100, "User0000"));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening the screen requests the first captcha; tests start only once it is shown.
        waitFor(() -> ((ImageView) login.findViewById(R.id.get_image_code)).getDrawable() instanceof BitmapDrawable);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * allowClick runs before every click this helper performs.
     */
    private void tap(int id) {
        allowClick();
        login.findViewById(id).performClick();
    }

    private int shown(int id) {
        return login.findViewById(id).getVisibility();
    }

    @Test
    public void theCaptchaReloadsTheSmsCodeCountsDownAndTheLoginIsStoredAndCloses() {
        tap(R.id.get_image_code);
        // Two captcha requests: one from opening the screen and one from this tap.
        waitFor(() -> requested("/api/v4/imgverify").size() == 2);
        type(R.id.phone_edittext, "13800000000");
        type(R.id.imagecode_edittext, "4821");
        tap(R.id.get_verification_code);
        TextView code = login.findViewById(R.id.get_verification_code);
        // The login_tip8 toast marks the SMS reply as handled, so the request parameters and the
        // countdown can be checked after it.
        waitFor(() -> login.getString(R.string.login_tip8).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requestedWith("/api/v4/smsverify", "account", "13800000000") && requestedWith("/api/v4/smsverify", "imgcode", "4821"));
        // During the countdown the button shows digits followed by "s" and takes no clicks.
        assertTrue(code.getText().toString().matches("\\d+s"));
        assertFalse(code.isClickable());
        // Advances the main looper's clock 61 seconds, past the whole countdown, so the label and
        // clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(login.getString(R.string.string_code), code.getText().toString());
        assertTrue(code.isClickable());

        type(R.id.verificationcode_edittext, "5678");
        tap(R.id.login_textview);
        // The screen finishes only after the login reply is stored. The prefs checks below read
        // the token "tok2" and nickname "User0000" from the loginData registered in openLogin.
        waitFor(login::isFinishing);
        assertTrue(requestedWith("/api/v4/loginquick", "smscode", "5678"));
        assertTrue(loggedIn());
        assertEquals("tok2", prefs().getString(keys.getToken()));
        assertEquals("13800000000", prefs().getString(keys.getPhoneNum()));
        assertEquals("User0000", prefs().getString(keys.getNicename()));
        // The stored login type distinguishes this path from "qq" and "wechat".
        assertEquals("phone", prefs().getString(keys.getLoginType()));
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedOrShortPhoneShowsItsErrorAndSendsNothing() {
        type(R.id.imagecode_edittext, "4821");
        // The number has 11 digits but is still rejected while typing, so the check is more than a
        // length test.
        type(R.id.phone_edittext, "12345678901");
        assertEquals(View.VISIBLE, shown(R.id.error_textview1));
        // Both buttons are tapped with the bad number; the final assertions show that neither tap
        // sends a request.
        tap(R.id.get_verification_code);
        type(R.id.verificationcode_edittext, "5678");
        tap(R.id.login_textview);
        type(R.id.phone_edittext, "13800000000");
        assertEquals(View.INVISIBLE, shown(R.id.error_textview1));
        type(R.id.phone_edittext, "1380000");
        tap(R.id.get_verification_code);
        assertEquals(View.VISIBLE, shown(R.id.error_textview1));
        // Gives any stray network call 300 ms to arrive before the endpoints are checked for no
        // requests.
        settle(300);
        assertTrue(requested("/api/v4/smsverify").isEmpty());
        assertTrue(requested("/api/v4/loginquick").isEmpty());
    }

    @Test
    public void aShortCodeOrAMissingImageCodeShowsItsErrorUntilEdited() {
        type(R.id.phone_edittext, "13800000000");
        // The phone is valid but the image code is empty, so error_textview3 shows; editing that
        // field hides it.
        tap(R.id.get_verification_code);
        assertEquals(View.VISIBLE, shown(R.id.error_textview3));
        type(R.id.imagecode_edittext, "4821");
        assertEquals(View.INVISIBLE, shown(R.id.error_textview3));
        // A 3-digit SMS code is rejected at login and shows error_textview2; a 4-digit code clears
        // it.
        type(R.id.verificationcode_edittext, "567");
        tap(R.id.login_textview);
        assertEquals(View.VISIBLE, shown(R.id.error_textview2));
        type(R.id.verificationcode_edittext, "5678");
        assertEquals(View.INVISIBLE, shown(R.id.error_textview2));
        settle(300);
        assertTrue(requested("/api/v4/smsverify").isEmpty());
        assertTrue(requested("/api/v4/loginquick").isEmpty());
    }

    @Test
    public void aWrongCodeIsReportedAndNothingIsStored() {
        // Registering the path again overrides the success reply from openLogin for this test
        // only.
        json("/api/v4/loginquick", "{\"code\":18003,\"message\":\"wrong or expired SMS code\"}");
        type(R.id.phone_edittext, "13800000000");
        type(R.id.imagecode_edittext, "4821");
        type(R.id.verificationcode_edittext, "0000");
        tap(R.id.login_textview);
        // On a refused login the screen stays open, the login flag in prefs stays false and
        // loginData stays null.
        waitFor(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean(keys.isLogin()));
        assertNull(LoginManager.loginData);
    }

    @Test
    public void aRefusedSmsRequestIsReportedAndFreesTheButton() {
        // A refused SMS request must give the button back. Otherwise the user could not ask for a
        // new code until a countdown that never started runs out.
        json("/api/v4/smsverify", "{\"code\":18002,\"message\":\"wrong image code\"}");
        type(R.id.phone_edittext, "13800000000");
        type(R.id.imagecode_edittext, "0000");
        tap(R.id.get_verification_code);
        waitFor(() -> login.getString(R.string.login_tip7).equals(ShadowToast.getTextOfLatestToast()));
        TextView code = login.findViewById(R.id.get_verification_code);
        assertEquals(login.getString(R.string.string_code), code.getText().toString());
        assertTrue(code.isClickable());
    }
}
