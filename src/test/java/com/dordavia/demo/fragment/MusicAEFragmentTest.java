/*
 * Runs MusicAEFragment inside a minimal FragmentActivity host against routes on the
 * DordaviaTestSupport mock server. The routes serve a category list (typeData), a template list
 * (appData) and a template zip. The host implements IVideoEditorHandler and records every template
 * handed to it, so the tests assert on what the fragment delivers. The cases are picking,
 * downloading and unpacking a template; an error code on the template list; and a category request
 * that fails only after the fragment has been removed.
 */
package com.dordavia.demo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordavia.DordaviaTestSupport;
import com.dordavia.IVideoEditorHandler;
import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An editor hosting the picker gets a downloaded, unpacked template. */
@RunWith(RobolectricTestRunner.class)
public class MusicAEFragmentTest extends DordaviaTestSupport {
    /**
     * This prefix is shared by both list endpoints, and recorded request paths are matched against
     * it.
     */
    private static final String MV = "/filemanage2/public/filemanage/file/";

    /**
     * The class is public and static so Robolectric can instantiate it as an activity.
     */
    public static class Editor extends FragmentActivity implements IVideoEditorHandler {
        /**
         * Every call is kept in order, including null arguments, so a test can check the nth
         * hand-off.
         */
        final List<AETemplateInfo> chosen = new ArrayList<>();

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout root = new FrameLayout(this);
            // Each test adds the fragment to this same container id, android.R.id.content + 1.
            root.setId(android.R.id.content + 1);
            setContentView(root);
        }

        @Override
        public void setAETemplateInfo(AETemplateInfo info) {
            chosen.add(info);
        }
    }

    @Test
    public void picksDownloadsAndHandsTemplateToEditor() throws Exception {
        byte[] zip = archive();
        // One category with id 12, whose icon URLs point at the mock server.
        json(MV + "typeData", "{\"code\":10000,\"data\":[{\"id\":\"12\",\"name\":\"Beat\",\"icon_checked\":\"" + base()
                + "/i_p.png\",\"icon_unchecked\":\"" + base() + "/i_n.png\"}]}");
        // The template's file URL points at /tpl/203.zip on the mock server, so a click downloads
        // from the route added below.
        json(MV + "appData", "{\"code\":10000,\"data\":[{\"id\":\"203\",\"name\":\"Beat\",\"cover\":\"" + base()
                + "/c.png\",\"file\":\"" + base() + "/tpl/203.zip\",\"updatetime\":\"1714350000\"}]}");
        // These are the zip bytes from archive(), served as the template download.
        routes.put("/tpl/203.zip", r -> new MockResponse().setBody(new Buffer().write(zip)));

        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        MusicAEFragment fragment = new MusicAEFragment(base() + MV + "typeData", base() + MV + "appData", false, true);
        // commitNow attaches the fragment synchronously, so getView is usable on the next line.
        editor.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
        View root = fragment.getView();
        // The test waits until ll_ae shows, meaning the template list has loaded.
        waitFor(() -> root.findViewById(R.id.ll_ae).getVisibility() == View.VISIBLE);
        // The appData request must carry the category id taken from typeData (12) and type=mvae2.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith(MV + "appData") && r.contains("category=12") && r.contains("type=mvae2")));
        RecyclerView sorts = root.findViewById(R.id.rv_ae_sort);
        // The server's one category is expected at position 1; position 0 holds another entry,
        // whose click is checked at the end of the test.
        waitFor(() -> sorts.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Beat", ((TextView) sorts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sortName)).getText().toString());

        RecyclerView templates = root.findViewById(R.id.rv_ae);
        waitFor(() -> templates.findViewHolderForAdapterPosition(0) != null);
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> !editor.chosen.isEmpty());
        AETemplateInfo info = editor.chosen.get(0);
        assertEquals("203", info.getAeId());
        // appData gives no picture count, so the expected 8 has to come from the downloaded
        // template.
        assertEquals(8, info.getPicNum());
        // The data path must point at the unpacked folder that holds config.json.
        assertTrue(new File(info.getDataPath(), "config.json").exists());
        // The icon path is expected to end in cover.png rather than the c.png cover URL from the
        // list.
        assertTrue(info.getIconPath().endsWith("cover.png"));

        sorts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking category position 0 hands null to the editor, which becomes the second recorded
        // call.
        assertNull(editor.chosen.get(1));
    }

    @Test
    public void failedListShowsError() {
        json(MV + "typeData", "{\"code\":10000,\"data\":[{\"id\":\"12\",\"name\":\"Beat\"}]}");
        // The template list answers with error code 60002 and a message; the fragment is expected
        // to show load_http_failed in tvLoading, not the server text.
        json(MV + "appData", "{\"code\":60002,\"msg\":\"category not found\"}");
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        MusicAEFragment fragment = new MusicAEFragment(base() + MV + "typeData", base() + MV + "appData", false, true);
        editor.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
        TextView loading = fragment.getView().findViewById(R.id.tvLoading);
        waitFor(() -> loading.getText().toString().equals(editor.getString(R.string.load_http_failed)));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void categoryFailureAfterRemovalIsDropped() {
        // typeData answers 500 after a one-second body delay, so the failure arrives after the
        // fragment is gone.
        routes.put(MV + "typeData", r -> new MockResponse().setResponseCode(500).setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        MusicAEFragment fragment = new MusicAEFragment(base() + MV + "typeData", base() + MV + "appData", false, true);
        editor.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
        editor.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        java.util.List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        // RxJava sends errors it cannot deliver to a subscriber to this handler, so a failure
        // reaching a disposed chain would land in errors.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errors::add);
        try {
            long until = System.currentTimeMillis() + 2000;
            // The test waits two seconds, longer than the one-second delay, so the failed response
            // has surely arrived.
            waitFor(() -> System.currentTimeMillis() > until);
        } finally {
            // The handler is reset in finally so later tests get default RxJava error handling.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
        assertTrue(requests.stream().anyMatch(r -> r.startsWith(MV + "typeData")));
        // Using errors.toString() as the message shows the captured throwables if the check fails.
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
