/*
 * Holds the global audio filter choice, starting at MUSIC_FILTER_NORMAL with factor 0.5 and no
 * taps; setCustomParams sets factor and both tap arrays together, and the getters return the same
 * array references.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/** The global audio filter: type and, for a custom filter, its factor (pitch) and taps. */
public class FilterConfig {
    private MusicFilterType type = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float factor = 0.5f;
    private MusicFilterType.MusicReverbOption[] echo;
    private MusicFilterType.MusicReverbOption[] reverb;

    public void setType(MusicFilterType type) {
        this.type = type;
    }

    public MusicFilterType getType() {
        return type;
    }

    /**
     * Keeps the arrays as given, so later changes the caller makes to them show through here; null
     * arrays are stored and read back as null.
     */
    public void setCustomParams(float factor, MusicFilterType.MusicReverbOption[] echo,
                                MusicFilterType.MusicReverbOption[] reverb) {
        this.factor = factor;
        this.echo = echo;
        this.reverb = reverb;
    }

    public float getFactor() {
        return factor;
    }

    public MusicFilterType.MusicReverbOption[] getEcho() {
        return echo;
    }

    public MusicFilterType.MusicReverbOption[] getReverb() {
        return reverb;
    }
}
