/*
 * Turns an image caption into timed SEO layers whose rects are fractions of the frame. build
 * converts times to milliseconds, picks the rect with placement, derives entry and exit spans from
 * the CaptionAnimation, and creates each layer with layer, which also shifts frame times and adds
 * filters. build puts fades on the first and last layer. The instance holds only the frame size,
 * which placement's centred fallback uses.
 */
package com.alvaza.utils.media;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionAnimation.CaptionAnimationType;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.IFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an image caption into caption layers for a frame size: one layer, or with an animation
 * an entry layer, a still layer and an exit layer, each moving between two rects.
 */
public class CaptionSeoBuilder {
    /**
     * Starts at 0x0, which makes the centred fallback in placement cover the whole frame until
     * setSize is called.
     */
    private VirtualVideo.Size size = new VirtualVideo.Size(0, 0);

    public void setSize(VirtualVideo.Size size) {
        this.size = size;
    }

    public static List<SEO> buildList(CaptionLiteObject caption, VirtualVideo.Size size) {
        CaptionSeoBuilder builder = new CaptionSeoBuilder();
        builder.setSize(size);
        return builder.build(caption);
    }

    /** One still layer over the caption's whole range. */
    public static SEO createSeo(CaptionLiteObject caption, VirtualVideo.Size size) {
        // The same rect as start and end keeps the layer still; no fades are set here.
        RectF rect = placement(caption, size);
        return layer(caption, MiscUtils.s2ms(caption.getTimelineStart()), MiscUtils.s2ms(caption.getTimelineEnd()),
                rect, rect);
    }

    public ArrayList<SEO> build(CaptionLiteObject caption) {
        ArrayList<SEO> list = new ArrayList<>();
        int start = MiscUtils.s2ms(caption.getTimelineStart());
        int end = MiscUtils.s2ms(caption.getTimelineEnd());
        RectF rect = placement(caption, size);
        int fadeIn = MiscUtils.s2ms(caption.getFadeInTime());
        int fadeOut = MiscUtils.s2ms(caption.getFadeOutTime());
        CaptionAnimation ca = caption.getCaptionAnimation();
        int in = 0, out = 0;
        if (ca != null) {
            fadeIn = Math.max(fadeIn, MiscUtils.s2ms(ca.getFadeIn()));
            fadeOut = Math.max(fadeOut, MiscUtils.s2ms(ca.getFadeOut()));
            in = motion(ca.getAnimationType()) ? Math.max(0, Math.min(MiscUtils.s2ms(ca.getInDuration()), end - start)) : 0;
            // in is clamped to the caption's length and out to what is left after in, so the spans
            // never overlap or pass end. Example: caption 2000..5000 ms with a 1 s MOVE in and a
            // 2.5 s ZOOM out gives in 1000 and out min(2500, 2000) = 2000.
            out = motion(ca.getAnimationTypeOut()) ? Math.max(0, Math.min(MiscUtils.s2ms(ca.getOutDuration()), end - start - in)) : 0;
            // A FADE type makes no moving layer; its duration only lengthens the fade.
            if (ca.getAnimationType() == CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
                fadeIn = Math.max(fadeIn, MiscUtils.s2ms(ca.getInDuration()));
            }
            if (ca.getAnimationTypeOut() == CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
                fadeOut = Math.max(fadeOut, MiscUtils.s2ms(ca.getOutDuration()));
            }
        }
        if (in > 0) {
            list.add(layer(caption, start, start + in, animatedRect(ca, rect, true), rect));
        }
        // The still layer is skipped when entry and exit meet, as in the example above where both
        // touch 3000 ms; it is added whenever the list is still empty, so list.get(0) below always
        // has a layer, even for an empty range.
        if (end - out > start + in || list.isEmpty()) {
            list.add(layer(caption, start + in, end - out, rect, rect));
        }
        if (out > 0) {
            list.add(layer(caption, end - out, end, rect, animatedRect(ca, rect, false)));
        }
        // When only one layer exists it gets both fades, because the second setFade overwrites the
        // first.
        list.get(0).setFade(fadeIn, 0);
        SEO last = list.get(list.size() - 1);
        last.setFade(last == list.get(0) ? fadeIn : 0, fadeOut);
        return list;
    }

    private static boolean motion(CaptionAnimationType type) {
        return type != null && type != CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    }

    /** Where an entry starts (or an exit ends): pushed from a point, zoomed, or folded to its left edge. */
    private static RectF animatedRect(CaptionAnimation ca, RectF rect, boolean entry) {
        CaptionAnimationType type = entry ? ca.getAnimationType() : ca.getAnimationTypeOut();
        RectF r = new RectF(rect);
        if (type == CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            PointF p = entry ? ca.getPushStartPointF() : ca.getPushEndPointF();
            // offsetTo moves the top-left corner to the point and keeps the size; with no point
            // the rect stays where it is.
            if (p != null) {
                r.offsetTo(p.x, p.y);
            }
        } else if (type == CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            float scale = entry ? ca.getZoomIn() : ca.getZoomOut();
            // Grows or shrinks the rect about its centre: scale 2 on a width of 0.4 gives dx 0.2
            // and a width of 0.8; a scale below 1 gives a negative dx and shrinks it.
            float dx = rect.width() * (scale - 1) / 2, dy = rect.height() * (scale - 1) / 2;
            r.inset(-dx, -dy);
        } else if (type == CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            // Zero width at the left edge; any other type leaves an unchanged copy.
            r.right = r.left;
        }
        return r;
    }

    private static SEO layer(CaptionLiteObject caption, int start, int end, RectF from, RectF to) {
        SEO seo = new SEO(caption.getPath(), caption.getWidth(), caption.getHeight());
        seo.setTimeline(start, end);
        seo.setShowRect(from);
        seo.setMotion(to);
        seo.setAngle(caption.getAngle());
        int captionStart = MiscUtils.s2ms(caption.getTimelineStart());
        for (IFrame frame : caption.getFrameList()) {
            // Frame times count from the caption's start and are shifted to count from this
            // layer's start: caption at 2000 ms, layer at 3000 ms, a frame at 1500 becomes 500.
            seo.addFrame(frame.time - (start - captionStart), frame.path);
        }
        List<VisualFilterConfig> filters = caption.getFilterList();
        for (int i = 0; filters != null && i < filters.size(); i++) {
            // Filters keep their list order; the last argument is true only for the first one.
            seo.addFilter(filters.get(i).getId(), filters.get(i).build(), i == 0);
        }
        seo.commitFilters();
        return seo;
    }

    /**
     * The caption's rect (fractions of the frame): its show rect, the bounds of its four points,
     * or its own pixel size centred in the frame.
     */
    private static RectF placement(CaptionLiteObject caption, VirtualVideo.Size size) {
        // Corner points win unless the caption is shown by rect: the rect starts at lt and takes
        // in rt, lb and rb, skipping null ones, giving their bounding box.
        if (!caption.isShowByRectF() && caption.getLt() != null && caption.getRb() != null) {
            RectF r = new RectF(caption.getLt().x, caption.getLt().y, caption.getLt().x, caption.getLt().y);
            for (PointF p : new PointF[]{caption.getRt(), caption.getLb(), caption.getRb()}) {
                if (p != null) {
                    r.union(p.x, p.y);
                }
            }
            return r;
        }
        if (caption.getShowRectF() != null && !caption.getShowRectF().isEmpty()) {
            return new RectF(caption.getShowRectF());
        }
        // Otherwise the caption's pixel size as a fraction of the frame, capped at 1 and centred:
        // 200x100 in 800x400 gives (0.375, 0.375, 0.625, 0.625); a zero frame side uses the full
        // span.
        float w = size.width > 0 ? Math.min(1, caption.getWidth() / (float) size.width) : 1;
        float h = size.height > 0 ? Math.min(1, caption.getHeight() / (float) size.height) : 1;
        return new RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
    }
}
