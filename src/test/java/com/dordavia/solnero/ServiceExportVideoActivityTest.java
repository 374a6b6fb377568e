/*
 * Drives ServiceExportVideoActivity end to end. A template card in AEDetailActivity is opened and
 * one photo is picked. The export screen then uploads the photo, creates a server render task,
 * polls for its result and downloads the video. backend() stubs every endpoint before each test.
 * The paid and spend fields and the poll counter let a test change the check-paid answer and the
 * diamond-spend answer, and decide when the render is ready. Tests cover the water flag (1 or 0)
 * under different account states, diamond spending, the failure paths and the back-button
 * confirmation.
 */
package com.dordavia.solnero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordavia.AEDetailActivity;
import com.dordavia.DordaviaTestSupport;
import com.dordavia.R;
import com.dordavia.adapter.AEPreviewAdapter;
import com.dordavia.api.SdkEntry;
import com.solnero.baselibrary.manager.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A server-rendered template and the watermark / diamond decisions of the export screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceExportVideoActivityTest extends DordaviaTestSupport {
    /**
     * The rendered video bytes, later compared byte for byte with the file the activity returns.
     */
    private static final byte[] VIDEO = "rendered video bytes".getBytes();
    /**
     * The route lambdas read these fields at request time, so a test can change an answer partway
     * through.
     */
    private String paid = "0", spend = "{\"code\":10000,\"remain_virtual_money\":10}";
    /**
     * Counts result polls across the whole test, including every export screen it opens.
     */
    private final AtomicInteger polls = new AtomicInteger();

    @Before
    public void backend() {
        routes.put("/api/v4/material/check-paid", r -> ok("{\"code\":10000,\"is_paid\":\"" + paid + "\"}"));
        routes.put("/api/v4/material/virtual-money", r -> ok(spend));
        json("/api/v4/material/image-upload", "{\"code\":10000,\"image_origin\":\"" + base() + "/u1.png\",\"image\":\"" + base() + "/u1_fx.png\"}");
        json("/api/v4/material/ae-server/handle", "{\"code\":10000,\"task_id\":\"t1\"}");
        // The first poll gets 1 and the "not ready" code 61420; the second gets 2 and the video
        // URL, so the activity must poll at least twice.
        routes.put("/api/v4/material/ae-server/result", r -> ok(polls.incrementAndGet() < 2 ? "{\"code\":61420}"
                : "{\"code\":10000,\"video_url\":\"" + base() + "/render/t1.mp4\"}"));
        routes.put("/render/t1.mp4", r -> new MockResponse().setBody(new okio.Buffer().write(VIDEO)));
        json("/api/v4/material/one-data", "{\"code\":10000,\"data\":" + face() + "}");
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setBody(body);
    }

    private static String face() {
        // The replace only takes effect if template() writes exactly "server_effects":[]; it then
        // swaps in one face effect.
        return template("3", "Face", "0", "g-face", 1, 0, 0).replace("\"server_effects\":[]", "\"server_effects\":[{\"type\":\"face\"}]");
    }

    /** Opens the template's card, makes it with one picked photo and returns the export screen. */
    private ServiceExportVideoActivity make(AEDetailActivity detail) throws Exception {
        AEPreviewAdapter.ViewHolder card = card(detail);
        // btnPreview starts a picker for a result; the test answers it with a file URI for a
        // photo.
        card.itemView.findViewById(R.id.btnPreview).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("me.png"))));
        // The test waits for the next started-for-result activity, which is expected to be the
        // export screen.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ServiceExportVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the export screen is built from the
        // captured intent.
        return Robolectric.buildActivity(ServiceExportVideoActivity.class, started.intent).setup().get();
    }

    private String createTaskBody() {
        // Entries in requests start with the path and are then searched for body fields such as
        // "water", so they hold more than the path.
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/api/v4/material/ae-server/handle")));
        return requests.stream().filter(r -> r.startsWith("/api/v4/material/ae-server/handle")).findFirst().get();
    }

    @Test
    public void serverTemplateMakesVideoAndReturnsItsPath() throws Exception {
        user(false, 10, true);
        AEDetailActivity detail = open(face());
        ServiceExportVideoActivity s = make(detail);
        // For this account select_contain, the quality choice, must appear before anything is
        // made.
        waitFor(() -> s.findViewById(R.id.select_contain).getVisibility() == View.VISIBLE);
        // AEDetailActivity.server_effects is static and must hold the opened template's effect
        // array.
        assertEquals(new org.json.JSONArray("[{\"type\":\"face\"}]").toString(), AEDetailActivity.server_effects.toString());
        // Choosing 480 leads to a task with water 1 that uses the processed image URL (u1_fx.png),
        // not image_origin.
        s.findViewById(R.id.linearlayout_480).performClick();
        waitFor(s::isFinishing);
        assertTrue(createTaskBody().contains("\"water\":1"));
        assertTrue(createTaskBody().contains("u1_fx.png"));
        assertEquals("100%", ((TextView) s.findViewById(R.id.progress_value_textview)).getText().toString());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // EDIT_RESULT holds the path of a file with exactly the downloaded bytes.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(result.getStringExtra(SdkEntry.EDIT_RESULT)).toPath()));

        // The result is fed back to the detail screen, which is expected to finish and pass the
        // same path on.
        shadowOf(detail).receiveResult(new Intent(detail, ServiceExportVideoActivity.class), Activity.RESULT_OK, result);
        assertTrue(detail.isFinishing());
        assertEquals(result.getStringExtra("edit_result"), shadowOf(detail).getResultIntent().getStringExtra(SdkEntry.EDIT_RESULT));
    }

    @Test
    public void vipOrPaidTemplateMakesWithoutWatermarkAtOnce() throws Exception {
        user(true, 0, true);
        ServiceExportVideoActivity s = make(open(face()));
        // Here the quality choice stays hidden and the task is created at once with water 0.
        assertEquals(View.GONE, s.findViewById(R.id.select_contain).getVisibility());
        assertTrue(createTaskBody().contains("\"water\":0"));
        waitFor(s::isFinishing);
        // Clearing makes createTaskBody find the second screen's request instead of the first
        // screen's.
        requests.clear();
        user(false, 0, true);
        // When check-paid answers "1", updata_contain is shown and the task again uses water 0.
        paid = "1";
        ServiceExportVideoActivity s2 = make(open(face()));
        waitFor(() -> s2.findViewById(R.id.updata_contain).getVisibility() == View.VISIBLE);
        assertTrue(createTaskBody().contains("\"water\":0"));
        waitFor(s2::isFinishing);
    }

    @Test
    public void hdSaveSpendsDiamondsOrSaysTheyAreShort() throws Exception {
        user(false, 60, true);
        // The first spend answers 64001, which must produce the string_diamond_lack toast and no
        // task.
        spend = "{\"code\":64001,\"remain_virtual_money\":60}";
        ServiceExportVideoActivity s = make(open(face()));
        waitFor(() -> s.findViewById(R.id.select_contain).getVisibility() == View.VISIBLE);
        s.findViewById(R.id.linearlayout_1080).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.login_textview).performClick();
        waitFor(() -> s.getString(R.string.string_diamond_lack).equals(ShadowToast.getTextOfLatestToast()));
        spend = "{\"code\":10000,\"remain_virtual_money\":10}";
        s.findViewById(R.id.linearlayout_1080).performClick();
        // The second spend answers 10000, so a water 0 task follows and the stored virtual money
        // becomes the server's remain_virtual_money of 10.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_textview).performClick();
        assertTrue(createTaskBody().contains("\"water\":0"));
        assertEquals(10, LoginManager.INSTANCE.getLoginData().getUserinfo().getVirtual_money());
        waitFor(s::isFinishing);

        // After the account is reset, the 1080 choice opens a dialog with a WebView that must
        // never allow mixed content.
        user(false, 10, true);
        s.findViewById(R.id.linearlayout_1080).performClick();
        WebView cashier = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, cashier.getSettings().getMixedContentMode());
    }

    @Test
    public void videoOnlyOrRefusedTaskEndsAsFailure() throws Exception {
        user(true, 0, true);
        // This template has picture count 0 and its last argument set to 1; making it must end
        // with the failure toast.
        String clip = template("4", "Clip", "0", "g-clip", 0, 0, 1);
        json("/api/v4/material/one-data", "{\"code\":10000,\"data\":" + clip + "}");
        ServiceExportVideoActivity s = make(open(clip));
        waitFor(s::isFinishing);
        assertEquals(s.getString(R.string.string_service_vedio_fail), ShadowToast.getTextOfLatestToast());

        json("/api/v4/material/one-data", "{\"code\":10000,\"data\":" + face() + "}");
        // Task creation is refused with 61002, which must also end the screen with the failure
        // toast.
        json("/api/v4/material/ae-server/handle", "{\"code\":61002,\"message\":\"no images\"}");
        ServiceExportVideoActivity s2 = make(open(face()));
        waitFor(s2::isFinishing);
        assertEquals(s2.getString(R.string.string_service_vedio_fail), ShadowToast.getTextOfLatestToast());
        // Neither failure may reach the result endpoint, so the poll count stays 0 across both
        // parts.
        assertTrue(polls.get() == 0);
    }

    @Test
    public void backWhilePaidCheckIsPendingLeaves() throws Exception {
        user(false, 0, true);
        // check-paid is delayed three seconds, so back is pressed while that check is still
        // pending.
        routes.put("/api/v4/material/check-paid", r -> ok("{\"code\":10000,\"is_paid\":\"0\"}").setBodyDelay(3, java.util.concurrent.TimeUnit.SECONDS));
        ServiceExportVideoActivity s = make(open(face()));
        s.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_textview).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void backAsksBeforeGivingUp() throws Exception {
        user(true, 0, true);
        ServiceExportVideoActivity s = make(open(face()));
        s.onBackPressed();
        // Cancelling the dialog keeps the screen open; the looper is then run two seconds before
        // back is tried again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_textview).performClick();
        assertTrue(!s.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        s.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_textview).performClick();
        assertTrue(s.isFinishing());
    }
}
