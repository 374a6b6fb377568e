// Stand-in for the video engine core (not rebuilt here): a caption layer (an image, or a frame sequence).
package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SEO extends ImageObject {
    private final List<String> framePaths = new ArrayList<>();
    private final List<Integer> frameTimes = new ArrayList<>();
    private int fadeIn, fadeOut;
    private RectF motionTo;

    public SEO(String path, int width, int height) { super(path, 0, width, height); }

    /** A frame shown from atMs (relative to the caption start). */
    public void addFrame(int atMs, String path) {
        frameTimes.add(atMs);
        framePaths.add(path);
    }

    /** The image shown at ms relative to the caption start. */
    public String getPathAt(int ms) {
        String p = path;
        for (int i = 0; i < frameTimes.size() && frameTimes.get(i) <= ms; i++) {
            p = framePaths.get(i);
        }
        return p;
    }

    /** Moves from the show rect at the start to rect (fractions of the frame) at the end. */
    public void setMotion(RectF rect) { motionTo = rect == null ? null : new RectF(rect); }
    public RectF getMotion() { return motionTo; }

    public void setFade(int inMs, int outMs) {
        fadeIn = inMs;
        fadeOut = outMs;
    }
}
