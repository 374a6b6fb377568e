// Stand-in for the video engine core (not rebuilt here): a picture layer (source trim, speed, placement, blend).
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.BlendParameters;

/**
 * Keeps a picture layer's settings in fields and does no drawing. Filters queued with addFilter
 * reach VisualM's applied chain only on commitFilters or commit, and commit also marks the layer
 * dirty. The rect setters copy what they are given, an empty clip rect becomes null, alpha is
 * clamped to 0..1, and a speed of zero or less falls back to 1.
 */
public class ImageObject extends VisualM {
    private int originalAngle, angle, zOrder;
    private boolean active = true, blendEnabled, blendSrcOne, dirty;
    private BlendParameters blendParameters;
    private float speed = 1f, alpha = 1f;
    private AnimationType animationType = AnimationType.STATIC;
    protected int trimStart, trimEnd;
    private RectF showRect;
    private Rect clipRect;

    public ImageObject(String path, int durationMs, int width, int height) {
        super(path, durationMs, width, height);
        trimEnd = durationMs;
    }

    public void addFilter(int id, FilterParams params, boolean first) { setFilter(id, params, first); }
    public void commitFilters() { applyFilter(); }

    public void commit() {
        applyFilter();
        dirty = true;
    }

    public int getWidth() { return mediaWidth; }
    public int getHeight() { return mediaHeight; }
    public int getOriginalAngle() { return originalAngle; }
    public void setOriginalAngle(int angle) { originalAngle = angle; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isActive() { return active; }
    public void setBlendEnabled(boolean enabled) { blendEnabled = enabled; }
    public boolean isBlendEnabled() { return blendEnabled; }
    public void setBlendParameters(BlendParameters parameters) { blendParameters = parameters; }
    public BlendParameters getBlendParameters() { return blendParameters; }
    public void setBlendSrcOne(boolean srcOne) { blendSrcOne = srcOne; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public void setSpeed(float speed) { this.speed = speed > 0 ? speed : 1f; }
    public float getSpeed() { return speed; }
    public void setZOrder(int zOrder) { this.zOrder = zOrder; }
    public void setAnimationType(AnimationType type) { animationType = type; }
    public AnimationType getAnimationType() { return animationType; }

    /** Source range in ms. */
    public void setTrim(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    public int getTrimStart() { return trimStart; }
    public int getTrimEnd() { return trimEnd; }

    /** Where the layer is drawn, as fractions (0..1) of the output frame; null fits it centred. */
    public void setShowRect(RectF rect) { showRect = rect == null ? null : new RectF(rect); }
    public RectF getShowRect() { return showRect; }

    /** The part of the source shown, in source pixels; null for all of it. */
    public void setClipRect(Rect rect) { clipRect = rect == null || rect.isEmpty() ? null : new Rect(rect); }
    public Rect getClipRect() { return clipRect; }

    /** Extra clockwise rotation in degrees. */
    public void setAngle(int angle) { this.angle = angle; }
    public int getAngle() { return angle; }
    public void setAlpha(float alpha) { this.alpha = Math.max(0f, Math.min(1f, alpha)); }
    public float getAlpha() { return alpha; }
}
