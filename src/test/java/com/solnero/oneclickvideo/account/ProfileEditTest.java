/*
 * Robolectric test of a nickname change made from the profile screen. The person center is opened
 * while logged in. Tapping the login row starts RectificationActivity, which the test then builds
 * from that same intent. The nickname dialog sends the new name to changenick. After the profile
 * screen is destroyed, the test waits for the still-open person center to show the name. A
 * memprofile reply carrying "New Nick" is registered, and the stored nickname pref is checked at
 * the end.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.hd.rectificationlib.activity.RectificationActivity;
import com.hd.rectificationlib.view.RectificationCommItemView;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile screen opened from the person center; a nickname change reaches the server and the header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AccountTestSupport {
    @Test
    public void aNewNicknameIsSavedAtTheServerAndThePersonCenterShowsItAfterTheProfileCloses() {
        login(false, 100);
        json("/api/v4/changenick", "{\"code\":10000,\"message\":\"ok\"}");
        json("/api/v4/memprofile", loginData(10000, "ok", false, 100, "New Nick"));
        PersonCenterActivity pca = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        allowClick();
        // When logged in, the login row opens the profile screen rather than LoginActivity.
        pca.findViewById(R.id.login_linearlayout).performClick();
        Intent opened = shadowOf(pca).getNextStartedActivity();
        assertEquals(RectificationActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the captured intent so the profile screen receives whatever extras the person
        // center put in it.
        ActivityController<RectificationActivity> profile = Robolectric.buildActivity(RectificationActivity.class, opened).setup();
        RectificationCommItemView nickname = profile.get().findViewById(R.id.rectification_nickname_item);
        nickname.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("New Nick");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The item's right-hand text changes only after changenick answers, so the request
        // parameters are checked after this wait.
        waitFor(() -> "New Nick".equals(nickname.itemRight()));
        assertTrue(requestedWith("/api/v4/changenick", "nickname", "New Nick"));
        assertTrue(requestedWith("/api/v4/changenick", "usertoken", "tok2"));
        assertTrue(requestedWith("/api/v4/changenick", "account", "13800000000"));

        // The person center is neither paused nor resumed here, so the wait below depends only on
        // what the profile screen's teardown sets off.
        profile.pause().stop().destroy();
        waitFor(() -> "New Nick".equals(PersonCenterHeaderTest.text(pca, R.id.username_textview)));
        assertEquals("New Nick", prefs().getString(keys.getNicename()));
    }
}
