/*
 * Describes an AE project's rendered output, adding a file path, pixel size and a duration in
 * seconds to AEFragmentInfo; all fields are final.
 */
package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

/** A loaded AE project: its rendered media file, frame size and length (s). */
public class ProjectInfo extends AEFragmentInfo {
    private final String path;
    private final int width;
    private final int height;
    private final float duration;

    public ProjectInfo(String path, int width, int height, float duration) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Width over height, e.g. 1280x720 gives about 1.78; a height of zero or less gives 0 instead
     * of an infinite or NaN ratio.
     */
    public float getAspectRatio() {
        return height > 0 ? width / (float) height : 0;
    }
}
