/*
 * Gives each Robolectric test a fresh MockWebServer backend and an app returned to a start state.
 * startBackend runs before each test. It installs a dispatcher that records every request by path
 * and JSON body and answers from routes, and it points the oneclickvideo.api property at the
 * server. It also fills in device details Robolectric leaves unset, clears preferences and the
 * app's singletons, and registers default answers for the category, template and statistic paths.
 * Subclasses override routes with json or their own functions, drive the UI while waitFor or
 * settle pump the main looper, and inspect what was sent with requested and requestedWith. The
 * static string builders produce the JSON bodies used by the default routes and by login.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.model.webbean.login.LoginData;
import com.solnero.baselibrary.util.ProjectUtil;
import com.solnero.baselibrary.util.SharedPreferencesUtil;
import com.solnero.oneclickvideo.manager.AEManager;
import com.solnero.oneclickvideo.util.RDUtil;
import com.solnero.sensors.SensorsTrackerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A backend on MockWebServer answering by path, with the app's shared state reset before each test. */
public abstract class AppTestSupport {
    /**
     * Created anew in every startBackend and shut down in stopBackend, so no test sees another
     * test's requests.
     */
    protected MockWebServer server;
    /**
     * Keyed by path without its query string. The map is concurrent because the dispatcher reads
     * it on server threads while a test may replace an entry mid-test.
     */
    protected final Map<String, Function<JSONObject, MockResponse>> routes = new ConcurrentHashMap<>();
    /** Requests as path and JSON body. */
    protected final List<Map.Entry<String, JSONObject>> requests = new CopyOnWriteArrayList<>();
    /**
     * Both are process-wide singletons, so their state outlives a single test; the setters in
     * startBackend put it back before each one.
     */
    protected final AEManager ae = AEManager.INSTANCE;
    protected final Constant keys = Constant.INSTANCE;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    @Before
    public void startBackend() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Strips the query, so a request to "/api/statistic?x=1" is looked up under the
                // route "/api/statistic".
                String path = request.getPath().replaceAll("\\?.*", "");
                String text = request.getBody().readUtf8();
                JSONObject body;
                try {
                    // Empty, form-encoded or unparsable bodies become an empty object, so every
                    // request is still recorded and routed.
                    body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                } catch (Exception e) {
                    body = new JSONObject();
                }
                // Recorded before the route lookup, so requests to unknown paths still show up in
                // requested.
                requests.add(Map.entry(path, body));
                Function<JSONObject, MockResponse> route = routes.get(path);
                // Paths with no route get a 404, which the app sees as a failed call.
                return route == null ? new MockResponse().setResponseCode(404) : route.apply(body);
            }
        });
        server.start();
        System.setProperty("oneclickvideo.api", server.url("/").toString().replaceAll("/$", ""));
        // What a device always has and Robolectric leaves unset: an ANDROID_ID and a native library folder.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c3a9b7d2468");
        app().getApplicationInfo().nativeLibraryDir = app().getFilesDir().getPath();
        // Preferences, LoginManager's statics, AEManager and RDUtil all keep state across tests in
        // the same process, so each is returned to an empty or default state here.
        prefs().clear();
        LoginManager.loginData = null;
        LoginManager.fromLoginActivity = false;
        ae.setHotListData(null);
        ae.setCurrentListData(null);
        ae.setCurrentAETemplateInfo(null);
        ae.setAETitleData(null);
        ae.setCurrentAeId(null);
        ae.setCurrentTitlePosition(0);
        ae.setFromSerice(false);
        RDUtil.INSTANCE.setHaveWater(true);
        RDUtil.INSTANCE.setViptemplate(false);
        RDUtil.INSTANCE.setExportAEId("");
        SensorsTrackerFactory.getSensorsTracker().getEvents().clear();
        // Clears the last tap time a previous test may have left, so the first tap of this test is
        // not dropped.
        allowClick();
        // Defaults: three categories, a hot list of two templates with the second marked VIP, one
        // template for the other list, and a statistic endpoint answering success. Tests replace
        // any of these by putting the same path again.
        json("/api/v4/material/type-data", titles("热门", "节日", "旅行"));
        json("/api/v4/material/app-data", list(tpl("h1", "Hot one", false), tpl("h2", "Hot two", true)));
        json("/api/v4/material/app-page-data", list(tpl("n1", "New one", false)));
        json("/api/statistic", "{\"code\":10000,\"data\":[],\"msg\":\"ok\"}");
    }

    @After
    public void stopBackend() throws Exception {
        // The property is cleared so nothing run later points at a server that has been shut down.
        server.shutdown();
        System.clearProperty("oneclickvideo.api");
    }

    protected void json(String path, String body) {
        // The response body is fixed and the request body is ignored; putting a path again
        // replaces any earlier route for it.
        routes.put(path, b -> new MockResponse().setBody(body).setHeader("Content-Type", "application/json"));
    }

    protected List<JSONObject> requested(String path) {
        // Kept in arrival order, so get(0) is the first request that reached the path.
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> r : requests) if (r.getKey().equals(path)) out.add(r.getValue());
        return out;
    }

    protected boolean requestedWith(String path, String key, String value) {
        // optString yields "" for a missing key, so asking for the value "" also matches a request
        // that lacks the key.
        for (JSONObject b : requested(path)) if (value.equals(b.optString(key))) return true;
        return false;
    }

    /** The app drops taps (and bridge messages) that come within 500 ms of the last one. */
    protected static void allowClick() {
        try {
            // The static lastClickTime is reset to 0, which makes the next tap count as far from
            // the last one.
            java.lang.reflect.Field f = ProjectUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // Fails the test outright if the field cannot be found or written.
            throw new AssertionError(e);
        }
    }

    /** A stored login as the app keeps it. */
    protected void login(boolean vip, int money) {
        // Fills both the stored login (flag, phone, token) and the in-memory
        // LoginManager.loginData, parsed from a code-10000 loginData body with the nickname
        // "Nick".
        prefs().setBoolean(keys.isLogin(), true);
        prefs().setString(keys.getPhoneNum(), "13800000000");
        prefs().setString(keys.getToken(), "tok");
        LoginManager.loginData = new Gson().fromJson(loginData(10000, "ok", vip, money, "Nick"), LoginData.class);
    }

    protected static String titles(String... names) {
        StringBuilder sb = new StringBuilder("{\"code\":10000,\"message\":\"ok\",\"data\":[");
        for (int i = 0; i < names.length; i++) {
            // A comma goes before every entry except the first.
            if (i > 0) sb.append(',');
            // Ids are 1-based in argument order, so titles("A", "B") yields ids "1" and "2". Each
            // name is used for both name and name_en.
            sb.append("{\"appkey\":\"\",\"count\":\"2\",\"icon\":\"\",\"icon_checked\":\"\",\"icon_unchecked\":\"\",\"id\":\"").append(i + 1)
                    .append("\",\"name\":\"").append(names[i]).append("\",\"name_en\":\"").append(names[i])
                    .append("\",\"type\":\"videoae\",\"updatetime\":\"0\"}");
        }
        return sb.append("]}").toString();
    }

    protected static String tpl(String id, String name, boolean vip) {
        // The id drives the file and cover URLs and the server_guid ("g" plus the id), and vip
        // becomes is_vip "1" or "0". Every other field is fixed, such as 720x1280 and two pictures
        // needed.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"file\":\"http://x/" + id + ".zip\",\"cover\":\"http://x/" + id
                + ".png\",\"video\":\"\",\"updatetime\":\"1714000000\",\"width\":720,\"height\":1280,\"picture_need\":2,"
                + "\"text_need\":0,\"video_need\":0,\"views\":\"10\",\"shares\":\"3\",\"favourites\":\"7\",\"is_vip\":\"" + (vip ? 1 : 0)
                + "\",\"is_favourite\":\"0\",\"is_paid\":\"0\",\"tpl_type\":\"1\",\"server_guid\":\"g" + id + "\",\"server_effects\":[]}";
    }

    protected static String list(String... templates) {
        // Wraps the template objects, in order, in the same code-10000 envelope that titles uses.
        return "{\"code\":10000,\"message\":\"ok\",\"data\":[" + String.join(",", templates) + "]}";
    }

    protected static String loginData(int code, String message, boolean vip, int money, String nick) {
        // vip is written as vip_valid 1 or 0 and money as virtual_money. The user fields around
        // them are fixed.
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"userinfo\":{\"accounttype\":1,\"bindemail\":\"\","
                + "\"bindmobile\":\"13800000000\",\"createtime\":1,\"head_portrait\":\"http://x/a.png\",\"ispwd\":0,\"lastloginip\":\"\","
                + "\"lastlogintime\":1,\"nickname\":\"" + nick + "\",\"nowtime\":1,\"uid\":\"u1\",\"username\":\"13800000000\","
                + "\"usertoken\":\"tok2\",\"vip\":[],\"vip_deadline\":0,\"vip_valid\":" + (vip ? 1 : 0) + ",\"virtual_money\":" + money + "}}";
    }

    /** Runs the main looper (and its clock) until done holds, letting the network threads answer. */
    protected static void waitFor(BooleanSupplier done) {
        // Each round idles 50 ms of looper time before checking, so at least one step runs even if
        // the condition already holds. After 10 s of real time the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets the clock and the network run for a while. */
    protected static void settle(long ms) {
        // Runs for the whole period with no condition. Each round moves the looper clock 50 ms but
        // sleeps only 10 ms, so the app's clock runs ahead of wall time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so that waitFor and settle need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
