// Stand-in for the video engine core (not rebuilt here): audio stream settings (probe result / encoder input).
package com.alvaza.internal.editor.modal;

public class AudioConfiguration {
    private int channelCount = 2, sampleRate = 44100, bitRate = 128000;

    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public int getChannelCount() { return channelCount; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getSampleRate() { return sampleRate; }
    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
    public int getBitRate() { return bitRate; }
}
