/*
 * Checks the geometry rules that turn a media item's pixel size, rotation, crop and show rect into
 * display ratios, frame placement and output sizes, and checks watermark placement and two
 * MediaHelper rect helpers. Every test builds its own objects from a fake 1920x1080 video written
 * by TestMedia, and the asserts pin exact numbers, so any change to the rounding or truncation of
 * ratios fails here.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Watermark;
import com.alvaza.utils.media.MediaBinder;
import com.alvaza.utils.media.MediaHelper;
import com.alvaza.utils.media.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutSizeRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 2000 ms, 1920x1080 solid green clip in the per-test temporary folder, so tests never share
     * a file.
     */
    private MediaObject wideVideo() throws Exception {
        return new MediaObject(TestMedia.video(tmp.getRoot(), "wide.mp4", 2000, 1920, 1080, Color.GREEN));
    }

    @Test
    public void displayRatioPrefersShowRectThenCropThenTurnedSize() throws Exception {
        MediaObject m = wideVideo();
        // 1920/1080 is 1.777…, but the expected value is 1.77 with zero tolerance, so the ratio is
        // cut to two decimals, not rounded.
        assertEquals(1.77f, m.getDisAspectRatio(0), 0);
        // Turning by 90 degrees swaps the sides: 1080/1920 = 0.5625, cut to 0.56.
        m.setAngle(90);
        assertEquals(0.56f, m.getDisAspectRatio(0), 0);
        // A 600x400 crop overrides the turned size and gives 1.5.
        m.setClipRect(new Rect(0, 0, 600, 400));
        assertEquals(1.5f, m.getDisAspectRatio(0), 0);
        // A full unit show rect does not change the result: the crop's 1.5 still applies, not the
        // rect's own 1.0.
        m.setShowRectF(new RectF(0, 0, 1, 1));
        assertEquals(1.5f, m.getDisAspectRatio(0), 0);
        // A partial show rect's own shape (0.5 wide, 1 tall) sets the ratio. The crop is not
        // scaled by it, which would give 300/400 = 0.75.
        m.setShowRectF(new RectF(0, 0, 0.5f, 1));
        assertEquals(0.5f, m.getDisAspectRatio(0), 0);
    }

    @Test
    public void fitModesPlaceAndCropTheMediaInTheFrame() throws Exception {
        MediaObject m = wideVideo();
        Rect portrait = new Rect(0, 0, 720, 1280);
        // Default fit in a 720x1280 frame uses the cut ratio: 720 / 1.77 ≈ 406.8 px tall,
        // 406.8/1280 ≈ 0.3178, and top = (1 − 0.3178) / 2 ≈ 0.3411.
        m.getInternalObj().updateRect(portrait);
        RectF fit = m.getCoreShowRectF();
        assertEquals(0f, fit.left, 0);
        assertEquals(0.3411f, fit.top, 1e-3f);
        assertEquals(0.3178f, fit.height(), 1e-3f);

        // In expanding mode, the layer fills the whole frame and the source is cropped to the
        // frame's shape.
        m.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        VideoObject layer = new VideoObject(m.getMediaPath(), 2000, 1920, 1080, true);
        MediaBinder.bind(RuntimeEnvironment.getApplication(), layer, m, false, portrait, true);
        assertEquals(new RectF(0, 0, 1, 1), layer.getShowRect());
        // A 720:1280 shape over the full 1080 px height is about 608 px wide, centred at (1920 −
        // 608) / 2 = 656.
        assertEquals(new Rect(656, 0, 1264, 1080), layer.getClipRect());
        // The output ratio follows the frame, 720/1280 = 0.5625, cut to 0.56.
        assertEquals(0.56f, m.getOutputAspectRatio(), 0);
    }

    @Test
    public void outputSizeDefaultsTo640AndLargeSizesUseTheHardwareAlignment() throws Exception {
        Scene scene = new Scene().addMedia(wideVideo());
        VirtualVideo.Size size = new VirtualVideo.Size(0, 0);
        // With no size and ratio 0, the width defaults to 640 and the height comes from the media:
        // 640 / 1.77 ≈ 361.6, expected as 362.
        VirtualVideo.getMediaObjectOutSize(Collections.singletonList(scene), 0, size);
        assertEquals(640, size.width);
        assertEquals(362, size.height);
        // A large requested width is kept as given, but the derived height must be a multiple of
        // 16.
        size.set(4096, 0);
        VirtualVideo.getMediaObjectOutSize(Collections.singletonList(scene), 0, size);
        assertEquals(4096, size.width);
        assertEquals(0, size.height % 16);
        // With width 0, height 1280 and ratio 1, the output is square, so the height sets both
        // sides.
        size.set(0, 1280);
        VirtualVideo.getMediaObjectOutSize(Collections.singletonList(scene), 1f, size);
        assertEquals(1280, size.width);
        assertEquals(1280, size.height);
    }

    @Test
    public void watermarkIsPlacedByGravityWithOffsetsOrByItsRect() throws Exception {
        String logo = TestMedia.png(tmp.getRoot(), "logo.png", 320, 240, Color.WHITE);
        Scene scene = new Scene().addMedia(wideVideo());
        EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        // A 320x240 logo on a 1280x720 output is 0.25 wide and 240/720 tall. Right|bottom gravity
        // with a 0.05 x offset puts its right edge at 0.95 and its left edge at 0.7, and no y
        // offset keeps its bottom at 1.
        MediaUtils.applyWatermark(new Watermark(logo).setGravity(Gravity.RIGHT | Gravity.BOTTOM).setXAdj(0.05f),
                editor, new VirtualVideo.Size(1280, 720), Collections.singletonList(scene));
        // A watermark given an explicit show rect keeps that rect as is and is added after the
        // first, as model 1.
        MediaUtils.applyWatermark(new Watermark(logo).setShowRect(new RectF(0, 0, 0.2f, 0.1f)),
                editor, new VirtualVideo.Size(1280, 720), Collections.singletonList(scene));
        ImageObject byGravity = (ImageObject) editor.getModels().get(0);
        assertEquals(0.7f, byGravity.getShowRect().left, 1e-5f);
        assertEquals(0.95f, byGravity.getShowRect().right, 1e-5f);
        assertEquals(480 / 720f, byGravity.getShowRect().top, 1e-5f);
        assertEquals(1f, byGravity.getShowRect().bottom, 1e-5f);
        // The watermark layer ends at the scene's 2000 ms length.
        assertEquals(2000, byGravity.getTimelineEnd());
        assertEquals(new RectF(0, 0, 0.2f, 0.1f), ((ImageObject) editor.getModels().get(1)).getShowRect());
    }

    @Test
    public void clampRectScalesTheLongSideIntoItsLimits() {
        Rect r = new Rect();
        // The long side 4000 shrinks to 1920, a factor of 0.48, so 3000 becomes 1440.
        MediaHelper.clampRect(4000, 3000, r, 1920);
        assertEquals(new Rect(0, 0, 1920, 1440), r);
        // An input already inside the limit comes back unchanged.
        MediaHelper.clampRect(1000, 500, r, 1920);
        assertEquals(new Rect(0, 0, 1000, 500), r);
        MediaHelper.clampRect(1001, 3001, r, 100);
        assertEquals(new Rect(0, 0, 58, 176), r);
    }

    @Test
    public void fitRectKeepsTheSourceShapeInTheBox() {
        Rect r = new Rect();
        // Fitting 1920x1080 into 720x720 is bound by the width: 1080 × 720 / 1920 = 405.
        MediaHelper.fitRect(1920, 1080, r, 720, 720);
        assertEquals(new Rect(0, 0, 720, 405), r);
        // A portrait source is bound by the height instead, which gives the mirrored 405x720.
        MediaHelper.fitRect(1080, 1920, r, 720, 720);
        assertEquals(new Rect(0, 0, 405, 720), r);
    }
}
