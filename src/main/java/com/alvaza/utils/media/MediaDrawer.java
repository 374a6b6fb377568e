package com.alvaza.utils.media;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.DrawItem;

/** Draws the app's custom drawings and draw items on the custom-draw layer. */
public class MediaDrawer {
    /** time: seconds on the timeline; the drawing gets the time since its start, clipped to clip. */
    public static void drawCustom(Canvas canvas, PlaybackContext context, CustomDrawObject object, float time,
                                  Rect clip, Paint paint) {
        int save = canvas.save();
        canvas.clipRect(clip);
        object.bindCanvasObjectInternal(canvas, paint);
        try {
            object.onDraw(time - object.getTimelineFrom());
        } finally {
            object.bindCanvasObjectInternal(null, null);
            canvas.restoreToCount(save);
        }
    }

    public static void drawItem(Canvas canvas, DrawItem item, float time, Rect clip, Paint paint) {
        int save = canvas.save();
        canvas.clipRect(clip);
        item.draw(canvas, time - item.getStartTime(), paint);
        canvas.restoreToCount(save);
    }
}
