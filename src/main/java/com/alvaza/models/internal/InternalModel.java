package com.alvaza.models.internal;

/** Playback-wide settings shared by the binders: the global audio filter. */
public class InternalModel {
    private FilterConfig musicFilter = new FilterConfig();

    public FilterConfig getMusicFilterConfig() {
        return musicFilter;
    }

    public void reset() {
        musicFilter = new FilterConfig();
    }
}
