/*
 * Robolectric tests for MediaObject. Before each test a fresh temporary folder gets a 320×240 red
 * PNG and a 1280×720 blue clip that the tests expect back as 4 seconds long. The first test checks
 * how images and videos are detected and that other files are refused. The second test sends a
 * list of configured media through an Intent parcel and checks that the settings come back intact.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VisualFilterConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaObjectJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String image, video;

    @Before
    public void setUp() throws Exception {
        // TestMedia writes the files, and each test starts from new copies.
        image = TestMedia.png(tmp.getRoot(), "photo.png", 320, 240, Color.RED);
        video = TestMedia.video(tmp.getRoot(), "clip.mp4", 4000, 1280, 720, Color.BLUE);
    }

    @Test
    public void probesImagesAndVideosAndRefusesOtherFiles() throws Exception {
        MediaObject picture = new MediaObject(image);
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, picture.getMediaType());
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // An image gets a fixed duration of exactly 3 seconds.
        assertEquals(3f, picture.getDuration(), 0);
        assertTrue(picture.isBlendEnabled());

        MediaObject clip = new MediaObject(video);
        assertEquals(MediaType.MEDIA_VIDEO_TYPE, clip.getMediaType());
        assertEquals(1280, clip.getWidth());
        assertEquals(4f, clip.getDuration(), 0);
        assertTrue(clip.isHasAudio());

        // Both a missing path and an existing text file must throw InvalidArgumentException with
        // the same message.
        for (String bad : new String[]{tmp.getRoot() + "/missing.mp4", tmp.newFile("notes.txt").getPath()}) {
            try {
                new MediaObject(bad);
                fail(bad);
            } catch (InvalidArgumentException expected) {
                assertTrue(expected.getMessage().contains("is not image or video"));
            }
        }
    }

    @Test
    public void aMediaListCrossesAnIntentUnchanged() throws Exception {
        MediaObject clip = new MediaObject(video);
        // A range of 3 seconds played at speed 1.5 lasts 3 / 1.5 = 2 seconds, which is the
        // duration expected after the round trip.
        clip.setTimeRange(0.5f, 3.5f);
        clip.setSpeed(1.5f);
        // The received copy reports this -90 as 270.
        clip.setAngle(-90);
        clip.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
        clip.setShowRectF(new RectF(0.1f, 0.1f, 0.9f, 0.6f));
        clip.setAudioFadeIn(0.3f);
        clip.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.8f,
                new MusicFilterType.MusicReverbOption[]{new MusicFilterType.MusicReverbOption(0.2f, 0.4f)}, null);
        clip.setIndependentMixFactor(true).setForceSWDecoder(true);
        clip.changeFilter(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_DARK, 0.4f));
        ArrayList<EffectInfo> effects = new ArrayList<>();
        effects.add(new EffectInfo(EffectType.REPEAT, 1, 2));
        clip.setEffectInfos(effects);
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(clip);
        list.add(new MediaObject(image));

        Intent intent = new Intent().putParcelableArrayListExtra("media", list);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent to a Parcel and reading it back exercises the same path as
        // sending it to another component.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, because reading from the write position would find no data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need this class loader to recreate MediaObject from the bundle.
        received.setExtrasClassLoader(MediaObject.class.getClassLoader());
        ArrayList<MediaObject> back = received.getParcelableArrayListExtra("media");

        assertEquals(2, back.size());
        MediaObject c = back.get(0);
        // Hash values, the internal object text and @hex identity suffixes differ between the
        // original and the copy, so they are removed, and the rest of toString must match.
        assertEquals(clip.toString().replaceAll("hash='\\d+'|mInternalObj=\\S+|@[0-9a-f]+", ""),
                c.toString().replaceAll("hash='\\d+'|mInternalObj=\\S+|@[0-9a-f]+", ""));
        assertEquals(video, c.getMediaPath());
        assertEquals(270, c.getAngle());
        assertEquals(2f, c.getDuration(), 1e-4);
        assertTrue(c.isIndependentMixFactor() && c.isForceSWDecoder());
        assertEquals(clip.getFilterList(), c.getFilterList());
        assertEquals(EffectType.REPEAT, c.getInternalObj().getEffectEntries().get(0).type);
        // The second value of the reverb option comes back as the first echo parameter's decay.
        assertEquals(0.4f, c.getEchoParam()[0].getDecay(), 0);
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, back.get(1).getMediaType());
        // The image in the list must come back as an image with no audio.
        assertFalse(back.get(1).isHasAudio());
    }
}
