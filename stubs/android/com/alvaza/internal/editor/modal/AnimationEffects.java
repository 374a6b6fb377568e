// Stand-in for the video engine core (not rebuilt here): a timed effect layer (a filter id or a motion).
package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

/**
 * Records a timed effect's settings without rendering anything. Every constructor goes through the
 * private one, which gives VisualM a null path and end minus start as its duration, then places it
 * on the timeline. Motion constructors pass effect id -1.
 */
public class AnimationEffects extends VisualM {
    private final int effectId, direction, animationMs;
    private final FilterParams params;
    private final AnimationType animationType;
    private RectF fromRect, toRect;
    private int transitionIn, transitionOut;
    private int[] values;

    private AnimationEffects(int id, FilterParams params, int direction, AnimationType type, int animationMs,
                             int start, int end) {
        super(null, end - start, 0, 0);
        this.effectId = id;
        this.params = params != null ? params : new FilterParams();
        this.direction = direction;
        this.animationType = type;
        this.animationMs = animationMs;
        setTimeline(start, end);
    }

    public AnimationEffects(int id, FilterParams params, int start, int end) {
        this(id, params, 0, null, 0, start, end);
    }

    public AnimationEffects(int id, int start, int end) { this(id, null, 0, null, 0, start, end); }

    public AnimationEffects(int id, int direction, int start, int end) {
        this(id, null, direction, null, 0, start, end);
    }

    public AnimationEffects(AnimationType type, int start, int end) { this(-1, null, 0, type, 0, start, end); }

    public AnimationEffects(int animationMs, AnimationType type, int start, int end) {
        this(-1, null, 0, type, animationMs, start, end);
    }

    /** Moves the layer from one rect to another (fractions of the frame). */
    public void setRectRange(RectF from, RectF to) {
        fromRect = new RectF(from);
        toRect = new RectF(to);
    }

    public void setTransitionTime(int inMs, int outMs) {
        transitionIn = inMs;
        transitionOut = outMs;
    }

    public void setValues(int v1, int v2, int v3) {
        values = new int[]{v1, v2, v3};
    }

    /** The filter id, or -1 for a motion. */
    public int getEffectId() { return effectId; }
    public int getDirection() { return direction; }
    public FilterParams getParams() { return params; }
    public AnimationType getAnimationType() { return animationType; }
}
