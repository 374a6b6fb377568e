/*
 * Checks that CaptionAnimation and CaptionLiteObject survive a write to and read from an Android
 * Parcel with their settings intact. It also checks that a CaptionLiteObject can be read from an
 * older, hand-written field layout.
 */
package com.alvaza.models.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation.CaptionAnimationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptionParcelRulesTest {
    /**
     * The data position must be reset to 0 before reading, or the creator would start at the end
     * of what was written. The parcel is recycled once the copy has been built.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void captionAnimationRoundTripsAllItsSettings() {
        CaptionAnimation a = new CaptionAnimation(CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
        a.setAnimationTypeOut(CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
        // A zoom-in of 5 comes back as 3, so the stored factor is limited to 3.
        a.setZoomIn(5f, 0.4f);
        a.setExpandOut(0.6f, true);
        a.setFadeInOut(false, 0.2f, 0.3f);
        // A move-in point is kept even though the in-animation type is ZOOM, so all settings are
        // stored whatever type is chosen.
        a.setMoveIn(new PointF(0.1f, 0.2f), 0.4f);

        CaptionAnimation b = roundTrip(a, CaptionAnimation.CREATOR);
        assertEquals(CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM, b.getAnimationType());
        assertEquals(CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND, b.getAnimationTypeOut());
        assertEquals(3f, b.getZoomIn(), 0);
        assertEquals(0.6f, b.getOutDuration(), 0);
        assertTrue(b.isExpandOut());
        assertEquals(0.3f, b.getFadeOut(), 0);
        assertEquals(new PointF(0.1f, 0.2f), b.getPushStartPointF());
    }

    @Test
    public void liteCaptionRoundTripsFramesPointsFiltersAndAnimation() throws Exception {
        // Setting four corner points, not a rect, makes the caption report that it is not shown by
        // rect.
        CaptionLiteObject c = new CaptionLiteObject("asset://sticker.png", 200, 100)
                .setTimelineRange(1, 4).setAngle(30).setFadeInOut(0.2f, 0.3f)
                .setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1));
        // A frame time of 0.5 s is stored as 500 ms.
        c.addMediaFilePath(0.5f, "asset://frame1.png");
        c.setCaptionAnimation(new CaptionAnimation(CaptionAnimationType.MO_ANIMATION_TYPE_MOVE));
        c.changeFilter(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR, 0.5f));

        CaptionLiteObject b = roundTrip(c, CaptionLiteObject.CREATOR);
        assertEquals("asset://sticker.png", b.getPath());
        assertEquals(4f, b.getTimelineEnd(), 0);
        assertEquals(30, b.getAngle());
        assertEquals(0.3f, b.getFadeOutTime(), 0);
        assertEquals(false, b.isShowByRectF());
        assertEquals(new PointF(1, 1), b.getRb());
        assertEquals(500, b.getFrameList().get(0).time);
        assertEquals("asset://frame1.png", b.getFrameList().get(0).path);
        assertEquals(CaptionAnimationType.MO_ANIMATION_TYPE_MOVE, b.getCaptionAnimation().getAnimationType());
        // The filter lists are compared with equals, element by element.
        assertEquals(c.getFilterList(), b.getFilterList());
    }

    @Test
    public void liteCaptionReadsTheLegacyLayout() {
        // The older layout is written field by field: path, width, height, start, end, show rect,
        // two floats, two ints, then the animation. Only the path, end, rect and animation are
        // checked, and this layout must read back with no frames and shown by rect.
        Parcel p = Parcel.obtain();
        p.writeString("asset://old.png");
        p.writeInt(64);
        p.writeInt(32);
        p.writeFloat(2f);
        p.writeFloat(5f);
        p.writeParcelable(new RectF(0.1f, 0.1f, 0.4f, 0.3f), 0);
        p.writeFloat(0.1f);
        p.writeFloat(0.2f);
        p.writeInt(7);
        p.writeInt(9);
        p.writeParcelable(new CaptionAnimation(CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM), 0);
        p.setDataPosition(0);
        CaptionLiteObject c = CaptionLiteObject.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("asset://old.png", c.getPath());
        assertEquals(5f, c.getTimelineEnd(), 0);
        assertEquals(new RectF(0.1f, 0.1f, 0.4f, 0.3f), c.getShowRectF());
        assertEquals(CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM, c.getCaptionAnimation().getAnimationType());
        assertTrue(c.getFrameList().isEmpty());
        assertTrue(c.isShowByRectF());
    }
}
