package com.alvaza.models;

import com.alvaza.VirtualVideo;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/** Drawing by the app on a layer over the video between two times (s). */
public abstract class CustomDrawObject {
    private final float from;
    private final float to;
    private Canvas canvas;
    private Paint paint;
    private VirtualVideo.Size frameSize;

    public CustomDrawObject(float from, float to) {
        this.from = from;
        this.to = to;
    }

    /** Draws on {@link #getCanvas()} at time seconds after the start. */
    public abstract void onDraw(float time);

    public void bindCanvasObjectInternal(Canvas canvas, Paint paint) {
        this.canvas = canvas;
        this.paint = paint;
    }

    protected Canvas getCanvas() {
        return canvas;
    }

    protected Paint getPaint() {
        return paint;
    }

    /** The output frame size, known once the layer is laid out. */
    protected VirtualVideo.Size getFrameSize() {
        return frameSize;
    }

    public void fixMediaList(VirtualVideo.Size size) {
        frameSize = size;
    }

    public float getTimelineFrom() {
        return from;
    }

    public float getTimelineTo() {
        return to;
    }

    public float getDuration() {
        return to - from;
    }

    /** Media groups the layer shows; none for a plain drawing. */
    public List<MGroup> getMGroupList() {
        return new ArrayList<>();
    }

    public List<AudioObject> getOriginalAudios() {
        return new ArrayList<>();
    }

    /** A drawing cannot be copied in general: null, which callers skip. Subclasses may override. */
    @Override
    public CustomDrawObject clone() {
        return null;
    }
}
