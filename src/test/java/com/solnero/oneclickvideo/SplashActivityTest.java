/*
 * Launches SplashActivity as the launcher entry and checks what it does before moving on. It
 * stores the server-clock offset from getutctime, refreshes the stored login through memprofile
 * and starts MainActivity. serverTime sets the getutctime reply in seconds. The tests vary the
 * time reply or the memprofile reply and then check preferences, toasts and the started activity.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.oneclickvideo.activity.MainActivity;
import com.solnero.oneclickvideo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start — server time, the stored login, MainActivity after 800 ms. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {
    private SplashActivity launch() {
        // Uses the MAIN action with the LAUNCHER category.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private void serverTime(long seconds) {
        json("/api/v4/getutctime", "{\"code\":10000,\"utctime\":" + seconds + "}");
    }

    @Test
    public void syncsServerTimeRefreshesTheStoredLoginAndOpensMainAfter800ms() {
        // A server clock one hour ahead, so the stored offset should be about 3,600,000 ms; the 10
        // s tolerance below covers the time that passes between this call and the sync.
        serverTime(System.currentTimeMillis() / 1000 + 3600);
        json("/api/v4/memprofile", loginData(10000, "ok", false, 100, "Fresh"));
        login(false, 100);
        long before = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        // Nothing is started during setup. The loop then advances the main looper in 10 ms steps
        // until MainActivity starts, so the measured delay can overshoot by up to one step plus
        // setup time, hence the 800 to 850 ms window.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        while (shadowOf(app()).peekNextStartedActivity() == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        long waited = SystemClock.uptimeMillis() - before;
        assertTrue("opened after " + waited + " ms", waited >= 800 && waited <= 850);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        waitFor(() -> LoginManager.loginData != null && "Fresh".equals(LoginManager.loginData.getUserinfo().getNickname()));
        long offset = prefs().getLong(keys.getTimeDifferential());
        assertTrue("offset " + offset, Math.abs(offset - 3_600_000) < 10_000);
        assertEquals("Fresh", prefs().getString(keys.getNicename()));
        // tok2, u1 and Fresh come from the memprofile reply built by loginData.
        assertEquals("tok2", prefs().getString(keys.getToken()));
        assertEquals("u1", prefs().getString(keys.getUid()));
        assertEquals("0", prefs().getString(keys.isAuth()));
    }

    @Test
    public void aRefusedRefreshClearsTheStoredLoginAndShowsTheServerMessage() {
        serverTime(System.currentTimeMillis() / 1000);
        // Code 18001 logs the user out and toasts the server's message, whereas 19004 in the next
        // test logs out without a toast.
        json("/api/v4/memprofile", "{\"code\":18001,\"message\":\"账号异常\"}");
        login(false, 100);
        launch();
        waitFor(() -> !prefs().getBoolean(keys.isLogin()));
        assertEquals("", prefs().getString(keys.getToken()));
        assertEquals("", prefs().getString(keys.getNicename()));
        assertEquals("账号异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSessionIsClearedWithoutAToast() {
        serverTime(System.currentTimeMillis() / 1000);
        json("/api/v4/memprofile", "{\"code\":19004,\"message\":\"会话过期\"}");
        login(false, 100);
        launch();
        waitFor(() -> !prefs().getBoolean(keys.isLogin()));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedTimeSyncStoresAZeroOffsetAndLeavesTheLoginAlone() {
        // A prior offset of 12345 shows that the failed sync writes 0 rather than keeping the old
        // value.
        prefs().setLong(keys.getTimeDifferential(), 12345L);
        json("/api/v4/getutctime", "{\"code\":20001,\"utctime\":0}");
        login(false, 100);
        launch();
        waitFor(() -> prefs().getLong(keys.getTimeDifferential()) == 0L);
        // The extra 300 ms gives a memprofile request time to appear; none must appear, and the
        // login must stay.
        settle(300);
        assertTrue(requested("/api/v4/memprofile").isEmpty());
        assertTrue(prefs().getBoolean(keys.isLogin()));
    }
}
