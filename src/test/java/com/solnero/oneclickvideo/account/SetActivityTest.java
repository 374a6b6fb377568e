/*
 * Robolectric tests of the settings screen. The tap helper clicks a row and returns the next
 * intent the application started. assertPage checks that such an intent opens WebActivity with a
 * given title and URL. Other tests cover the QQ group row with its first-visit hint dot, and a
 * logout that must clear the in-memory session and the stored prefs. The logout test also walks
 * the person center through pause and resume so its header shows the logged-out state.
 */
package com.solnero.oneclickvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;
import com.solnero.oneclickvideo.activity.personcenter.SetActivity;
import com.solnero.oneclickvideo.activity.webactivity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's pages, the QQ group and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends AccountTestSupport {
    /**
     * Reads started activities from the application's shadow, not the activity's; the rows this
     * covers start their pages there.
     */
    private Intent tap(SetActivity set, int id) {
        allowClick();
        set.findViewById(id).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The extra keys "web_title" and "url" must match what SetActivity puts in the intent.
     */
    private static void assertPage(Intent page, String title, String url) {
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("web_title"));
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void theRowsOpenFeedbackPrivacyTermsAndTheAccountCancellingPage() {
        login(false, 100);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertPage(tap(set, R.id.menu1_linearlayout), set.getString(R.string.string_tousu),
                keys.getFeedback() + set.getString(R.string.app_name) + "&soft_version=1.5.0");
        assertPage(tap(set, R.id.menu2_linearlayout), set.getString(R.string.string_yinsi), keys.getPrivateURL());
        assertPage(tap(set, R.id.menu3_linearlayout), set.getString(R.string.string_fuwu), keys.getUserRulesURL());
        // The header's right-hand text opens the account-cancelling page under the string_Logout2
        // title.
        assertPage(tap(set, R.id.head_right_textview), set.getString(R.string.string_Logout2), keys.getLogout());
    }

    @Test
    public void theQqGroupRowOpensQqsGroupLinkAndDropsTheHintDot() {
        // QQ is installed so the group link has an app to open.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app().getPackageManager()).installPackage(qq);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The hint dot is shown while the "isfirstip" flag is still unset; opening the group link
        // hides it and records the flag.
        assertEquals(View.VISIBLE, set.findViewById(R.id.tishi1).getVisibility());
        Intent join = tap(set, R.id.menu4_linearlayout);
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("mqqopensdkapi", join.getData().getScheme());
        assertEquals(View.INVISIBLE, set.findViewById(R.id.tishi1).getVisibility());
        assertFalse(prefs().isFirstLoad("isfirstip"));
    }

    @Test
    public void logOutClearsTheSessionAndThePersonCenterShowsLoggedOut() {
        login(true, 7);
        // uid and nickname are set by hand so that clearing them on logout can be observed.
        prefs().setString(keys.getUid(), "u1");
        prefs().setString(keys.getNicename(), "Nick");
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        PersonCenterActivity pca = c.get();
        assertEquals(View.GONE, pca.findViewById(R.id.openvip_imageview).getVisibility());
        allowClick();
        pca.findViewById(R.id.head_right).performClick();
        Intent opened = shadowOf(pca).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing here lets the later resume refresh the header, as it would when returning from
        // settings.
        c.pause();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.logout_button).getVisibility());

        tap(set, R.id.logout_button);
        assertEquals(set.getString(R.string.string_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, set.findViewById(R.id.logout_button).getVisibility());
        assertNull(LoginManager.loginData);
        assertFalse(prefs().getBoolean(keys.isLogin()));
        // The key is passed as the assertion message so a failure names the pref that was not
        // cleared to "".
        for (String key : new String[]{keys.getToken(), keys.getPhoneNum(), keys.getUid(), keys.getNicename()}) {
            assertEquals(key, "", prefs().getString(key));
        }
        c.resume();
        assertEquals(pca.getString(R.string.string_clicklogin), PersonCenterHeaderTest.text(pca, R.id.username_textview));
        assertEquals(View.VISIBLE, pca.findViewById(R.id.openvip_imageview).getVisibility());
    }
}
