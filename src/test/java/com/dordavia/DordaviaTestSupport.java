/*
 * Base for the screen tests. Before each test it starts a MockWebServer whose dispatcher logs each
 * request and answers from routes by path, and publishes the server's base URL in a system
 * property. It also sets a device ANDROID_ID and native library folder, clears preferences, stores
 * a signed-in non-VIP user with no diamonds and initialises the SDK through RDUtil. Tests then
 * register answers with json or routes, open the detail screen with open, and synchronise with
 * waitFor, which drives the main looper while other threads answer. Other helpers build template
 * JSON, a template zip and a small PNG photo.
 */
package com.dordavia;

import android.content.Context;
import android.os.Looper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dordavia.adapter.AEPreviewAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.google.gson.Gson;
import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.model.webbean.login.LoginData;
import com.solnero.oneclickvideo.util.RDUtil;
import com.solnero.baselibrary.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A backend on MockWebServer (answers by path), the app's login state and its SDK set-up (RDUtil). */
public abstract class DordaviaTestSupport {
    protected MockWebServer server;
    /**
     * Route handlers keyed by path without query. Tests add or replace them at any time while the
     * dispatcher reads them on server threads, so the map is concurrent.
     */
    protected final Map<String, Function<JSONObject, MockResponse>> routes = new ConcurrentHashMap<>();
    /**
     * Each request is logged as "path body" in arrival order. The list is copy-on-write so tests
     * can stream it while the server appends.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query is stripped so routes match on path only. The body can be read once,
                // so it is read here and kept for both the log and the route.
                String path = request.getPath().replaceAll("\\?.*", "");
                String body = request.getBody().readUtf8();
                requests.add(path + " " + body);
                Function<JSONObject, MockResponse> route = routes.get(path);
                if (route == null) return new MockResponse().setResponseCode(404);
                try {
                    // A route gets the body as a JSON object, or an empty one when the body is not
                    // JSON. A missing route gives 404, and a route that throws gives 500.
                    return route.apply(body.startsWith("{") ? new JSONObject(body) : new JSONObject());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // Set after start, since base() needs the bound port.
        System.setProperty("oneclickvideo.api", base());
        // What a device has and Robolectric leaves unset: an ANDROID_ID and a native library folder.
        Context app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getPath();
        // Stored preferences are cleared before a fresh login is stored and the SDK is
        // initialised.
        SharedPreferencesUtil.getInstance().clear();
        user(false, 0, true);
        RDUtil.INSTANCE.initializeSdk(app);
    }

    @After
    public void stopServer() {
        try {
            server.shutdown();
        } catch (java.io.IOException slowToClose) {
            // a request of a screen the test left running may still hold a connection
        }
    }

    protected String base() {
        // server.url("/") ends in a slash. Dropping it lets callers append paths such as "/p.mp4".
        String u = server.url("/").toString();
        return u.substring(0, u.length() - 1);
    }

    protected void json(String path, String body) {
        // Every request to this path gets the same body with a JSON content type, whatever it
        // sent.
        routes.put(path, r -> new MockResponse().setBody(body).setHeader("Content-Type", "application/json"));
    }

    /** The app's stored login: signed in or out, VIP or not, with a diamond balance. */
    protected static void user(boolean vip, int diamonds, boolean in) {
        // The argument order is vip, diamonds, in. Signing out clears phone and token and sets
        // loginData to null. Signing in stores a login answer with vip_valid 1 or 0 and
        // virtual_money set to diamonds.
        SharedPreferencesUtil p = SharedPreferencesUtil.getInstance();
        p.setBoolean(Constant.INSTANCE.isLogin(), in);
        p.setString(Constant.INSTANCE.getPhoneNum(), in ? "13800000000" : "");
        p.setString(Constant.INSTANCE.getToken(), in ? "tok" : "");
        LoginManager.loginData = !in ? null : new Gson().fromJson("{\"code\":10000,\"message\":\"ok\",\"userinfo\":{\"uid\":\"1\","
                + "\"vip\":[],\"vip_valid\":" + (vip ? 1 : 0) + ",\"virtual_money\":" + diamonds + "}}", LoginData.class);
    }

    /** The latest dialog of the app (android.app.AlertDialog), once one with this message is up. */
    protected static android.app.AlertDialog alert(String message) {
        // String.valueOf turns a null message into "null", so a dialog without a message never
        // matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A template as the backend lists it. */
    protected static String template(String id, String name, String vip, String guid, int pics, int texts, int videos) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"file\":\"http://x/" + id + ".zip\",\"cover\":\"http://x/" + id
                + ".png\",\"video\":\"\",\"updatetime\":\"1714000000\",\"width\":720,\"height\":1280,\"picture_need\":" + pics
                + ",\"text_need\":" + texts + ",\"video_need\":" + videos + ",\"views\":\"10\",\"shares\":\"3\",\"favourites\":\"7\","
                + "\"is_vip\":\"" + vip + "\",\"is_favourite\":\"0\",\"is_paid\":\"0\",\"tpl_type\":\"1\",\"server_guid\":\"" + guid
                + "\",\"server_effects\":[]}";
    }

    protected AEDetailActivity open(String... templates) {
        ArrayList<AETemplateInfo> infos = new ArrayList<>();
        // Each template is parsed through the adapter's parseJson inside a success envelope.
        for (String t : templates) infos.add(new AEPreviewAdapter(infos, null).parseJson("{\"code\":10000,\"data\":" + t + "}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that gotoAEDetail starts is read from the host's shadow, checked for request
        // code 700 and used to build AEDetailActivity. setSameStyle(false) is applied before that
        // build.
        AEDetailActivity.gotoAEDetail(host, infos, 0, 700);
        AEDetailActivity.setSameStyle(false);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(700, started.requestCode);
        while (shadowOf(host).getNextStartedActivity() != null) ; // started activities are kept app-wide
        return Robolectric.buildActivity(AEDetailActivity.class, started.intent).setup().get();
    }

    protected static AEPreviewAdapter.ViewHolder card(AEDetailActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvAEDetail);
        // Waits until the first card is laid out before returning its holder.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return (AEPreviewAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0);
    }

    /** A template archive as the backend serves it: a folder with config.json and cover.png. */
    protected static byte[] archive() throws Exception {
        // One folder, beat, holding a small JSON config and a few bytes named cover.png.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            z.putNextEntry(new java.util.zip.ZipEntry("beat/config.json"));
            z.write("{\"id\":\"203\",\"name\":\"Beat\",\"width\":720,\"height\":1280,\"picture_need\":8}".getBytes("UTF-8"));
            z.putNextEntry(new java.util.zip.ZipEntry("beat/cover.png"));
            z.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return out.toByteArray();
    }

    /** A small real PNG picture, as a user's photo. */
    protected static java.io.File photo(String name) throws java.io.IOException {
        java.io.ByteArrayOutputStream rows = new java.io.ByteArrayOutputStream();
        // Raw image data: 8 rows, each a filter byte 0 followed by 8 RGB pixels of 3 bytes, 200
        // bytes in all.
        for (int y = 0; y < 8; y++) {
            rows.write(0);
            for (int x = 0; x < 8; x++) rows.write(new byte[]{(byte) 200, 60, 60});
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // IHDR: width 8, height 8, bit depth 8, colour type 2 (RGB), then compression, filter and
        // interlace 0.
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib data, the form an IDAT chunk holds. Closing it flushes
        // the last block before toByteArray is called.
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(rows.toByteArray());
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        // The file goes in the app cache dir under the given name and is overwritten on each call.
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), png.toByteArray());
        return f;
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        // The CRC covers the type and the data but not the length.
        crc.update(type.getBytes());
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Runs the main looper (and its clock) until done holds, for at most 15 s. */
    protected static void waitFor(BooleanSupplier done) {
        // The 15 s limit is wall-clock time, while each pass also moves the looper clock by 100
        // ms. The 20 ms sleep leaves server and network threads time between passes. The condition
        // is checked only after an idle, so at least one 100 ms step always runs.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }
}
