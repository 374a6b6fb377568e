/*
 * Drives MainActivity under Robolectric against the backend from AppTestSupport, checking what the
 * user sees and what reaches the server. start builds the activity with or without the privacy
 * answer already stored, and openMain waits until the default categories and the first page have
 * loaded. page, names and tap reach into the category pages to read and tap templates.
 * detailOpened and answerPermission work through the shadow's queue of started activities,
 * stepping past permission requests to find the detail screen or to hand back a permission result.
 * Each test then checks preferences, AEManager and RDUtil state, started intents, toasts, dialogs
 * and the requests the server recorded.
 */
package com.solnero.oneclickvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dordavia.AEDetailActivity;
import com.dordavia.ae.model.AETemplateInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solnero.baselibrary.model.webbean.aedata.Data;
import com.solnero.oneclickvideo.activity.AE.MainViewPageFragment;
import com.solnero.oneclickvideo.activity.MainActivity;
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity;
import com.solnero.oneclickvideo.activity.webactivity.WebActivity;
import com.solnero.oneclickvideo.util.RDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/** The main screen: privacy terms, browsing, quick-create, opening a template, a made video. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    private MainActivity start(boolean privacyAccepted) {
        // Setting "isfirstttt" to false marks the terms as accepted. Without it, the cleared
        // preferences make MainActivity show the privacy dialog.
        if (privacyAccepted) prefs().setBoolean("isfirstttt", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity openMain() {
        MainActivity main = start(true);
        // Four titles means the three server categories plus the "New" tab that the activity
        // inserts itself.
        waitFor(() -> main.getTitleAdapter().getItemCount() == 4 && names(page(main, 0)).size() > 0);
        return main;
    }

    /**
     * Returns null when index is past the titles or that page has not created its view yet. The
     * fragment is matched by identity with the title's Data object.
     */
    static MainViewPageFragment page(MainActivity main, int index) {
        List<Data> titles = main.getTitleAdapter().getTitleArraylist();
        if (index >= titles.size()) return null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainViewPageFragment && ((MainViewPageFragment) f).getData() == titles.get(index) && f.getView() != null) {
                return (MainViewPageFragment) f;
            }
        }
        return null;
    }

    /**
     * A null page gives an empty list, so waitFor conditions can call this before the page exists.
     */
    static List<String> names(MainViewPageFragment page) {
        List<String> out = new ArrayList<>();
        if (page != null) for (AETemplateInfo t : page.getCurrentDataList()) out.add(t.getName());
        return out;
    }

    static void tap(RecyclerView list, int position) {
        // Resets the click time first, so back-to-back taps are not dropped.
        // findViewHolderForAdapterPosition only finds bound rows, so the position must already be
        // laid out.
        allowClick();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Clicks the row's itemLayout child when the row has one, and the row itself otherwise.
        View target = item.findViewById(R.id.itemLayout);
        (target != null ? target : item).performClick();
    }

    /** The detail screen started for a result, passing over the system's permission requests. */
    static ShadowActivity.IntentForResult detailOpened(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Consumes the queue as it goes: other entries such as permission requests are discarded,
        // and a later call only sees activities started after this one. A null component counts as
        // no match.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (AEDetailActivity.class.getName().equals(next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName())) return next;
        }
        return null;
    }

    private void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system's answer to the pending permission request, delivered as the system delivers it. */
    private void answerPermission(MainActivity main, int result) {
        Intent request = null;
        // Drains every started intent and keeps the last permission request. The drained intents
        // are gone afterwards.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) request = next;
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The answer carries the storage permission and its grant code in the extras the
        // framework's permission flow uses, matched to the request intent found above.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void privacyTermsAgreeIsStoredAndTheLinksOpenTheTermsAndPrivacyPages() {
        MainActivity main = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With cleared preferences and no stored answer, the terms dialog is already showing after
        // setup.
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.contentText);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no order guarantee. Sorting by start puts the first link in the text at
        // index 0, which the asserts below expect to be the terms link, with privacy second.
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        links[0].onClick(content);
        Intent terms = shadowOf(main).getNextStartedActivity();
        links[1].onClick(content);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(keys.getUserRulesURL(), terms.getStringExtra("url"));
        assertEquals(keys.getPrivateURL(), privacy.getStringExtra("url"));
        // Agreeing both closes the dialog and stores the answer, so isFirstLoad now reports false.
        dialog.findViewById(R.id.agreenView).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().isFirstLoad("isfirstttt"));
    }

    @Test
    public void privacyTermsDisagreeTwiceWithinTwoSecondsExits() {
        MainActivity main = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first refusal only shows the "one more" toast and keeps the activity. The second,
        // with no clock advanced in between, finishes it. Nothing is stored, so the flag still
        // reads first-load.
        dialog.findViewById(R.id.disAgreenView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.string_onemore_quite)));
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.disAgreenView).performClick();
        assertTrue(main.isFinishing());
        assertTrue(prefs().isFirstLoad("isfirstttt"));
    }

    @Test
    public void categoriesShowInTwoLinkedRowsWithTheNewTabAndOnePagePerCategory() {
        MainActivity main = openMain();
        List<String> titles = new ArrayList<>();
        for (Data d : main.getTitleAdapter().getTitleArraylist()) titles.add(d.getName());
        // The "New" tab sits second, between the first server category and the rest.
        assertEquals(Arrays.asList("热门", "New", "节日", "旅行"), titles);
        RecyclerView row1 = main.findViewById(R.id.title_recycleview);
        RecyclerView row2 = main.findViewById(R.id.title_recycleview2);
        // Both title rows share one adapter, so a selection made in one shows in the other.
        assertSame(row1.getAdapter(), row2.getAdapter());
        ViewPager pager = main.findViewById(R.id.viewpage);
        assertEquals(4, pager.getAdapter().getCount());

        MainViewPageFragment first = page(main, 0);
        assertEquals(2, ((GridLayoutManager) first.getRecyclerView().getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Hot one", "Hot two"), names(first));
        assertEquals("h2", ae.getHotListData().get(1).getAeId());
        // The hot list is cached in preferences under the category's name as the key.
        assertTrue(prefs().getString("热门").contains("Hot one"));
        // The "New" page loads from the app-page-data route, hence "New one".
        waitFor(() -> names(page(main, 1)).equals(Arrays.asList("New one")));

        // Position 2 is the second server category. titles numbered the server categories 1 to 3,
        // and the inserted tab has no server id, so the app-data request should carry category
        // "2".
        tap(row1, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, main.getTitleAdapter().getSelectPosition());
        assertEquals(2, ae.getCurrentTitlePosition());
        waitFor(() -> requestedWith("/api/v4/material/app-data", "category", "2"));

        // h is dp_35 in pixels. The asserts expect the second row to be gone at a collapse of h,
        // at alpha 0.5 at 1.5h, and fully opaque at 2h, so alpha climbs linearly between h and 2h.
        int h = main.getResources().getDimensionPixelOffset(R.dimen.dp_35);
        main.onOffsetChanged(null, -h);
        assertEquals(View.GONE, row2.getVisibility());
        main.onOffsetChanged(null, -(h * 3 / 2));
        assertEquals(View.VISIBLE, row2.getVisibility());
        assertEquals(0.5f, row2.getAlpha(), 0.05f);
        main.onOffsetChanged(null, -2 * h);
        assertEquals(1f, row2.getAlpha(), 0f);
    }

    @Test
    public void aPageShowsItsCachedListFirstThenTheServersAndPullToRefreshReloads() {
        // Seeds the cache under the first category's name, so that list can appear before the
        // server answers.
        prefs().setString("热门", list(tpl("c1", "Cached", false)));
        CountDownLatch gate = new CountDownLatch(1);
        // The route blocks on the latch for up to 5 s on a server thread, holding back the fresh
        // list while the main looper keeps running.
        routes.put("/api/v4/material/app-data", b -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return new MockResponse().setBody(list(tpl("f1", "Fresh", false)));
        });
        MainActivity main = start(true);
        waitFor(() -> names(page(main, 0)).equals(Arrays.asList("Cached")));
        gate.countDown();
        waitFor(() -> names(page(main, 0)).equals(Arrays.asList("Fresh")));
        // The fresh answer also overwrites the cached copy.
        assertTrue(prefs().getString("热门").contains("Fresh"));

        // Four server categories plus the inserted tab should give five titles and five pages
        // after the refresh.
        json("/api/v4/material/type-data", titles("热门", "节日", "旅行", "生日"));
        ((SmartRefreshLayout) main.findViewById(R.id.swipe_Refreshlayout)).autoRefresh();
        waitFor(() -> main.getTitleAdapter().getItemCount() == 5);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpage)).getAdapter().getCount());
    }

    @Test
    public void aFailedPageShowsTheEmptyStateAndRetryLoadsIt() {
        // Every category page request fails with 500.
        routes.put("/api/v4/material/app-data", b -> new MockResponse().setResponseCode(500));
        MainActivity main = start(true);
        waitFor(() -> page(main, 0) != null && page(main, 0).getEmpty_linearlayout().getVisibility() == View.VISIBLE);
        MainViewPageFragment first = page(main, 0);
        assertEquals(View.GONE, first.getRecyclerView().getVisibility());
        json("/api/v4/material/app-data", list(tpl("h1", "Hot one", false)));
        // The route is replaced before the retry, so the retry's request gets a list back.
        first.getRefresh_textview().performClick();
        waitFor(() -> first.getRecyclerView().getVisibility() == View.VISIBLE && names(first).equals(Arrays.asList("Hot one")));
        assertEquals(View.GONE, first.getEmpty_linearlayout().getVisibility());
    }

    @Test
    public void quickCreateOpensARandomHotTemplateInTheDetailAndCountsAView() {
        // Granting storage up front lets quick-create go straight to the detail screen without a
        // permission request.
        grantStorage();
        MainActivity main = openMain();
        allowClick();
        main.findViewById(R.id.quick_open).performClick();
        ShadowActivity.IntentForResult started = detailOpened(main);
        // 700 is the request code the made-video test later answers with.
        assertEquals(700, started.requestCode);
        assertEquals(AEDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The chosen index is read back from the intent rather than predicted, then checked
        // against AEManager's state.
        int position = started.intent.getIntExtra("ae_position", -1);
        String id = ae.getHotListData().get(position).getAeId();
        assertEquals(id, ae.getCurrentAeId());
        assertEquals(id, ae.getCurrentAETemplateInfo().getAeId());
        // Quick-create leaves the title position at 0, the first category.
        assertEquals(0, ae.getCurrentTitlePosition());
        waitFor(() -> requestedWith("/api/statistic", "tag", "views") && requestedWith("/api/statistic", "id", id));
    }

    @Test
    public void quickCreateAsksForStorageFirstAndRetryAsksAgain() {
        MainActivity main = openMain();
        // Makes shouldShowRequestPermissionRationale report true for storage.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        allowClick();
        main.findViewById(R.id.quick_open).performClick();
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, firstRequest.requestedPermissions[0]);
        // Denying the permission leads to a dialog with a retry button.
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.retry);
        assertEquals(main.getString(R.string.string_retry), retry.getText().toString());
        retry.performClick();
        // Retry sends a new permission request rather than reusing the old one.
        assertTrue(firstRequest != shadowOf(main).getLastRequestedPermission());
        // While storage is still denied, no detail screen has been started.
        assertNull(detailOpened(main));
        // The grant is recorded before the answer arrives, so any permission check made on receipt
        // finds storage held.
        grantStorage();
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(700, detailOpened(main).requestCode);
        assertNotNull(ae.getCurrentAeId());
    }

    @Test
    public void quickCreateWithAnEmptyHotListAsksForARefresh() {
        MainActivity main = openMain();
        // Emptying the hot list after loading leaves quick-create with nothing to pick.
        ae.setHotListData(new ArrayList<>());
        allowClick();
        main.findViewById(R.id.quick_open).performClick();
        assertEquals(main.getString(R.string.string_refresh5), ShadowToast.getTextOfLatestToast());
        assertNull(detailOpened(main));
    }

    @Test
    public void aTemplateTappedOnACategoryPageOpensInTheDetailAndCountsAView() {
        grantStorage();
        MainActivity main = openMain();
        // Position 1 on the first page is the second hot template, h2.
        tap(page(main, 0).getRecyclerView(), 1);
        ShadowActivity.IntentForResult started = detailOpened(main);
        assertEquals(700, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("ae_position", -1));
        ArrayList<AETemplateInfo> shown = started.intent.getParcelableArrayListExtra("ae_list");
        // The whole page list is passed along, with ae_position pointing into it; its first entry
        // is h1.
        assertEquals("h1", shown.get(0).getAeId());
        assertEquals("h2", ae.getCurrentAeId());
        waitFor(() -> requestedWith("/api/statistic", "id", "h2"));
        // Checks that the first statistic request in arrival order is the view count.
        assertEquals("views", requested("/api/statistic").get(0).optString("tag"));
    }

    @Test
    public void aMadeVideoChargesANonVipPlaysTheFileAddsItToTheGalleryAndCountsTheExport() throws Exception {
        // A non-VIP user with 100 in money. The virtual-money route answers with 50 remaining.
        login(false, 100);
        json("/api/v4/material/virtual-money", "{\"code\":10000,\"remain_virtual_money\":50,\"message\":\"ok\"}");
        MainActivity main = openMain();
        ae.setCurrentAeId("h2");
        // AEManager and RDUtil are set as they would stand after exporting the VIP template h2.
        RDUtil.INSTANCE.setExportAEId("h2");
        RDUtil.INSTANCE.setViptemplate(true);
        File video = new File(app().getFilesDir(), "made.mp4");
        // 64 zero bytes are enough, since the width, height and duration come from the shadow
        // retriever, not from the file.
        Files.write(video.toPath(), new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        // Delivers the detail screen's result under code 700, with the made file's path in
        // edit_result.
        shadowOf(main).callOnActivityResult(700, Activity.RESULT_OK, new Intent().putExtra("edit_result", video.getPath()));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("video_path"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_tip).getVisibility());
        assertEquals(main.getString(R.string.string_save_local), ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(main.getContentResolver()).getInsertStatements();
        // Takes the newest insert because earlier rows may already have been recorded.
        ShadowContentResolver.InsertStatement row = rows.get(rows.size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // 3000 is the duration registered with the shadow retriever, copied into the gallery row.
        assertEquals(3000, (int) row.getContentValues().getAsInteger(MediaStore.Video.Media.DURATION));
        waitFor(() -> requestedWith("/api/statistic", "tag", "export"));
        waitFor(() -> requestedWith("/api/v4/material/virtual-money", "id", "h2"));
        // The charge request for the non-VIP user is expected to carry direct_use "1".
        assertEquals("1", requested("/api/v4/material/virtual-money").get(0).optString("direct_use"));

        // Tapping the tip stores "isfirsttip" as seen, so isFirstLoad then reports false.
        main.findViewById(R.id.first_tip).performClick();
        assertFalse(prefs().isFirstLoad("isfirsttip"));
    }
}
