// Stand-in for the video engine core (not rebuilt here): a layer drawn by a callback.
package com.alvaza.internal.editor.modal;

import com.alvaza.graphics.Canvas;

public abstract class CustomDrawM extends VisualM {
    public CustomDrawM(int durationMs) { super(null, durationMs, 0, 0); }

    /** fraction: position in the layer's timeline range, 0..1. */
    public abstract void onDraw(Canvas canvas, float fraction);
}
