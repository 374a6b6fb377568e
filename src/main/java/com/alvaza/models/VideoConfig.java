/*
 * Holds export settings. Size, frame rate and video bit rate go to a wrapped video configuration,
 * and audio settings go to a wrapped audio configuration. Aspect ratio, square sizing, hardware
 * encoding and a description are kept in fields alongside them. Setters return this so calls can
 * be chained. Getters read straight from the wrapped configurations, and getVideoConfiguration and
 * getAudioConfiguration hand out those same live objects.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.utils.media.DeviceCompatibility;

/** Output settings of an export, and the result of probing a media file. */
public class VideoConfig {
    private final VideoConfiguration video = new VideoConfiguration();
    private final AudioConfiguration audio = new AudioConfiguration();
    private float aspectRatio;
    private boolean calcSquareSize;
    /**
     * Hardware encoding stays on unless enableHWEncoder(false) is called.
     */
    private boolean enableHWEncoder = true;
    private String description;

    public VideoConfig() {
        // The default video bit rate is 4000 * 1000 = 4,000,000 bits per second. It is set before
        // the device profiles are applied to the same configuration.
        video.setBitRate(4000 * 1000);
        DeviceCompatibility.applyProfiles(video);
    }

    /** Output aspect ratio; 0 takes it from the media. */
    public VideoConfig setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /** The longer side limits the output; the export replaces it with the computed size. */
    public VideoConfig setVideoSize(int width, int height) {
        video.setVideoSize(width, height);
        return this;
    }

    public int getVideoWidth() {
        return video.getVideoWidth();
    }

    public int getVideoHeight() {
        return video.getVideoHeight();
    }

    public VideoConfig setVideoFrameRate(int frameRate) {
        video.setFrameRate(frameRate);
        return this;
    }

    public int getVideoFrameRate() {
        return video.getFrameRate();
    }

    public VideoConfig setVideoEncodingBitRate(int bitRate) {
        video.setBitRate(bitRate);
        return this;
    }

    /** Even-aligned square sizes; honoured only without an aspect ratio. */
    public VideoConfig setCalcSquareSize(boolean calcSquareSize) {
        this.calcSquareSize = calcSquareSize;
        return this;
    }

    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    public VideoConfig enableHWEncoder(boolean enable) {
        enableHWEncoder = enable;
        return this;
    }

    public boolean isEnableHWEncoder() {
        return enableHWEncoder;
    }

    public VideoConfig setAudioEncodingParameters(int channelCount, int sampleRate, int bitRate) {
        // Channel count, sample rate and bit rate are written to the audio configuration in one
        // call; the getters below read them back from it.
        audio.setChannelCount(channelCount);
        audio.setSampleRate(sampleRate);
        audio.setBitRate(bitRate);
        return this;
    }

    public int getAudioChannels() {
        return audio.getChannelCount();
    }

    public int getAudioSampleRate() {
        return audio.getSampleRate();
    }

    public int getAudioBitRate() {
        return audio.getBitRate();
    }

    public VideoConfiguration getVideoConfiguration() {
        return video;
    }

    public AudioConfiguration getAudioConfiguration() {
        return audio;
    }

    public String getVideoDescription() {
        return description;
    }

    public VideoConfig setVideoDescription(String description) {
        this.description = description;
        return this;
    }
}
