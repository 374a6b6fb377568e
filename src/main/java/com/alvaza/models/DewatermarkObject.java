package com.alvaza.models;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.DewatermarkBlend;
import com.alvaza.utils.MiscUtils;

/** Hides an area (fractions of the frame) between two times (s): mosaic, blur or watermark removal. */
public class DewatermarkObject {
    /** Engine filter that fills an area from its surroundings. */
    public static final int FILTER_ID_DEWATERMARK = 65553;

    public enum Type {mosaic, blur, watermark}

    private final Type type;
    private final RectF rect;
    private float value = 0.5f;
    private float start, end;
    private transient Object bindObject;

    public DewatermarkObject(Type type, RectF rect) {
        this.type = type;
        this.rect = new RectF(rect);
    }

    public Type getType() {
        return type;
    }

    public RectF getRect() {
        return new RectF(rect);
    }

    /** Strength 0..1 (mosaic cell size or blur radius). */
    public DewatermarkObject setValue(float value) {
        this.value = Math.max(0, Math.min(1, value));
        return this;
    }

    public float getValue() {
        return value;
    }

    public DewatermarkObject setTimelineRange(float start, float end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public float getTimelineStart() {
        return start;
    }

    public float getTimelineEnd() {
        return end;
    }

    /** The area as a caption layer for mosaic and blur; null for watermark removal. */
    public CaptionLiteObject getLiteObject() {
        if (type == Type.watermark) {
            return null;
        }
        return new CaptionLiteObject("asset://dewatermark", 1, 1)
                .setShowRectF(new RectF(rect)).setTimelineRange(start, end);
    }

    /** The watermark-removal layer over the area. */
    public AnimationEffects createEffect() {
        VisualM.FilterParams params = new VisualM.FilterParams().setParam("left", rect.left)
                .setParam("top", rect.top).setParam("right", rect.right).setParam("bottom", rect.bottom);
        return new AnimationEffects(FILTER_ID_DEWATERMARK, params, MiscUtils.s2ms(start), MiscUtils.s2ms(end));
    }

    public void bindInternalObject(Object obj) {
        bindObject = obj;
    }

    public Object getBindInternalObject() {
        return bindObject;
    }

    /** Releases the engine layer made for this object. */
    public void recycle() {
        if (bindObject instanceof M) {
            ((M) bindObject).release();
        } else if (bindObject instanceof DewatermarkBlend) {
            ((DewatermarkBlend) bindObject).release();
        }
        bindObject = null;
    }

    @Override
    public DewatermarkObject clone() {
        return new DewatermarkObject(type, rect).setValue(value).setTimelineRange(start, end);
    }
}
