/*
 * Applies a mosaic or blur filter inside the area of a caption layer over a time range in
 * milliseconds. createBlendVisual sets the layer's timeline, wraps the layer in a blend layer with
 * the chosen filter, and keeps that blend. release frees the blend and then the layer.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

/** A mosaic or blur applied inside the area of a caption layer, between two times (ms). */
public class DewatermarkBlend {
    /** Engine filter that pixelates; value0 is the cell size (0..1). */
    public static final int FILTER_ID_MOSAIC = 65549;
    private final SEO seo;
    private final int start, end;
    private final DewatermarkObject.Type type;
    private final float value;
    private BlendVisualM blend;

    public DewatermarkBlend(SEO seo, int start, int end, DewatermarkObject.Type type, float value) {
        this.seo = seo;
        this.start = start;
        this.end = end;
        this.type = type;
        this.value = value;
    }

    public BlendVisualM createBlendVisual() {
        seo.setTimeline(start, end);
        blend = new BlendVisualM(seo);
        // Any type other than mosaic, watermark included, gets the Gaussian blur.
        int id = type == DewatermarkObject.Type.mosaic ? FILTER_ID_MOSAIC : VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR;
        // The strength goes in as value0, the parameter both filters take for their amount.
        blend.setFilter(id, new VisualM.FilterParams().setParam("value0", value), true);
        blend.applyFilter();
        return blend;
    }

    public BlendVisualM getBlendVisual() {
        return blend;
    }

    public SEO getSeo() {
        return seo;
    }

    public void release() {
        // The blend exists only after createBlendVisual has run, so it may still be null here; the
        // caption layer is released either way.
        if (blend != null) {
            blend.release();
        }
        seo.release();
    }
}
