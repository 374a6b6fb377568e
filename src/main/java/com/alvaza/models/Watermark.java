package com.alvaza.models;

import android.graphics.RectF;
import android.view.Gravity;

/**
 * An image over the whole exported video, placed by gravity (with x/y offsets as fractions of
 * the frame) or by a show rect (fractions of the frame, 0..1).
 */
public class Watermark {
    private final String path;
    private int gravity = Gravity.END | Gravity.BOTTOM;
    private float xAdj;
    private float yAdj;
    private RectF showRect;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Watermark setGravity(int gravity) {
        this.gravity = gravity;
        showRect = null;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public Watermark setXAdj(float xAdj) {
        this.xAdj = xAdj;
        return this;
    }

    public float getXAdj() {
        return xAdj;
    }

    public Watermark setYAdj(float yAdj) {
        this.yAdj = yAdj;
        return this;
    }

    public float getYAdj() {
        return yAdj;
    }

    public Watermark setShowRect(RectF rect) {
        showRect = rect == null ? null : new RectF(rect);
        return this;
    }

    /** Null while placed by gravity. */
    public RectF getShowRect() {
        return showRect;
    }
}
