/*
 * Keeps four audio encoder values in one int array, ordered sample rate, bits per sample, bit
 * rate, channels; the defaults are 44100 Hz, 16 bits, 128000 bit/s and 2 channels.
 */
package com.alvaza.recorder.modal;

import java.io.Serializable;
import java.util.Arrays;

/** Audio encoder settings: sample rate, bits per sample, bit rate, channel count. */
public class AudioEncoderConfig implements Serializable {
    private int[] params = new int[4];

    public AudioEncoderConfig() {
        reset();
    }

    public AudioEncoderConfig(int[] parameters) {
        // Copies exactly four values: a shorter array is padded with zeros and a longer one is cut
        // off.
        params = Arrays.copyOf(parameters, 4);
    }

    public void reset() {
        params = new int[]{44100, 16, 128000, 2};
    }

    public void setSampleRate(int sampleRate) {
        params[0] = sampleRate;
    }

    public void setBitsPerSample(int bits) {
        params[1] = bits;
    }

    public void setBitRate(int bitRate) {
        params[2] = bitRate;
    }

    public void setChannelCount(int channels) {
        params[3] = channels;
    }

    /** @return {sampleRate, bitsPerSample, bitRate, channelCount} */
    public int[] getParameters() {
        return Arrays.copyOf(params, 4);
    }

    public boolean isEqual(AudioEncoderConfig other) {
        // Compares all four values; a null other is never equal.
        return other != null && Arrays.equals(params, other.params);
    }
}
