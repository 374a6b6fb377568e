package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;

/** Something on the custom-draw layer between two timeline times (s). */
public abstract class DrawItem {
    public abstract float getStartTime();

    public abstract float getEndTime();

    /** Draws at time seconds after the start; items whose picture is in their own layers draw nothing. */
    public void draw(Canvas canvas, float time, Paint paint) {
    }
}
