package com.alvaza.models;

/** An MV overlay (image or video file) blended over the video between two times (s). */
public class BlendEffectObject {
    private final String path;
    private final float startTime;
    private final float endTime;

    public BlendEffectObject(String path, float startTime, float endTime) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getPath() {
        return path;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
