/*
 * Checks app-level parts under Robolectric with AppTestSupport: the device-id event tracked when
 * the app starts, VpSwipeRefreshLayout's touch interception, RDUtil.parseTemplateList on
 * template-list JSON, and the tab titles AePageAdapter builds from categories in each locale.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dordavia.ae.model.AETemplateInfo;
import com.google.gson.Gson;
import com.solnero.baselibrary.model.webbean.aedata.Data;
import com.solnero.baselibrary.model.webbean.aedata.TitleData;
import com.solnero.oneclickvideo.adapter.AePageAdapter;
import com.solnero.oneclickvideo.util.RDUtil;
import com.solnero.oneclickvideo.widget.VpSwipeRefreshLayout;
import com.solnero.sensors.SensorsTracker;
import com.solnero.sensors.SensorsTrackerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The device id, VpSwipeRefreshLayout, and the rules browsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest extends AppTestSupport {

    @Test
    public void theDeviceIdFromTheSdkReachesTheTrackerWhenTheAppStarts() {
        String androidId = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        ((AppApplication) app()).onCreate();
        // The expected id is the name-based (MD5, version 3) UUID of "oaid:" plus the ANDROID_ID
        // in UTF-8.
        String expected = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        boolean tracked = false;
        // Every recorded event is scanned, and |= lets any one matching OAID event pass the test.
        for (SensorsTracker.Event e : SensorsTrackerFactory.getSensorsTracker().getEvents()) {
            tracked |= e.name.equals("OAID") && expected.equals(e.properties.get("hd_oaid"));
        }
        assertTrue(tracked);
    }

    private static MotionEvent event(long down, int action, float x, float y) {
        // All events of one gesture share the same down time; meta state is 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void vpSwipeRefreshLayoutLetsHorizontalDragsThroughAndTakesVerticalPulls() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VpSwipeRefreshLayout layout = new VpSwipeRefreshLayout(host, null);
        layout.addView(new View(host));
        host.setContentView(layout);
        // Moves of three times the touch slop are well past the threshold for a drag.
        int slop = ViewConfiguration.get(host).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();

        assertFalse(layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 100)));
        // A mostly horizontal move of 3 × slop with 2 px of vertical change is left for the child.
        assertFalse(layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_MOVE, 100 + 3 * slop, 102)));
        // Once the drag is the ViewPager's, a later vertical move in the same gesture stays with it.
        assertFalse(layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_MOVE, 100 + 3 * slop, 100 + 6 * slop)));
        // ACTION_UP ends the gesture, so the next DOWN starts fresh; its result is not checked.
        layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_UP, 100 + 3 * slop, 100 + 6 * slop));

        t = SystemClock.uptimeMillis();
        assertFalse(layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 100)));
        // In a new gesture a mostly vertical move of 3 × slop with 1 px sideways is intercepted
        // for the pull.
        assertTrue(layout.onInterceptTouchEvent(event(t, MotionEvent.ACTION_MOVE, 101, 100 + 3 * slop)));
    }

    @Test
    public void aTemplateListIsParsedFieldByField() {
        List<AETemplateInfo> list = RDUtil.INSTANCE.parseTemplateList(list(tpl("t1", "One", false), tpl("t2", "Two", true)));
        assertEquals(2, list.size());
        AETemplateInfo two = list.get(1);
        assertEquals("t2", two.getAeId());
        assertEquals("Two", two.getName());
        // The URL and icon come from tpl's fields for id t2.
        assertEquals("http://x/t2.zip", two.getUrl());
        assertEquals("http://x/t2.png", two.getIconPath());
        assertTrue(two.isVip());
        assertFalse(list.get(0).isVip());
        // The aspect is width over height: 720 / 1280 = 0.5625.
        assertEquals(720f / 1280f, two.getCoverAsp(), 0.0001f);
        assertEquals(2, two.getPicNum());
        assertEquals("gt2", two.getServer_guid());
        assertEquals("7", two.getFavourites());
    }

    @Test
    public void aTemplateListWithAnErrorCodeOrBrokenTextGivesNothing() {
        // An error code gives an empty list, text that is not JSON gives an empty list instead of
        // an exception, and code 0 is accepted.
        assertTrue(RDUtil.INSTANCE.parseTemplateList("{\"code\":60001,\"data\":[" + tpl("t1", "One", false) + "]}").isEmpty());
        assertTrue(RDUtil.INSTANCE.parseTemplateList("not json").isEmpty());
        assertEquals(1, RDUtil.INSTANCE.parseTemplateList("{\"code\":0,\"data\":[" + tpl("t1", "One", false) + "]}").size());
    }

    @Test
    public void aTemplateWithoutServerEffectsIsKeptWithTheOnesAfterIt() {
        // Removing the server_effects key must still keep this template and the one after it, with
        // an empty effects array.
        String bare = tpl("t1", "One", false).replace(",\"server_effects\":[]", "");
        List<AETemplateInfo> list = RDUtil.INSTANCE.parseTemplateList(list(bare, tpl("t2", "Two", true)));
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).getServer_effects().length());
    }

    private static List<String> tabs(AePageAdapter adapter, ArrayList<Data> titles) {
        adapter.setTitleDataList(titles);
        List<String> out = new ArrayList<>();
        // Names are read from the caller's own list up to the adapter's count, so this relies on
        // setTitleDataList inserting the new tab into that same list.
        for (int i = 0; i < adapter.getCount(); i++) out.add(titles.get(i).getName());
        return out;
    }

    @Test
    public void theNewTabGoesAfterTheFirstCategoryInTheUsersLanguage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AePageAdapter adapter = new AePageAdapter(host.getSupportFragmentManager());
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // The localized new tab is expected second, right after the first category.
            assertEquals(List.of("热门", "上新", "节日"), tabs(adapter, new Gson().fromJson(titles("热门", "节日"), TitleData.class).getData()));
            Locale.setDefault(Locale.US);
            assertEquals(List.of("Hot", "New", "Trip"), tabs(adapter, new Gson().fromJson(titles("Hot", "Trip"), TitleData.class).getData()));
            // With no categories only the new tab remains.
            assertEquals(List.of("New"), tabs(adapter, new ArrayList<>()));
        } finally {
            // The default locale is restored so later tests see what they started with.
            Locale.setDefault(before);
        }
    }
}
