/*
 * Robolectric tests of the person center header, in both the logged-out and logged-in states. The
 * helpers inherited from AccountTestSupport set the session: `login` sets it before a screen reads
 * it, and `loginData` builds the server's login JSON, which can be edited as text before Gson
 * parses it. The shared `text` helper reads a TextView by id and is also used by ProfileEditTest
 * and SetActivityTest.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.model.webbean.login.LoginData;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The person center's header, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterHeaderTest extends AccountTestSupport {
    /**
     * Casts without checking, so it needs an id that resolves to a TextView in the activity's
     * current layout; any other id throws.
     */
    static String text(PersonCenterActivity pca, int id) {
        return ((TextView) pca.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutItAsksToLogInAndAfterALoginShowsNicknameNoVipAndDiamonds() {
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        PersonCenterActivity pca = c.get();
        // With no session, the name row shows the click-to-login prompt, the VIP row shows its
        // description, and the diamond count shows "0".
        assertEquals(pca.getString(R.string.string_clicklogin), text(pca, R.id.username_textview));
        assertEquals(pca.getString(R.string.string_clicklogin_description1), text(pca, R.id.viptime_textview));
        assertEquals("0", text(pca, R.id.diamond_textview));
        // getCreatedFromResId proves the avatar is the default drawable resource rather than a
        // loaded image.
        assertEquals(R.drawable.icon_72_customcenter_big,
                shadowOf(((ImageView) pca.findViewById(R.id.head_imageview)).getDrawable()).getCreatedFromResId());

        // The arguments are the VIP flag and the diamond count, as the later assertions show: no
        // VIP and "100" diamonds.
        login(false, 100);
        // The activity already exists when the login happens, so the lifecycle is cycled to make
        // it refresh; without this step the header still holds the logged-out text.
        c.pause().resume();
        assertEquals("Nick", text(pca, R.id.username_textview));
        assertEquals(pca.getString(R.string.string_novip), text(pca, R.id.viptime_textview));
        assertEquals("100", text(pca, R.id.diamond_textview));
        // A non-VIP keeps the open-VIP button visible; the VIP test below expects it GONE.
        assertEquals(View.VISIBLE, pca.findViewById(R.id.openvip_imageview).getVisibility());
    }

    @Test
    public void aVipSeesTheEndDateAndNoOpenVipButtonAndTheAccountNameStandsInForAnEmptyNickname() {
        // The prefs come from login; only the in-memory loginData is swapped on the next line.
        login(true, 7);
        // The replace only works if loginData writes exactly "vip_deadline":0 with no spaces. If
        // the JSON format changes, nothing is replaced and the date assertion fails. 1893499200 is
        // noon UTC on 2030-01-01 (1893456000 + 43200), so the formatted date stays 2030-01-01
        // across most device time zones.
        LoginManager.loginData = new Gson().fromJson(
                loginData(10000, "ok", true, 7, "").replace("\"vip_deadline\":0", "\"vip_deadline\":1893499200"), LoginData.class);
        PersonCenterActivity pca = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        // The nickname passed to loginData is "", so the header falls back to the account number.
        assertEquals("13800000000", text(pca, R.id.username_textview));
        assertEquals(pca.getString(R.string.string_vip_date, "2030-01-01"), text(pca, R.id.viptime_textview));
        assertEquals("7", text(pca, R.id.diamond_textview));
        assertEquals(View.GONE, pca.findViewById(R.id.openvip_imageview).getVisibility());
    }
}
