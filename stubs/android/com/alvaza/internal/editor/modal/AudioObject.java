// Stand-in for the video engine core (not rebuilt here): an audio track (source trim, volume, filter).
package com.alvaza.internal.editor.modal;

/**
 * Stores audio track settings as plain fields and does no processing. The trim end starts at the
 * full duration, and a speed of zero or less falls back to 1.
 */
public class AudioObject extends M {
    private int trimStart, trimEnd, mixFactor = 100, fadeIn, fadeOut, musicFilterType;
    private float speed = 1f;
    private boolean loop;
    private VisualM.FilterParams musicFilterParams;

    public AudioObject(String path, int durationMs) {
        super(path, durationMs);
        trimEnd = durationMs;
    }

    public void setTrim(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    public int getTrimStart() { return trimStart; }
    public int getTrimEnd() { return trimEnd; }
    public void setSpeed(float speed) { this.speed = speed > 0 ? speed : 1f; }
    public float getSpeed() { return speed; }
    public void setLoop(boolean loop) { this.loop = loop; }
    public boolean isLoop() { return loop; }

    public void setAudioFade(int inMs, int outMs) {
        fadeIn = inMs;
        fadeOut = outMs;
    }

    public void setMixFactor(int factor) { mixFactor = factor; }
    public int getMixFactor() { return mixFactor; }

    /** type is a MusicFilterType ordinal; params only for the custom filter. */
    public void setMusicFilter(int type, VisualM.FilterParams params) {
        musicFilterType = type;
        musicFilterParams = params;
    }

    public int getMusicFilterType() { return musicFilterType; }
    public VisualM.FilterParams getMusicFilterParams() { return musicFilterParams; }
}
