/*
 * Drives the template detail screen against the mocked backend from DordaviaTestSupport. Each test
 * registers answers by path, opens the screen with one or more templates and takes the card at
 * position 0. It then checks the card's views, the requests the server saw, and the dialogs,
 * toasts and started activities that follow taps. Template defaults such as favourites 7 and
 * shares 3 are rewritten by string replace, so a changed count shows that the server refresh was
 * applied. Most checks go through waitFor, because network answers arrive asynchronously.
 */
package com.dordavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordavia.adapter.AEPreviewAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.solnero.oneclickvideo.activity.personcenter.LoginActivity;
import com.solnero.oneclickvideo.activity.webactivity.VipActivity;
import com.solnero.oneclickvideo.util.RDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail cards as the app opens them (gotoAEDetail, request 700) with its own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AEDetailActivityTest extends DordaviaTestSupport {

    /**
     * Reads the text of the TextView with this id under root; a view of another type fails the
     * cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Registers the single-template refresh answer, wrapping the template in a success envelope
     * with code 10000.
     */
    private void oneData(String template) {
        json("/api/v4/material/one-data", "{\"code\":10000,\"data\":" + template + "}");
    }

    @Test
    public void cardShowsTemplateAndRefreshesFromServer() {
        // The refresh answer differs from the opened template only in its 42 favourites, so a like
        // count of 42 proves the refresh landed. The opened template's video points at the mock
        // server so the player can become visible.
        oneData(template("7", "Spring", "1", "0", 3, 1, 0).replace("\"favourites\":\"7\"", "\"favourites\":\"42\""));
        AEDetailActivity a = open(template("7", "Spring", "1", "0", 3, 1, 0).replace("\"video\":\"\"", "\"video\":\"" + base() + "/p.mp4\""));
        AEPreviewAdapter.ViewHolder h = card(a);
        waitFor(() -> h.mExoPlayerView.getVisibility() == View.VISIBLE);
        assertEquals("Spring", text(h.itemView, R.id.aeTvTitle));
        // The media summary follows the template's counts: texts 1 and pics 3.
        assertEquals("1. 1段文字 \n2. 3张图片 \n", text(h.itemView, R.id.aeMedia));
        // An is_vip value of "1" shows both the VIP mark and the diamond price.
        assertEquals(View.VISIBLE, h.vip_imageview.getVisibility());
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.consumeDiamond_textview).getVisibility());
        assertEquals("3", h.share_textview.getText().toString());
        waitFor(() -> h.like_textview.getText().toString().equals("42"));
        // The refresh request body must name template id 7.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/v4/material/one-data") && r.contains("\"id\":\"7\"")));
    }

    @Test
    public void failedRefreshKeepsTheCard() {
        // A code other than 10000 marks a failed refresh.
        json("/api/v4/material/one-data", "{\"code\":60001,\"message\":\"busy\"}");
        AEDetailActivity a = open(template("7", "Spring", "0", "0", 3, 1, 0));
        AEPreviewAdapter.ViewHolder h = card(a);
        // After the request is seen, one more second passes on the looper so any late update would
        // have time to land. The count must stay at the opened 7, and the adapter must keep the
        // same entry.
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/api/v4/material/one-data")));
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("7", h.like_textview.getText().toString());
        assertEquals("7", ((AEPreviewAdapter) ((RecyclerView) a.findViewById(R.id.rvAEDetail)).getAdapter()).getItem(0).getAeId());
    }

    @Test
    public void lateRefreshLeavesAReusedCardAlone() {
        // Each refresh answer echoes the requested id and sets favourites to that id followed by
        // 0, so position 4 expects "40". Only id 0 is delayed, by 2 s.
        routes.put("/api/v4/material/one-data", r -> {
            String id = r.optString("id");
            MockResponse m = new MockResponse().setBody("{\"code\":10000,\"data\":" + template(id, "T" + id, "0", "0", 1, 0, 0)
                    .replace("\"favourites\":\"7\"", "\"favourites\":\"" + id + "0\"") + "}");
            return id.equals("0") ? m.setBodyDelay(2, java.util.concurrent.TimeUnit.SECONDS) : m;
        });
        String[] t = new String[6];
        // Six templates with ids 0 to 5, so each id equals its adapter position.
        for (int i = 0; i < t.length; i++) t[i] = template("" + i, "T" + i, "0", "0", 1, 0, 0);
        AEDetailActivity a = open(t);
        AEPreviewAdapter.ViewHolder first = card(a);
        RecyclerView rv = a.findViewById(R.id.rvAEDetail);
        // Scrolling through each later position lets the recycler reuse the first holder for
        // another template before id 0's answer arrives.
        for (int i = 1; i < t.length; i++) {
            final int p = i;
            rv.scrollToPosition(p);
            waitFor(() -> rv.findViewHolderForAdapterPosition(p) != null);
        }
        // Waiting 2.5 s outlasts the 2 s delay. The reused holder must show the count for the
        // position it holds now, not "00" from the late answer for position 0.
        long until = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > until);
        int now = first.getAdapterPosition();
        assertTrue(now > 0);
        assertEquals(now + "0", first.like_textview.getText().toString());
    }

    @Test
    public void likeFollowsServerAndNeedsLogin() {
        // The refresh sets 20 favourites. A successful like must select the like button, raise the
        // count to 21 and send favourite "1".
        oneData(template("8", "Cake", "0", "0", 1, 0, 0).replace("\"favourites\":\"7\"", "\"favourites\":\"20\""));
        json("/api/v4/material/favourite", "{\"code\":10000,\"message\":\"ok\"}");
        AEDetailActivity a = open(template("8", "Cake", "0", "0", 1, 0, 0));
        AEPreviewAdapter.ViewHolder h = card(a);
        waitFor(() -> h.like_textview.getText().toString().equals("20"));
        h.like_imageview.performClick();
        waitFor(() -> h.like_imageview.isSelected());
        assertEquals("21", h.like_textview.getText().toString());
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/v4/material/favourite") && r.contains("\"favourite\":\"1\"")));

        // Signed out, a like tap must bring up the login prompt. The main looper clock is moved 2
        // s forward before that tap.
        user(false, 0, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        h.like_imageview.performClick();
        alert(a.getString(R.string.app_dialog_login));
    }

    @Test
    public void shareSheetGetsLinkFromServer() throws Exception {
        // The refresh sets shares to 5, and opening the sheet is expected to raise it to 6. The
        // share answer's image lives on the mock server.
        oneData(template("9", "Sea", "0", "0", 1, 0, 0).replace("\"shares\":\"3\"", "\"shares\":\"5\""));
        json("/api/v4/material/h5-share", "{\"code\":10000,\"share\":{\"image\":\"" + base()
                + "/img.png\",\"link\":\"http://share/9\",\"title\":\"Sea\"}}");
        AEDetailActivity a = open(template("9", "Sea", "0", "0", 1, 0, 0));
        AEPreviewAdapter.ViewHolder h = card(a);
        waitFor(() -> h.share_textview.getText().toString().equals("5"));
        h.share_linearlayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.copy_linearlayout) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("6", h.share_textview.getText().toString());
        // The copy entry puts the server's link on the system clipboard.
        sheet.findViewById(R.id.copy_linearlayout).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share/9", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The image route serves a real PNG from photo() and is registered before the first app
        // target is tapped.
        byte[] cover = java.nio.file.Files.readAllBytes(photo("cover.png").toPath());
        routes.put("/img.png", r -> new MockResponse().setBody(new okio.Buffer().write(cover)));
        sheet.findViewById(R.id.wechat_linearlayout).performClick();
        // Both app targets are expected to end in toasts saying the app is absent. The first toast
        // is waited for; the second is read at once.
        waitFor(() -> a.getString(R.string.share_wechat_absent).equals(ShadowToast.getTextOfLatestToast()));
        sheet.findViewById(R.id.qq_linearlayout).performClick();
        assertEquals(a.getString(R.string.share_app_absent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedShareSaysSo() {
        // No share route is registered, so the dispatcher answers 404. The screen must show the
        // failure toast, and the latest dialog must not be showing.
        AEDetailActivity a = open(template("9", "Sea", "0", "0", 1, 0, 0));
        card(a).share_linearlayout.performClick();
        waitFor(() -> a.getString(R.string.string_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void makeButtonGates() {
        // A VIP template needing two pictures. Its gates are passed in turn: login, then VIP, then
        // diamond payment.
        oneData(template("5", "Gold", "1", "0", 2, 0, 0));
        AEDetailActivity a = open(template("5", "Gold", "1", "0", 2, 0, 0));
        AEPreviewAdapter.ViewHolder h = card(a);
        View make = h.itemView.findViewById(R.id.btnPreview);
        View diamond = h.itemView.findViewById(R.id.consumeDiamond_textview);
        // Signed out with 60 diamonds, the make button asks for login, and the positive button
        // starts LoginActivity.
        user(false, 60, false);
        make.performClick();
        alert(a.getString(R.string.app_dialog_login)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Signed in but not VIP, the VIP prompt appears, and its positive button starts
        // VipActivity.
        user(false, 60, true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        make.performClick();
        alert(a.getString(R.string.app_dialog_vip_template)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Code 64001 from the payment call must lead to the lack-of-diamonds toast. The confirm
        // text joins the price of 50 and the balance "60" from the stored login.
        json("/api/v4/material/virtual-money", "{\"code\":64001,\"remain_virtual_money\":60}");
        String spend = a.getString(R.string.app_dialog_spend, 50) + "\n" + a.getString(R.string.string_diamond_value, "60");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        diamond.performClick();
        alert(spend).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getString(R.string.string_diamond_lack).equals(ShadowToast.getTextOfLatestToast()));

        // With code 10000 the payment passes and a multi-select image picker is started for a
        // result.
        json("/api/v4/material/virtual-money", "{\"code\":10000,\"remain_virtual_money\":10}");
        Intent[] pick = new Intent[1];
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        diamond.performClick();
        alert(spend).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // getNextStartedActivityForResult removes each entry it returns, so starts that are not
        // the picker are skipped. The picker's intent is kept in pick[0].
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            return next != null && Intent.ACTION_GET_CONTENT.equals(next.intent.getAction()) && (pick[0] = next.intent) != null;
        });
        assertEquals("image/*", pick[0].getType());
        assertTrue(pick[0].getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The payment request must carry template id 5.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/v4/material/virtual-money") && r.contains("\"id\":\"5\"")));
    }

    @Test
    public void localTemplateIsFetchedUnpackedAndExportEndsAtLicenceRefusal() throws Exception {
        // The file URL is pointed at the mock server, which serves the zip built by archive().
        String local = template("6", "Local", "0", "0", 2, 0, 0).replace("http://x/6.zip", base() + "/tpl/6.zip");
        byte[] zip = archive();
        routes.put("/tpl/6.zip", r -> new MockResponse().setBody(new okio.Buffer().write(zip)));
        oneData(local.replace("\"favourites\":\"7\"", "\"favourites\":\"8\""));
        AEDetailActivity a = open(local);
        AEPreviewAdapter adapter = (AEPreviewAdapter) ((RecyclerView) a.findViewById(R.id.rvAEDetail)).getAdapter();
        waitFor(() -> card(a).like_textview.getText().toString().equals("8")); // the refresh has replaced the entry
        card(a).itemView.findViewById(R.id.btnPreview).performClick();
        // Two photos are returned through ClipData as the picker result. After the free-export
        // offer is declined with the negative button, the test expects the unpacked template and
        // an export attempt.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photo("a.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(photo("b.png"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        alert(a.getString(R.string.app_dialog_free_export, 50)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The zip must be unpacked under the app's external files dir with config.json directly in
        // the data path. RDUtil must then report getHaveWater true and export id "6".
        String dataPath = adapter.getItem(0).getDataPath();
        assertTrue(dataPath, new java.io.File(dataPath, "config.json").isFile());
        assertTrue(dataPath.startsWith(a.getExternalFilesDir(null).getPath()));
        assertTrue(RDUtil.INSTANCE.getHaveWater());
        assertEquals("6", RDUtil.INSTANCE.getExportAEId());
        // The export is expected to fail with a dialog titled ae_export_failed, whose message
        // begins with the shown prefix and -401. Meanwhile an MV keyed by the data path's hashCode
        // exists and the screen stays open.
        waitFor(() -> a.getString(R.string.ae_export_failed).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(com.alvaza.AlvaZa.getCurrentMV(dataPath.hashCode()) != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("错误码 -401"));
        assertTrue(!a.isFinishing());
    }
}
