package com.alvaza.models;

/** An image shown over the whole frame after the timeline for a duration (s), fading in over fadeDuration. */
public class Trailer {
    private final String path;
    private final float duration;
    private final float fadeDuration;

    public Trailer(String path, float duration, float fadeDuration) {
        this.path = path;
        this.duration = duration;
        this.fadeDuration = Math.max(0, Math.min(fadeDuration, duration));
    }

    public String getPath() {
        return path;
    }

    public float getDuration() {
        return duration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
