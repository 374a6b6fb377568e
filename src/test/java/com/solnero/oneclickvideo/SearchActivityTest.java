/*
 * Exercises SearchActivity against the mock server and the shared preferences from AppTestSupport.
 * The @Before step loads five category titles, a two-template hot list and a separate current list
 * into ae, and every test's screen reads them when it opens. chips and results flatten the two
 * adapters into strings so whole lists can be compared. search types a key, fires the IME search
 * action and waits until the request, the results and the stored history have all caught up. Taps
 * on results go through MainActivityTest's tap and detailOpened helpers.
 */
package com.solnero.oneclickvideo;

import static com.solnero.oneclickvideo.MainActivityTest.detailOpened;
import static com.solnero.oneclickvideo.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dordavia.ae.model.AETemplateInfo;
import com.google.gson.Gson;
import com.solnero.baselibrary.model.webbean.aedata.Data;
import com.solnero.baselibrary.model.webbean.aedata.TitleData;
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity;
import com.solnero.oneclickvideo.activity.search.SearchActivity;
import com.solnero.oneclickvideo.util.RDUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/** Searching, coming back to the search screen, and the history rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestSupport {

    @Before
    public void titlesAndHotList() {
        ae.setAETitleData(new Gson().fromJson(titles("热门", "上新", "节日", "旅行", "全部"), TitleData.class));
        ae.setHotListData(RDUtil.INSTANCE.parseTemplateList(list(tpl("h1", "Hot one", false), tpl("h2", "Hot two", true))));
        ae.setCurrentListData(RDUtil.INSTANCE.parseTemplateList(list(tpl("x1", "Elsewhere", false))));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static List<String> chips(SearchActivity search) {
        List<String> out = new ArrayList<>();
        // Title entries are Data objects and are compared by name; every other entry, history keys
        // included, is compared by toString.
        for (Object o : search.getAdapter().getTitleArraylist()) out.add(o instanceof Data ? ((Data) o).getName() : o.toString());
        return out;
    }

    private static List<String> results(SearchActivity search) {
        List<String> out = new ArrayList<>();
        // Templates compare by ae id and any other entry by toString, which is how non-template
        // entries such as 999 appear in the expected lists.
        for (Object o : search.getContentAdapter().getContentArraylist()) out.add(o instanceof AETemplateInfo ? ((AETemplateInfo) o).getAeId() : o.toString());
        return out;
    }

    private void search(SearchActivity search, String key) {
        // The count taken before the search lets the wait require a new request, so the helper
        // also works for a second or third search in one test.
        int before = requested("/api/v4/material/search").size();
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText(key);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The history check uses startsWith because the new key goes in front of the older ones;
        // for example, searching b over a,b gives b,a.
        waitFor(() -> requested("/api/v4/material/search").size() > before && !search.getContentAdapter().getContentArraylist().isEmpty()
                && prefs().getString(keys.getHistoryKey()).startsWith(key));
    }

    @Test
    public void historyChipsComeNewestFirstWithTheCategoriesAndCanBeCleared() {
        // History is stored as one comma-separated string, newest first.
        prefs().setString(keys.getHistoryKey(), "b,a");
        SearchActivity search = open();
        // The stored keys sit between the 1 and 2 entries in their stored order, and of the five
        // titles only the third and fourth become chips.
        assertEquals(Arrays.asList("1", "b", "a", "2", "节日", "旅行"), chips(search));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The delete control in the first row clears the whole history string, and the 1 entry
        // disappears along with the keys.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_linearlayout).performClick();
        assertEquals("", prefs().getString(keys.getHistoryKey()));
        assertEquals(Arrays.asList("2", "节日", "旅行"), chips(search));
    }

    @Test
    public void aKeywordSearchShowsATwoColumnGridRecordsTheKeyAndOpensAResult() {
        json("/api/v4/material/search", list(tpl("s1", "Cat one", false), tpl("s2", "Cat two", false)));
        SearchActivity search = open();
        search(search, "cat");
        assertEquals("cat", requested("/api/v4/material/search").get(0).optString("keywords"));
        // The two templates come in reply order, followed by the 999 entry.
        assertEquals(Arrays.asList("s1", "s2", "999"), results(search));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // In the two-column grid a template takes one span, while the trailing entry at position 2
        // spans both columns.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals("cat", prefs().getString(keys.getHistoryKey()));

        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        tap(list, 1);
        ShadowActivity.IntentForResult started = detailOpened(search);
        // Tapping position 1 opens the detail screen with request code 700 and passes the tapped
        // index as ae_position. The tapped template s2 also becomes the current id and is reported
        // to the statistic endpoint.
        assertEquals(700, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("ae_position", -1));
        assertEquals("s2", ae.getCurrentAeId());
        waitFor(() -> requestedWith("/api/statistic", "id", "s2"));
    }

    @Test
    public void noResultsShowTheHotRecommendationsAndATapOpensThatHotTemplate() {
        json("/api/v4/material/search", list());
        SearchActivity search = open();
        search(search, "zzz");
        // An empty reply shows the hot list after the 666 and 777 entries, still followed by 999.
        assertEquals(Arrays.asList("666", "777", "h1", "h2", "999"), results(search));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        // Position 3 is h2, because the two leading entries shift the hot templates by two. The
        // detail screen therefore gets the hot list starting at h1 with ae_position 1.
        tap(list, 3);
        ShadowActivity.IntentForResult started = detailOpened(search);
        ArrayList<AETemplateInfo> shown = started.intent.getParcelableArrayListExtra("ae_list");
        assertEquals("h1", shown.get(0).getAeId());
        assertEquals(1, started.intent.getIntExtra("ae_position", -1));
        assertEquals("h2", ae.getCurrentAeId());
    }

    @Test
    public void aFailedSearchShowsTheChipsAgain() {
        // On a 500 reply the wait ends once the request was made and the progress indicator is
        // gone; the chip list must then be visible again.
        routes.put("/api/v4/material/search", b -> new MockResponse().setResponseCode(500));
        SearchActivity search = open();
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText("cat");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !requested("/api/v4/material/search").isEmpty() && search.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void historyKeepsTenKeysNewestFirstWithoutRepeats() {
        json("/api/v4/material/search", list(tpl("s1", "One", false)));
        // Ten stored keys, so a new key must push one out.
        prefs().setString(keys.getHistoryKey(), "k1,k2,k3,k4,k5,k6,k7,k8,k9,k10");
        SearchActivity search = open();
        search(search, "new");
        // new goes in front and the oldest key, k10, drops off.
        assertEquals("new,k1,k2,k3,k4,k5,k6,k7,k8,k9", prefs().getString(keys.getHistoryKey()));
        allowClick();
        search(search, "k5");
        // Searching a stored key moves it to the front instead of adding it twice, so k5 leaves
        // its old slot and the length stays ten.
        assertEquals("k5,new,k1,k2,k3,k4,k6,k7,k8,k9", prefs().getString(keys.getHistoryKey()));
        prefs().setString(keys.getHistoryKey(), "a,b");
        search(search, "b");
        // The same rule on a short history: b moves ahead of a.
        assertEquals("b,a", prefs().getString(keys.getHistoryKey()));
    }

    @Test
    public void aCategoryChipListsThatCategoryAndCachesIt() {
        json("/api/v4/material/app-data", list(tpl("c1", "Festival", false)));
        SearchActivity search = open();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The row at position 1 is a category chip. Its list comes from app-data with category 3,
        // and the reply is cached in preferences under the chip's title 节日.
        tap(list, 1);
        waitFor(() -> results(search).equals(Arrays.asList("c1", "999")));
        assertEquals("3", requested("/api/v4/material/app-data").get(0).optString("category"));
        assertTrue(prefs().getString("节日").contains("Festival"));
    }

    @Test
    public void aVideoMadeFromSearchPlaysAndCountsTheExportWithoutChargingAVip() {
        // A VIP login with a VIP template as the current one: the export must be counted, but no
        // virtual-money request may follow.
        login(true, 100);
        ae.setCurrentAeId("s1");
        RDUtil.INSTANCE.setViptemplate(true);
        SearchActivity search = open();
        // Delivers the editor's result for request code 700; its edit_result path is handed to
        // ProductPlayActivity as video_path.
        shadowOf(search).callOnActivityResult(700, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/sdcard/made.mp4"));
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/made.mp4", play.getStringExtra("video_path"));
        waitFor(() -> requestedWith("/api/statistic", "tag", "export"));
        assertTrue(requested("/api/v4/material/virtual-money").isEmpty());
    }
}
