// Stand-in for the video engine core (not rebuilt here): a media source on the timeline.
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

public class TimelineItem {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int itemId = NEXT_ID.getAndIncrement();
    protected final String path;
    protected int durationMs;
    private String mimeType;

    public TimelineItem(String path, int durationMs) {
        this.path = path;
        this.durationMs = durationMs;
    }

    public int getItemId() { return itemId; }
    public String getPath() { return path; }
    public int getDurationMs() { return durationMs; }
    public String getMimeType() { return mimeType == null ? "" : mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public void release() {
    }

    /** The largest rect of ratio (w/h) centred in a width x height source; the whole source for ratio <= 0. */
    public static void computeClipRect(int width, int height, float ratio, Rect out) {
        if (ratio <= 0 || width <= 0 || height <= 0) {
            out.set(0, 0, Math.max(0, width), Math.max(0, height));
        } else if (width / (float) height > ratio) {
            int w = Math.round(height * ratio);
            out.set((width - w) / 2, 0, (width - w) / 2 + w, height);
        } else {
            int h = Math.round(width / ratio);
            out.set(0, (height - h) / 2, width, (height - h) / 2 + h);
        }
    }
}
