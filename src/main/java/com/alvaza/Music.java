package com.alvaza;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.media.MediaBindings;

/** A music track: source range and timeline range (s), volume 0..100, speed and audio filter. */
public class Music {
    private final String path;
    private float trimStart, trimEnd;
    private float timelineStart, timelineEnd;
    private int mixFactor = 100;
    private float speed = 1f;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float filterFactor;
    private AudioObject audioObject;

    public Music(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Range of the source file to play; an end of 0 plays to the end of the file. */
    public Music setTimeRange(float start, float end) {
        trimStart = Math.max(0, start);
        trimEnd = Math.max(0, end);
        return this;
    }

    /** Where the music sits on the timeline; an end of 0 lasts as long as the source range. */
    public Music setTimelineRange(float start, float end) {
        timelineStart = Math.max(0, start);
        timelineEnd = Math.max(0, end);
        return this;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public Music setMixFactor(int mixFactor) {
        this.mixFactor = Math.max(0, Math.min(100, mixFactor));
        if (audioObject != null) {
            audioObject.setMixFactor(this.mixFactor);
        }
        return this;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public Music setSpeed(float speed) {
        this.speed = speed > 0 ? speed : 1f;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    /** The audio filter; factor is the pitch (0..1) of the custom filter. */
    public Music setMusicFilter(MusicFilterType type, float factor) {
        filterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
        filterFactor = factor;
        if (audioObject != null) {
            applyFilterTo(audioObject);
        }
        return this;
    }

    public MusicFilterType getMusicFilterType() {
        return filterType;
    }

    void applyFilterTo(AudioObject audio) {
        audio.setMusicFilter(filterType.ordinal(), filterType == MusicFilterType.MUSIC_FILTER_CUSTOM
                ? MediaBindings.createAudioParams(filterFactor, null, null) : null);
    }

    /** The first engine audio made for this music, or null once it is released. */
    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
    }

    public AudioObject getAudioObject() {
        return audioObject;
    }
}
