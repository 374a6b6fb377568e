/*
 * Tests the shared base library against a MockWebServer, whose URL is passed in through the
 * oneclickvideo.api system property. It covers ProjectUtil's request parameters and signing,
 * SharedPreferencesUtil, the login, template and payment APIs, the ActivityManager stack that
 * BaseActivity screens join, and the FileUtils helpers. setUp clears stored preferences and sets
 * an ANDROID_ID before each test; tearDown shuts the server down and removes the property.
 */
package com.solnero.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.solnero.baselibrary.api.AEApi;
import com.solnero.baselibrary.api.LoginApi;
import com.solnero.baselibrary.api.PayApi;
import com.solnero.baselibrary.manager.ActivityManager;
import com.solnero.baselibrary.manager.PayManager;
import com.solnero.baselibrary.model.pay.PayhOrder;
import com.solnero.baselibrary.model.webbean.aedata.Data;
import com.solnero.baselibrary.model.webbean.aedata.TitleData;
import com.solnero.baselibrary.model.webbean.login.LoginData;
import com.solnero.baselibrary.util.FileUtils;
import com.solnero.baselibrary.util.ProjectUtil;
import com.solnero.baselibrary.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseLayerTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private final ProjectUtil util = ProjectUtil.INSTANCE;

    @Before
    public void setUp() throws Exception {
        server.start();
        // server.url("/") ends in a slash, which is stripped so APIs joining paths such as
        // /api/v4/loginquick get the exact expected path.
        System.setProperty("oneclickvideo.api", server.url("/").toString().replaceAll("/$", ""));
        // Clearing the preferences stops a token, phone or time offset from one test reaching the
        // next.
        SharedPreferencesUtil.getInstance().clear();
        // A device always has an ANDROID_ID; Robolectric starts with none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("oneclickvideo.api");
    }

    /**
     * Rebuilds the expected datasign. Keys are sorted by TreeMap and datasign itself is skipped.
     * The rest are joined as key=value with "&", the suffix is appended and the whole is hashed
     * with util.getMD5. For example, {zeta=1, account=x} gives "account=x&zeta=1" before the
     * suffix.
     */
    private String sign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("datasign")) sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return util.getMD5(sb + "YOUR_SIGN_SALT");
    }

    /**
     * Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void initParamAddsCommonFieldsAndSignsTheSortedPairs() {
        // The language field follows the default locale: CHINA gives "zh-cn" and US gives "en".
        Locale.setDefault(Locale.CHINA);
        Map<String, Object> p = util.initParam(map("zeta", "1", "account", "13800000000", "orderprice", 9.9f));
        assertEquals("YOUR_PRODUCT_ID", p.get("productid"));
        assertEquals("android", p.get("devicetype"));
        assertEquals("zh-cn", p.get("language"));
        assertEquals("OneClickVideo", p.get("softname"));
        // The device id is expected to be 32 characters long.
        assertEquals(32, ((String) p.get("deviceid")).length());
        // The signature covers every field initParam added, including productid, deviceid and
        // language.
        assertEquals(sign(p), p.get("datasign"));

        Locale.setDefault(Locale.US);
        assertEquals("en", util.initParam(map("a", "1")).get("language"));
        // The variant without a product id keeps "zh-cn" even while the locale is US, and signs
        // the same way.
        Map<String, Object> n = util.initParamNoProductId(map("a", "1"));
        assertFalse(n.containsKey("productid"));
        assertEquals("zh-cn", n.get("language"));
        assertEquals(sign(n), n.get("datasign"));
    }

    @Test
    public void timestampsUseTheStoredServerOffset() {
        // The stored offset is one hour in milliseconds.
        SharedPreferencesUtil.getInstance().setLong(Constant.INSTANCE.getTimeDifferential(), 3_600_000L);
        long expected = (System.currentTimeMillis() + 3_600_000L) / 1000;
        long ts = Long.parseLong((String) util.initParamWithProductInfo(map()).get("timestamp"));
        // The timestamp is in seconds, (now + offset) / 1000; a tolerance of 1 covers a second
        // ticking over between the two reads.
        assertTrue(Math.abs(ts - expected) <= 1);
    }

    @Test
    public void preferencesKeepTypedValuesUntilCleared() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.setString(Constant.INSTANCE.getPhoneNum(), "13800000000");
        prefs.setBoolean(Constant.INSTANCE.isLogin(), true);
        assertEquals("13800000000", prefs.getString(Constant.INSTANCE.getPhoneNum()));
        assertTrue(prefs.getBoolean(Constant.INSTANCE.isLogin()));
        prefs.clear();
        // After clear, the getters fall back to "", false and 0.
        assertEquals("", prefs.getString(Constant.INSTANCE.getPhoneNum()));
        assertFalse(prefs.getBoolean(Constant.INSTANCE.isLogin()));
        assertEquals(0L, (long) prefs.getLong(Constant.INSTANCE.getTimeDifferential()));
    }

    @Test
    public void loginRequestCarriesTheCodesAndParsesTheAccount() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":10000,\"message\":\"ok\",\"userinfo\":{\"username\":\"13800000000\",\"usertoken\":\"t1\",\"vip\":[],\"vip_valid\":0,\"virtual_money\":100}}"));
        // blockingFirst waits for the first parsed answer; the arguments are the account, the
        // image code and the SMS code.
        LoginData data = new LoginApi().login("13800000000", "AB12", "123456").blockingFirst();
        RecordedRequest req = server.takeRequest();
        assertEquals("/api/v4/loginquick", req.getPath());
        JSONObject body = new JSONObject(req.getBody().readUtf8());
        assertEquals("AB12", body.getString("imgcode"));
        assertEquals("123456", body.getString("smscode"));
        assertTrue(body.has("datasign"));
        assertEquals("t1", data.getUserinfo().getUsertoken());
        assertEquals(100, data.getUserinfo().getVirtual_money());
    }

    @Test
    public void templateAndPaymentRequestsUseTheStoredSession() throws Exception {
        // The phone and token are stored first because the template and payment requests read the
        // session from preferences.
        SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getPhoneNum(), "13800000000");
        SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getToken(), "t1");
        server.enqueue(new MockResponse().setBody("{\"code\":10000,\"message\":\"\",\"data\":[{\"id\":\"1\",\"name\":\"热门\",\"type\":\"videoae\"}]}"));
        TitleData titles = new AEApi().getAETitleData().blockingFirst();
        JSONObject req = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("t1", req.getString("usertoken"));
        assertEquals("videoae", req.getString("type"));
        assertEquals("热门", titles.getData().get(0).getName());

        server.enqueue(new MockResponse().setBody("{\"code\":10000,\"message\":\"\",\"user_paid\":[3,5]}"));
        Data tab = new Data("", "", "", "", "", "1", "", "", "videoae", "");
        // The user-paid list is parsed as integers and fetched from /api/v4/material/user-paid.
        assertEquals(Arrays.asList(3, 5), new AEApi().getPaidAE(tab).blockingFirst().getUser_paid());
        assertEquals("/api/v4/material/user-paid", server.takeRequest().getPath());

        // The order set on PayManager supplies the orderno, "A123", that the state request must
        // send.
        PayManager.INSTANCE.setPayhOrder(new PayhOrder(10000, "", "A123", ""));
        server.enqueue(new MockResponse().setBody("{\"code\":20000,\"message\":\"not paid\"}"));
        // Code 20000 is passed through unchanged rather than turned into an error.
        assertEquals(20000, new PayApi().getPayorderstate(true).blockingFirst().getCode());
        RecordedRequest state = server.takeRequest();
        assertEquals("/api/v4/payorderstate", state.getPath());
        assertEquals("A123", new JSONObject(state.getBody().readUtf8()).getString("orderno"));
    }

    public static class ScreenA extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the base class builds
            // its views.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
        /**
         * The empty overrides only satisfy the base class's network and status hooks.
         */
        @Override public void when_status_translation() {}
        @Override public void whenNoInternet() {}
        @Override public void whenhaveInternet() {}
    }

    /**
     * A subclass of ScreenA, so lookups and exceptions by class can tell the two screens apart.
     */
    public static class ScreenB extends ScreenA {
    }

    @Test
    public void screensJoinAndLeaveTheActivityStack() {
        ScreenA a = Robolectric.buildActivity(ScreenA.class).setup().get();
        ScreenB b1 = Robolectric.buildActivity(ScreenB.class).setup().get();
        ScreenB b2 = Robolectric.buildActivity(ScreenB.class).setup().get();
        ActivityManager am = ActivityManager.INSTANCE;
        // The most recently set-up screen is the current one.
        assertEquals(b2, am.currentActivity());
        assertEquals(Arrays.asList(b1, b2), am.findActivityInStack(ScreenB.class));
        // Expected outcome: a and b2 finish while b1 stays open.
        am.finishAllActivityExceptSpecialActivity(ScreenB.class);
        assertTrue(a.isFinishing());
        assertFalse(b1.isFinishing());
        assertTrue(b2.isFinishing());
        // Destroying a new screen must remove it from the stack, so current falls back to b2.
        Robolectric.buildActivity(ScreenA.class).setup().destroy();
        assertEquals(b2, am.currentActivity());
    }

    @Test
    public void anEmptyActivityStackGivesNoCurrentScreen() {
        ActivityManager am = ActivityManager.INSTANCE;
        // The stack is emptied directly to test the empty case.
        am.getStack().clear();
        assertNull(am.currentActivity());
        assertNull(am.finishAllExceptCurrentActivity());
        // Restarting from a target on an empty stack must not throw.
        am.restartFromTargetActivity(ScreenA.class, false);
        // The screen is built but not set up, so it is not created; it is made current by hand.
        ScreenA a = Robolectric.buildActivity(ScreenA.class).get();
        am.setCurrentActivity(a);
        assertEquals(a, am.currentActivity());
    }

    @Test
    public void fileHelpersListCopyAndOpenFiles() throws Exception {
        // FileProvider keeps the roots it first resolved; each test has its own data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before it is read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ScreenA screen = Robolectric.buildActivity(ScreenA.class).setup().get();
        File dir = new File(screen.getFilesDir(), "works");
        dir.mkdirs();
        File page = new File(dir, "a.html");
        FileUtils files = FileUtils.INSTANCE;
        files.saveFile("<p>hi</p>", page.getPath());
        assertEquals("text/html", files.intentOpenFile("html", page.getPath()).getType());
        // This counts the process's open descriptors under /proc/self/fd, which exists on Linux
        // only.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            files.copyFile(page.getPath(), new File(dir, "b.html").getPath());
            // "<p>hi</p>" is 9 bytes, and each copy must leave the source size unchanged.
            assertEquals(9L, files.getFileSize(page.getPath()));
        }
        // Twenty copies may add fewer than 10 open descriptors, so the streams must be closed.
        assertTrue(new File("/proc/self/fd").list().length - open < 10);
        // The TreeSet sorts and removes duplicates, so the order getFileName returns does not
        // matter.
        assertEquals(Arrays.asList("a.html", "b.html"), new ArrayList<>(new TreeSet<>(files.getFileName(dir.getPath()))));
    }

    @Test
    public void fileHelpersNameAndDeleteAWork() throws Exception {
        // createTempFile names the file "work", then random characters, then ".mp4".
        File f = File.createTempFile("work", ".mp4");
        FileUtils files = FileUtils.INSTANCE;
        assertEquals(f.getName().replace(".mp4", ""), files.getFileNameWithoutSuffix(f));
        assertEquals("mp4", files.getFileSuffix(f.getName()));
        files.deletefile(f.getPath());
        assertFalse(f.exists());
    }
}
