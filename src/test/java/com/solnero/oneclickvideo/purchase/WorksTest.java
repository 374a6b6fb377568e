/*
 * Robolectric tests of the works list in PersonCenterActivity, with videos written into the save
 * folder. video() creates a small file there and registers a duration with Robolectric's metadata
 * shadow. The tests check the count header "作品(n)", the duration labels, play, share and confirmed
 * delete, that a rescan applies its new list only when main-looper work runs, and that a save path
 * which is no directory leaves the list empty.
 */
package com.solnero.oneclickvideo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnero.baselibrary.Constant;
import com.solnero.oneclickvideo.AppTestSupport;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** My works — the save folder's videos with their durations; play, share and delete one. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest extends AppTestSupport {

    /**
     * Writes a 64-byte file under the save path, creating the folder if needed. A negative ms
     * registers no duration, which the listing is expected to skip, as notes.txt shows.
     */
    static File video(String name, long ms) throws Exception {
        File dir = new File(Constant.INSTANCE.getAEVideoSavePath());
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[64]);
        // The shadow returns this duration string for the file's path. For example, 125_700 ms is
        // 125.7 s and is shown as "02:05", the fraction dropped, while 3_000 ms shows as "00:03".
        if (ms >= 0) ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return f;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void worksShowWithDurationsAndPlayShareAndDeleteAfterConfirmation() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File a = video("a.mp4", 125_700), b = video("b.mp4", 3_000);
        video("notes.txt", -1);
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        RecyclerView grid = pc.findViewById(R.id.content_recycleview);
        // Waits until both rows exist and the second row's holder is laid out, so either one can
        // be read.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("作品(2)", text(pc.getWindow().getDecorView(), R.id.product_num));
        // The test does not fix the list order, so a's row is taken from the activity's file list
        // and 1 - row is b's.
        int row = pc.getFileList().indexOf(a);
        View item = grid.findViewHolderForAdapterPosition(row).itemView;
        assertEquals("02:05", text(item, R.id.time_textview));
        assertEquals("00:03", text(grid.findViewHolderForAdapterPosition(1 - row).itemView, R.id.time_textview));

        allowClick();
        item.findViewById(R.id.itemLayout).performClick();
        // Tapping a row opens the player with the file's absolute path and a flag saying it came
        // from the works list.
        Intent play = shadowOf(pc).getNextStartedActivity();
        assertEquals(ProductPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), play.getStringExtra("video_path"));
        assertTrue(play.getBooleanExtra("fromPersonCenterWorks", false));

        item.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(pc).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        item.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps the file. Only the dialog's delete button removes it,
        // and then the list and the count header drop to one.
        confirm.findViewById(R.id.cancel).performClick();
        assertTrue(a.exists());
        item.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertFalse(a.exists());
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && text(pc.getWindow().getDecorView(), R.id.product_num).equals("作品(1)"));
        assertEquals(b, pc.getFileList().get(0));
    }

    @Test
    public void aRescanChangesTheShownWorksOnlyOnTheMainThread() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        video("a.mp4", 1_000);
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        waitFor(() -> pc.getFileList().size() == 1);
        video("b.mp4", 2_000);
        // Adds b and rescans. Sleeping up to 150 × 10 ms runs no main-looper work, so the list
        // must still hold one file afterwards. It reaches two only within waitFor.
        pc.initWorkLibrary();
        for (int i = 0; i < 150 && pc.getFileList().size() == 1; i++) Thread.sleep(10);
        assertEquals(1, pc.getFileList().size());
        waitFor(() -> pc.getFileList().size() == 2 && text(pc.getWindow().getDecorView(), R.id.product_num).equals("作品(2)"));
    }

    @Test
    public void aSaveFolderThatCannotBeListedShowsNoWorks() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File a = video("a.mp4", 1_000);
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        waitFor(() -> pc.getFileList().size() == 1);
        // Removes the file and the folder, then writes a plain file at the folder's path. Java's
        // File.listFiles gives null for a non-directory, and the rescan must end with an empty
        // list and "作品(0)".
        assertTrue(a.delete() && a.getParentFile().delete());
        Files.write(a.getParentFile().toPath(), new byte[1]);
        pc.initWorkLibrary();
        waitFor(() -> pc.getFileList().isEmpty() && text(pc.getWindow().getDecorView(), R.id.product_num).equals("作品(0)"));
    }
}
