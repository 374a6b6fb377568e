/*
 * Drives the profile screen end to end against the mock server from AppTestSupport. openProfile
 * starts RectificationActivity through RectificationConfig from a bare host activity. It then
 * installs a listener that records every callback into heard, and builds the screen from the
 * captured intent. The nickname tests go through enterNickname's dialog and then wait for the
 * listener or a toast. The avatar test feeds a content URI back as the picker's result, and the
 * last test starts the screen from the person centre instead. The listener is a static field of
 * RectificationConfig, so dropListener clears it after each test.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.hd.rectificationlib.activity.RectificationActivity;
import com.hd.rectificationlib.config.RectificationConfig;
import com.hd.rectificationlib.view.RectificationCommItemView;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The profile module: RectificationConfig opens the profile screen; nickname and avatar changes reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class RectificationTest extends AppTestSupport {
    /**
     * Each callback appends a tagged string such as nick:Neo:10000. The list is concurrent, so
     * entries added by callbacks can be read by the waitFor polls without extra locking.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void dropListener() {
        RectificationConfig.rectificationListener = null;
    }

    private ActivityController<RectificationActivity> openProfile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fourth setParam value is the account: it comes back as the account row's right text
        // and, together with the third value tok as usertoken, in the changenick request. The base
        // URL points every call at the mock server.
        RectificationConfig.from(host).setThemeColor(0xFF000000).setLoginType(RectificationConfig.LoginType.PHONE_NUMBER)
                .setUrlHttpBase(server.url("/").toString()).setParam("imei-1", "key-1", "tok", "13800000000").start();
        // start() only launches the screen from the host, so the intent is read from the host's
        // started activities and checked to target RectificationActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RectificationActivity.class.getName(), intent.getComponent().getClassName());
        // Installed before the activity is built, so callbacks fired during setup or later reach
        // this test's list.
        RectificationConfig.rectificationListener = new RectificationConfig.RectificationListener() {
            @Override
            public void nickNameCodeSuccess(String nickName, String code, String message) {
                heard.add("nick:" + nickName + ":" + code);
            }

            @Override
            public void avatarCodeShowMessage(String code, String msg) {
                heard.add("message");
            }

            @Override
            public void avatarCodeSuccess(String urlPath, String code, String msg) {
                heard.add("avatar:" + urlPath);
            }

            @Override
            public void finishListener() {
                heard.add("finish");
            }
        };
        // Building with the captured intent makes the screen run with exactly what start()
        // produced.
        return Robolectric.buildActivity(RectificationActivity.class, intent).setup();
    }

    private void enterNickname(RectificationActivity profile, String nick) {
        // Clicking the nickname row shows an AlertDialog whose view is the EditText; the text is
        // set there and the positive button submits it.
        profile.findViewById(R.id.rectification_nickname_item).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nick);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewNicknameGoesToTheBackendAndTheListenerHearsIt() {
        // With code 10000 in the reply, the listener must hear the nickname together with that
        // code, as nick:Neo:10000.
        json("/api/v4/changenick", "{\"code\":10000,\"message\":\"ok\"}");
        ActivityController<RectificationActivity> profile = openProfile();
        RectificationCommItemView account = profile.get().findViewById(R.id.rectification_account_item);
        assertEquals("13800000000", account.itemRight());
        enterNickname(profile.get(), "Neo");
        waitFor(() -> heard.contains("nick:Neo:10000"));
        assertEquals("Neo", ((RectificationCommItemView) profile.get().findViewById(R.id.rectification_nickname_item)).itemRight());
        // Both fields come from the setParam values given in openProfile.
        assertEquals("tok", requested("/api/v4/changenick").get(0).optString("usertoken"));
        assertEquals("13800000000", requested("/api/v4/changenick").get(0).optString("account"));
        // finishListener is only asserted after the screen is destroyed, since the destroy is what
        // is expected to fire it.
        profile.pause().stop().destroy();
        assertTrue(heard.contains("finish"));
    }

    @Test
    public void anItemShowsTheRightTextItsLayoutGives() {
        // Built straight from an attribute set with right_text v2 and no activity, to show that
        // itemRight reads that attribute.
        RectificationCommItemView item = new RectificationCommItemView(app(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.right_text, "v2").build());
        assertEquals("v2", item.itemRight());
    }

    @Test
    public void aRefusedNicknameIsShownAndNotReported() {
        // With a code other than 10000, the server's message must appear as a toast and heard must
        // stay empty, so no callback fires at all.
        json("/api/v4/changenick", "{\"code\":18005,\"message\":\"昵称不能为空\"}");
        ActivityController<RectificationActivity> profile = openProfile();
        enterNickname(profile.get(), "x");
        waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aPickedPictureIsUploadedAsTheNewAvatar() {
        json("/api/v4/changeheadportrait", "{\"code\":10000,\"message\":\"ok\",\"head_portrait\":\"http://x/new.png\"}");
        ActivityController<RectificationActivity> profile = openProfile();
        profile.get().findViewById(R.id.rectification_avatar_item).performClick();
        // The avatar row asks for a picture with ACTION_GET_CONTENT for a result. The same intent
        // is passed to receiveResult later so that the result matches the request.
        Intent pick = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves three known bytes for this URI, which fixes the upload's
        // body.
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(profile.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> heard.contains("avatar:http://x/new.png"));
        // avatarCodeShowMessage fires before avatarCodeSuccess, so message is the first entry.
        assertEquals("message", heard.get(0));
        // The upload carries the picture as Base64: the bytes 1, 2, 3 encode to AQID.
        assertEquals("AQID", requested("/api/v4/changeheadportrait").get(0).optString("headportrait"));
    }

    @Test
    public void leavingTheProfileScreenRefreshesThePersonCentresAccount() {
        // The stored login and the memprofile reply with nickname Renamed are both in place before
        // the person centre opens.
        login(false, 100);
        json("/api/v4/memprofile", loginData(10000, "ok", false, 100, "Renamed"));
        PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        // setPersonInfo starts the profile screen itself, so here its intent is built into
        // RectificationActivity without going through RectificationConfig.
        centre.setPersonInfo();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        ActivityController<RectificationActivity> profile = Robolectric.buildActivity(RectificationActivity.class, intent).setup();
        // Finishing and destroying the screen should make the person centre fetch memprofile
        // again. The wait ends when its username text shows Renamed, and the shared LoginManager
        // data must match it.
        profile.get().finish();
        profile.pause().stop().destroy();
        waitFor(() -> "Renamed".equals(((TextView) centre.findViewById(R.id.username_textview)).getText().toString()));
        assertEquals("Renamed", LoginManager.loginData.getUserinfo().getNickname());
    }
}
