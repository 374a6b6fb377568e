/*
 * Robolectric test of the finished-video screen, run as one scenario. A 3-second video file is
 * registered with ShadowMediaPlayer, and the player is driven by hand from surface creation
 * through the rendering-start event. The test then checks the shown duration, the fullscreen round
 * trip, and sharing to WeChat, to Douyin (not installed) and through the system chooser, along
 * with the analytics events these record. Finally, the back-home button must close the play screen
 * and the person center but keep MainActivity.
 */
package com.solnero.oneclickvideo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solnero.baselibrary.manager.ActivityManager;
import com.solnero.oneclickvideo.AppTestSupport;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.MainActivity;
import com.solnero.oneclickvideo.activity.personcenter.PersonCenterActivity;
import com.solnero.oneclickvideo.activity.personcenter.ProductPlayActivity;
import com.solnero.oneclickvideo.widget.XjVideoPlayer;
import com.solnero.sensors.SensorsTracker;
import com.solnero.sensors.SensorsTrackerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/** A made video plays with its duration and cover, is shared, and "home" closes the rest. */
@RunWith(RobolectricTestRunner.class)
public class ProductPlayTest extends AppTestSupport {

    @Test
    public void theVideoPlaysWithItsDurationAndCoverSharesAndGoesBackHome() throws Exception {
        // The 3_000 here and in MediaInfo is 3000 ms, which the player formats as "00:03";
        // MediaInfo's second argument is a preparation delay of 0.
        File video = WorksTest.video("made.mp4", 3_000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3_000, 0));
        // The activity stack is cleared so the back-home step sees only the three activities
        // created below.
        ActivityManager.INSTANCE.getStack().clear();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is set to false before MainActivity is created.
        prefs().setBoolean("isfirstttt", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        // The fromPersonCenterWorks flag is set when this screen is opened.
        Intent open = new Intent(app(), ProductPlayActivity.class).putExtra("video_path", video.getPath()).putExtra("fromPersonCenterWorks", true);
        ProductPlayActivity play = Robolectric.buildActivity(ProductPlayActivity.class, open).setup().get();

        XjVideoPlayer player = play.findViewById(R.id.xjplayer);
        assertEquals(video.getPath(), player.jzDataSource.getCurrentUrl().toString());
        // The cover is loaded from the video before playback starts.
        waitFor(() -> player.posterImageView.getDrawable() != null);
        // The display hands the player its surface; the decoder then reports its first frame.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 720, 1280);
        waitFor(() -> player.state == Jzvd.STATE_PREPARED);
        // Playback only counts as started once the decoder reports rendering start, which this
        // sends to the player's MediaPlayer.
        shadowOf(((JZMediaSystem) player.mediaInterface).mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        waitFor(() -> player.state == Jzvd.STATE_PLAYING && player.totalTimeTextView.getText().toString().equals("00:03"));
        player.fullscreenButton.performClick();
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        // backPress returns true because it handled leaving fullscreen; playback must continue
        // afterwards.
        assertTrue(Jzvd.backPress());
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
        assertEquals(Jzvd.STATE_PLAYING, player.state);

        // WeChat is installed so its share target resolves; Douyin is not, so its tap starts
        // nothing and shows share_app_absent.
        shadowOf(app().getPackageManager()).installPackage(pkg("com.tencent.mm"));
        play.findViewById(R.id.wechat_linearlayout).performClick();
        Intent wechat = shadowOf(play).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), wechat.getComponent());
        assertTrue(((Uri) wechat.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("made.mp4"));
        // The Share event records the channel, which is the Chinese name for WeChat.
        assertEquals("微信", lastEvent("Share").get("hd_channel"));
        play.findViewById(R.id.douyin_linearlayout).performClick();
        assertNull(shadowOf(play).getNextStartedActivity());
        assertEquals(play.getString(com.dordavia.R.string.share_app_absent), ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.more_linearlayout).performClick();
        Intent more = shadowOf(play).getNextStartedActivity();
        // The "more" row wraps a stream intent for the same file in a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertEquals(Uri.fromFile(video), ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("作品", lastEvent("Click").get("hd_tab_name"));

        play.findViewById(R.id.btn_back_home).performClick();
        assertTrue(play.isFinishing());
        assertTrue(pc.isFinishing());
        assertFalse(main.isFinishing());
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /**
     * Searches from the end so the latest event with that name wins. It returns null if there is
     * none, so calling .get on the result then throws.
     */
    private static Map<String, Object> lastEvent(String name) {
        List<SensorsTracker.Event> events = SensorsTrackerFactory.getSensorsTracker().getEvents();
        for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).name.equals(name)) return events.get(i).properties;
        return null;
    }
}
