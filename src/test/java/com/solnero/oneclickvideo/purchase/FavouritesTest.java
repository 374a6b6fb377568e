/*
 * Robolectric test of the person center's favourites. After login, the person center loads the
 * user's favourite templates from the server and shows their count in the tab label. Tapping the
 * tab shows them in a two-column grid, and tapping an item starts AEDetailActivity for a result
 * with the item's position. The test also checks that the item's id became the current template
 * and the favourite flag is set.
 */
package com.solnero.oneclickvideo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dordavia.AEDetailActivity;
import com.solnero.baselibrary.manager.BaseAEManager;
import com.solnero.oneclickvideo.AppTestSupport;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The account's favourite templates from the server; one opens in the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestSupport {

    @Test
    public void favouritesComeFromTheServerAndOneOpensInTheDetail() {
        // Storage permission is granted before the person center is created.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(false, 100);
        // Two templates, so the tab count is 2 and adapter position 1 is "Fav two".
        json("/api/v4/material/user-favourite", list(tpl("f1", "Fav one", false), tpl("f2", "Fav two", true)));
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        TextView tab = pc.findViewById(R.id.favourite_textview);
        // The label shows the count only after the reply arrives, which makes it a signal that
        // loading has finished.
        waitFor(() -> tab.getText().toString().equals("收藏(2)"));
        // The token "tok" here comes from AppTestSupport's login.
        assertTrue(requestedWith("/api/v4/material/user-favourite", "usertoken", "tok"));

        tab.performClick();
        RecyclerView grid = pc.findViewById(R.id.content_recycleview);
        // Gives the RecyclerView time to lay out so view holders exist for the lookups below.
        settle(100);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView name = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name_textview);
        assertEquals("Fav two", name.getText().toString());

        allowClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(pc).getNextStartedActivityForResult();
        assertEquals(AEDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // Request code 700 and position 1 are what the person center reads back when the detail
        // screen returns.
        assertEquals(700, detail.requestCode);
        assertEquals(1, detail.intent.getIntExtra("ae_position", -1));
        // Opening the detail also makes "f2" the current template and marks the session as coming
        // from favourites.
        assertEquals("f2", ae.getCurrentAeId());
        assertTrue(BaseAEManager.Companion.getInstance().isFromFavourite());
    }
}
