/*
 * Drives VirtualVideo end to end under Robolectric with the fake media from TestMedia. The tests
 * check preview playback on the main looper, snapshots that must run off the main thread, the
 * result export gives at the licence check, how captions, effects, filters, picture-in-picture and
 * music become engine layer models, and that rebuilding does not duplicate layers. setUp
 * initialises the SDK and writes a red photo and a 4 s blue clip before every test, and the models
 * helper reads the built layers back from the view's editor for the assertions.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.ProjectInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualVideoJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private String image, video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test depends on the SDK being initialised first; here even null arguments must
        // give true.
        assertTrue(AlvaZa.initialize(app, null, null));
        image = TestMedia.png(tmp.getRoot(), "photo.png", 320, 240, Color.RED);
        video = TestMedia.video(tmp.getRoot(), "clip.mp4", 4000, 1280, 720, Color.BLUE);
    }

    /**
     * A photo scene followed by the 4 s clip scene. The tests expect 7 s in total, so the photo
     * scene lasts 3 s.
     */
    private VirtualVideo timeline() throws Exception {
        VirtualVideo vv = new VirtualVideo();
        vv.addScene(VirtualVideo.createScene().addMedia(new MediaObject(image)));
        vv.addScene(VirtualVideo.createScene().addMedia(new MediaObject(video)));
        return vv;
    }

    /**
     * Keeps the editor's models of one runtime type, in the editor's order, so index-based asserts
     * depend on the order in which layers are added.
     */
    private static <T> List<T> models(VirtualVideoView view, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (M m : view.getPlaybackView().getEditor().getModels()) {
            if (type.isInstance(m)) {
                out.add(type.cast(m));
            }
        }
        return out;
    }

    @Test
    public void previewPlaysTheTimeline() throws Exception {
        VirtualVideo vv = timeline();
        assertEquals(7f, vv.getDuration(), 0);
        VirtualVideoView view = new VirtualVideoView(app, null);
        final List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            public boolean onPlayerError(int what, int extra, String message) {
                events.add("error " + what);
                return true;
            }

            public void onPlayerCompletion() {
                events.add("completion");
            }

            public void onGetCurrentPosition(float position) {
            }
        });
        vv.build(view);
        // Runs the callbacks posted to the main looper; "prepared" must be the first event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("prepared", events.get(0));
        assertEquals(7f, view.getDuration(), 0);
        List<MGroup> scenes = models(view, MGroup.class);
        assertEquals(2, scenes.size());
        // Layer times are in milliseconds, while the public API uses seconds: the second scene
        // starts at 3 s.
        assertEquals(3000, scenes.get(1).getTimelineStart());

        view.start();
        // Advances Robolectric's main-looper clock by 1.5 s; the position must follow it within
        // 0.05 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(view.isPlaying());
        assertEquals(1.5f, view.getCurrentPosition(), 0.05f);
        view.pause();
        // While paused, another 0.5 s on the clock must not move the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1.5f, view.getCurrentPosition(), 0.05f);
        final List<Float> seeks = new ArrayList<>();
        // Clearing the listener with null must be accepted before a new one is set.
        view.setOnSeekCompleteListener(null);
        view.setOnSeekCompleteListener(new PlayerControl.OnSeekCompleteListener() {
            public void onSeekComplete(float position) {
                seeks.add(position);
            }
        });
        view.seekTo(6.5f);
        // The seek callback has already run when seekTo returns, without idling the looper.
        assertEquals(Collections.singletonList(6.5f), seeks);
        assertEquals(6.5f, view.getCurrentPosition(), 0.001f);
        view.start();
        // Playing 1 s from 6.5 s passes the 7 s end, so playback stops, completion is the last
        // event and the position stays at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(view.isPlaying());
        assertEquals("completion", events.get(events.size() - 1));
        assertEquals(7f, view.getCurrentPosition(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotsRunOffTheMainThreadOnly() throws Exception {
        final VirtualVideo vv = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video));
        vv.addScene(scene);
        final Bitmap cover = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        try {
            // On the main thread the call must throw SnapshotOnMainThreadException instead of
            // returning.
            vv.getSnapshot(app, 0.2f, cover, false);
            fail("main thread");
        } catch (SnapshotOnMainThreadException expected) {
        }
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                // The snapshot and release both run on the worker thread. If the worker hangs,
                // join gives up after 10 s and the checks below fail.
                ok.set(vv.getSnapshot(app, 0.2f, cover, false));
                vv.release();
            }
        });
        worker.start();
        worker.join(10000);
        assertTrue(ok.get());
        // The centre pixel is blue because every registered frame of the clip is solid blue.
        assertEquals(Color.BLUE, cover.getPixel(320, 180));
    }

    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception {
        VirtualVideo vv = timeline();
        final List<String> results = new ArrayList<>();
        ExportListener listener = new ExportListener() {
            public void onExportStart() {
                results.add("start");
            }

            public boolean onExporting(int progress, int max) {
                return true;
            }

            public void onExportEnd(int result, int extra, String info) {
                results.add(result + " " + extra + " " + info);
            }
        };
        String out = tmp.getRoot() + "/out/video.mp4";
        // Both exports end in onExportEnd with the auth-failure code, extra −401 and that exact
        // message. Only two results are recorded and neither is "start", so onExportStart is not
        // called before this check.
        vv.export(app, out, new VideoConfig(), listener);
        vv.export(app, out, new VideoConfig(), listener);
        assertEquals(2, results.size());
        assertEquals(VirtualVideo.WHAT_CODE_AUTH_FAILED + " -401 AlvaZa auth faild", results.get(0));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void captionsEffectsAndFiltersBecomeEngineLayers() throws Exception {
        VirtualVideo vv = timeline();
        // The caption shows from 1 to 3 s in a 0.4x0.2 rect. It moves in from (0, 0.7) over 0.5 s
        // and zooms out by 2 over 0.4 s.
        CaptionLiteObject caption = new CaptionLiteObject(image, 320, 240)
                .setTimelineRange(1, 3).setShowRectF(new RectF(0.1f, 0.7f, 0.5f, 0.9f));
        CaptionAnimation animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
        animation.setMoveIn(new PointF(0, 0.7f), 0.5f);
        animation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
        animation.setZoomOut(2f, 0.4f);
        vv.addCaption(new CaptionObject(Collections.singletonList(caption)).setAnimation(animation));
        vv.changeFilter(VisualFilterConfig.FILTER_ID_DARK, 0.4f);
        vv.addEffect(EffectType.SHAKE, 0, 1);
        vv.addEffect(new EffectInfo(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR, 4, 5));
        vv.setTrailer(new Trailer(image, 2, 0.5f));
        MediaObject pip = new MediaObject(image);
        pip.setTimelineRange(1, 2.5f);
        pip.setShowRectF(new RectF(0.6f, 0.1f, 0.9f, 0.4f));
        vv.addPIPMediaObject(pip);
        VirtualVideoView view = new VirtualVideoView(app, null);
        vv.build(view);

        // Four SEO layers are expected. The move-in runs 1000–1500 ms from the same-size rect
        // shifted to x = 0 toward the caption rect. The zoom-out starts at 3000 − 400 = 2600 ms
        // and grows the 0.4 width to 0.8. The trailer runs from the 7 s end for its 2 s.
        List<SEO> seos = models(view, SEO.class);
        assertEquals(4, seos.size());
        SEO entry = seos.get(0);
        assertEquals(1000, entry.getTimelineStart());
        assertEquals(1500, entry.getTimelineEnd());
        assertEquals(new RectF(0, 0.7f, 0.4f, 0.9f), entry.getShowRect());
        assertEquals(new RectF(0.1f, 0.7f, 0.5f, 0.9f), entry.getMotion());
        assertEquals(2600, seos.get(2).getTimelineStart());
        assertEquals(0.8f, seos.get(2).getMotion().width(), 1e-5f);
        SEO trailer = seos.get(3);
        assertEquals(7000, trailer.getTimelineStart());
        assertEquals(9000, trailer.getTimelineEnd());

        List<AnimationEffects> effects = models(view, AnimationEffects.class);
        // SHAKE over 0–1 s becomes seven AnimationEffects layers (the second spans 100–300 ms),
        // and the blur adds one more, last, starting at 4000 ms.
        assertEquals(7 + 1, effects.size());
        assertEquals(65552, effects.get(1).getEffectId());
        assertEquals(100, effects.get(1).getTimelineStart());
        assertEquals(300, effects.get(1).getTimelineEnd());
        AnimationEffects blur = effects.get(effects.size() - 1);
        assertEquals(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR, blur.getEffectId());
        assertEquals(4000, blur.getTimelineStart());

        // Groups come in order: the two scenes, then the picture-in-picture item with its 1–2.5 s
        // range and its show rect.
        List<MGroup> groups = models(view, MGroup.class);
        assertEquals(3, groups.size());
        assertEquals(1000, groups.get(2).getTimelineStart());
        assertEquals(2500, groups.get(2).getTimelineEnd());
        assertEquals(new RectF(0.6f, 0.1f, 0.9f, 0.4f), groups.get(2).getItems().get(0).getShowRect());
        // The global filter reaches the first scene's photo, with its strength stored as param
        // "value0".
        ImageObject photo = groups.get(0).getItems().get(0);
        assertEquals(VisualFilterConfig.FILTER_ID_DARK, photo.getFilters().get(0).id);
        assertEquals(0.4f, photo.getFilters().get(0).params.getParam("value0"), 0);
    }

    @Test
    public void repeatTimeEffectSplitsTheClip() throws Exception {
        VirtualVideo vv = new VirtualVideo();
        MediaObject clip = new MediaObject(video);
        // Trimmed to 0.5–4 s, the clip lasts 3.5 s. REPEAT over 1–2 s splits it into three parts.
        // The middle part plays at speed 3 and loops, and the outer parts keep the trim offsets:
        // timeline 0–1 s is source 0.5–1.5 s, and 2–3.5 s is source 2.5–4 s.
        clip.setTimeRange(0.5f, 4f);
        ArrayList<EffectInfo> effects = new ArrayList<>();
        effects.add(new EffectInfo(EffectType.REPEAT, 1, 2));
        clip.setEffectInfos(effects);
        vv.addScene(VirtualVideo.createScene().addMedia(clip));
        VirtualVideoView view = new VirtualVideoView(app, null);
        vv.build(view);

        List<ImageObject> parts = models(view, MGroup.class).get(0).getItems();
        assertEquals(3, parts.size());
        int[][] expected = {{0, 1000, 500, 1500}, {1000, 2000, 1500, 2500}, {2000, 3500, 2500, 4000}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], parts.get(i).getTimelineStart());
            assertEquals(expected[i][1], parts.get(i).getTimelineEnd());
            assertEquals(expected[i][2], parts.get(i).getTrimStart());
            assertEquals(expected[i][3], parts.get(i).getTrimEnd());
        }
        assertEquals(3f, parts.get(1).getSpeed(), 0);
        assertTrue(((VideoObject) parts.get(1)).isLoop());
    }

    @Test
    public void musicAndAudioSettingsReachTheTracks() throws Exception {
        VirtualVideo vv = timeline();
        String song = TestMedia.wav(tmp.getRoot(), "song.wav", 3000, 500);
        // The song's 1–2 s part is placed on the timeline from 0 to 4.5 s, with mix factor 60.
        vv.addMusic(song, 1f, 2f, 0f, 4.5f, 60, 1f, true);
        VirtualVideoView view = new VirtualVideoView(app, null);
        vv.build(view);

        // One second of music fills 4.5 s as five pieces. The last runs 4000–4500 ms, so its trim
        // ends at 1000 + 500.
        List<AudioObject> music = models(view, AudioObject.class);
        assertEquals(5, music.size());
        assertEquals(1000, music.get(0).getTrimStart());
        assertEquals(2000, music.get(0).getTrimEnd());
        assertEquals(4000, music.get(4).getTimelineStart());
        assertEquals(4500, music.get(4).getTimelineEnd());
        assertEquals(1500, music.get(4).getTrimEnd());
        assertEquals(60, music.get(2).getMixFactor());
        // Mix and filter setters called after build must update the layers that already exist.
        vv.setMusicMixFactor(80);
        assertEquals(80, music.get(4).getMixFactor());

        VideoObject clip = (VideoObject) models(view, MGroup.class).get(1).getItems().get(0);
        vv.setOriginalMixFactor(30);
        assertEquals(30, clip.getMixFactor());
        vv.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 1.5f);
        // The music filter is stored as the enum's ordinal, on the clip and on the music alike.
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), clip.getMusicFilterType());
        assertEquals(1f, clip.getMusicFilterParams().getParam("pitch"), 0);
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), music.get(0).getMusicFilterType());

        final AtomicReference<List<Float>> beats = new AtomicReference<>();
        // The callback may arrive on another thread, so its result is handed over under the lock.
        // The null check avoids waiting when the result has already arrived, and the wait gives up
        // after 10 s.
        vv.getCadenceTime(0.5f, new VirtualAudio.CadenceTimeCallback() {
            public void onCadenceTime(List<Float> found) {
                synchronized (beats) {
                    beats.set(found);
                    beats.notifyAll();
                }
            }
        });
        synchronized (beats) {
            if (beats.get() == null) {
                beats.wait(10000);
            }
        }
        assertNotNull(beats.get());
        // Clicks every 0.5 s in the file; the music plays its 1..2 s part from timeline 0.
        assertEquals(2, beats.get().size());
        assertEquals(0f, beats.get().get(0), 0.03f);
        assertEquals(0.5f, beats.get().get(1), 0.03f);
    }

    @Test
    public void rebuildingKeepsOneCopyOfEachLayer() throws Exception {
        final VirtualVideo vv = new VirtualVideo();
        Scene scene = VirtualVideo.createScene().addMedia(new MediaObject(video));
        // A 2 s AE project from the same clip path is added to the scene at 1 s.
        scene.addAEFragment(new ProjectInfo(video, 1280, 720, 2f), 1f);
        vv.addScene(scene);
        final List<Float> drawn = new ArrayList<>();
        vv.addCustomDraw(new CustomDrawObject(2f, 3.5f) {
            public void onDraw(float time) {
                drawn.add(time);
            }
        });
        vv.addEffect(EffectType.SHAKE, 0, 1);
        VirtualVideoView view = new VirtualVideoView(app, null);
        // updateEffects alone already adds the seven SHAKE layers. Two builds, a snapshot on
        // another thread and another updateEffects must leave the same counts, so each pass
        // replaces layers instead of adding more.
        vv.updateEffects(view);
        assertEquals(7, models(view, AnimationEffects.class).size());
        vv.build(view);
        vv.build(view);
        assertEquals(7, models(view, AnimationEffects.class).size());
        Thread snapshot = new Thread(new Runnable() {
            public void run() {
                vv.getSnapshot(app, 0.2f, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), false);
            }
        });
        snapshot.start();
        snapshot.join(10000);
        vv.updateEffects(view);
        assertEquals(7, models(view, AnimationEffects.class).size());
        // The clip and the AE fragment together still give exactly one VideoObject and one
        // AudioObject.
        assertEquals(1, models(view, VideoObject.class).size());
        assertEquals(1, models(view, AudioObject.class).size());
        CustomDrawM layer = models(view, CustomDrawM.class).get(0);
        assertEquals(1000, layer.getTimelineStart());
        assertEquals(3500, layer.getTimelineEnd());
        // Drawing the layer at 0.8 must call the object's onDraw once, with time 1.
        layer.onDraw(new com.alvaza.graphics.Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), 0.8f);
        assertEquals(Collections.singletonList(1f), drawn);
    }
}
