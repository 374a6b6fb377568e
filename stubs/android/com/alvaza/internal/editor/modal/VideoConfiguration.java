// Stand-in for the video engine core (not rebuilt here): video stream settings (probe result / encoder input).
package com.alvaza.internal.editor.modal;

/**
 * Holds video stream settings as plain fields; frame rate defaults to 30 and key frame time to 1.
 */
public class VideoConfiguration {
    private int width, height, frameRate = 30, bitRate, keyFrameTime = 1, compatMode, compatLimit;

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() { return width; }
    public int getVideoHeight() { return height; }
    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }
    public int getFrameRate() { return frameRate; }
    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
    public int getBitRate() { return bitRate; }
    public void setKeyFrameTime(int seconds) { keyFrameTime = seconds; }
    public int getKeyFrameTime() { return keyFrameTime; }

    public void setCompatMode(int mode, int limit) {
        compatMode = mode;
        compatLimit = limit;
    }

    public int getCompatMode() { return compatMode; }
    public int getCompatLimit() { return compatLimit; }
}
