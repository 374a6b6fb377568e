// Stand-in for the video engine core (not rebuilt here): a video layer with its audio track settings.
package com.alvaza.internal.editor.modal;

public class VideoObject extends ImageObject {
    private final boolean hasAudio;
    private boolean loop, loopEnabled, repeatEnabled, mute, audioMute, forceSWDecoder;
    private int audioType, mixMode, mixFactor = 100, audioMixFactor = 100, fadeIn, fadeOut;
    private int musicFilterType;
    private FilterParams musicFilterParams;

    public VideoObject(String path, int durationMs, int width, int height, boolean hasAudio) {
        super(path, durationMs, width, height);
        this.hasAudio = hasAudio;
    }

    public boolean hasAudioTrack() { return hasAudio; }

    /** Audio tracks are keyed by their source path. */
    public String getAudioId() { return path; }
    public void setTrimRange(int start, int end) { setTrim(start, end); }
    public void setTimelineRange(int start, int end) { setTimeline(start, end); }

    /** Timeline end of one pass over the trimmed source at the current speed. */
    public int getOutPoint() { return getTimelineStart() + (int) ((trimEnd - trimStart) / getSpeed()); }

    /** Passes over the trimmed source needed to fill the timeline range (1 without looping). */
    public int getLoopTimes() {
        int pass = getOutPoint() - getTimelineStart();
        int span = getTimelineEnd() - getTimelineStart();
        return (loop || loopEnabled) && pass > 0 && span > pass ? (span + pass - 1) / pass : 1;
    }

    public void setLoop(boolean loop) { this.loop = loop; }
    public void setLoopEnabled(boolean enabled) { loopEnabled = enabled; }
    public void setRepeatEnabled(boolean enabled) { repeatEnabled = enabled; }
    public boolean isLoop() { return loop || loopEnabled; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setAudioMute(boolean mute) { audioMute = mute; }
    public boolean isAudioMute() { return mute || audioMute; }
    public void setAudioType(int type) { audioType = type; }
    public int getAudioType() { return audioType; }
    public void setMixMode(int mode) { mixMode = mode; }
    public void setMixFactor(int factor) { mixFactor = factor; }
    public int getMixFactor() { return mixFactor; }
    public void setAudioMixFactor(int factor) { audioMixFactor = factor; }
    public int getAudioMixFactor() { return audioMixFactor; }

    public void setAudioFade(int inMs, int outMs) {
        fadeIn = inMs;
        fadeOut = outMs;
    }

    /** type is a MusicFilterType ordinal; params only for the custom filter. */
    public void setMusicFilter(int type, FilterParams params) {
        musicFilterType = type;
        musicFilterParams = params;
    }

    public int getMusicFilterType() { return musicFilterType; }
    public FilterParams getMusicFilterParams() { return musicFilterParams; }
    public void setForceSWDecoder(boolean force) { forceSWDecoder = force; }
    public void recycle() { release(); }
}
