/*
 * Keeps five video encoder values in one int array, indexed width, height, frame rate, bit rate,
 * key-frame interval; the no-argument constructor starts from the standard preset and the setters
 * then change single slots.
 */
package com.alvaza.recorder.modal;

import java.io.Serializable;
import java.util.Arrays;

/** Video encoder settings: width, height, frame rate, bit rate, key-frame interval (s). */
public class VideoEncoderConfig implements Serializable {
    private int[] params = new int[5];

    public VideoEncoderConfig() {
        setHighQuality(false);
    }

    public VideoEncoderConfig(int[] parameters) {
        // Copies exactly five values, padding a shorter array with zeros.
        params = Arrays.copyOf(parameters, 5);
    }

    /** High quality records 1280x720 at 4 Mbit/s, otherwise 640x360 at 1.5 Mbit/s; both 30 fps. */
    public void setHighQuality(boolean highQuality) {
        // Replaces the whole array, so any size, rate or key-frame value set earlier is lost; call
        // it before the single setters.
        params = highQuality ? new int[]{1280, 720, 30, 4000 * 1000, 1}
                : new int[]{640, 360, 30, 1500 * 1000, 1};
    }

    public void setSize(int width, int height) {
        params[0] = width;
        params[1] = height;
    }

    public int getWidth() {
        return params[0];
    }

    public int getHeight() {
        return params[1];
    }

    public int getFrameRate() {
        return params[2];
    }

    public void setFrameRate(int frameRate) {
        params[2] = frameRate;
    }

    public int getBitRate() {
        return params[3];
    }

    public void setBitRate(int bitRate) {
        params[3] = bitRate;
    }

    public int getKeyFrameTime() {
        return params[4];
    }

    public void setKeyFrameTime(int seconds) {
        params[4] = seconds;
    }

    public int[] getParameters() {
        // Returns a copy, so callers cannot change this config through it.
        return Arrays.copyOf(params, 5);
    }

    public boolean isEqual(VideoEncoderConfig other) {
        return other != null && Arrays.equals(params, other.params);
    }
}
