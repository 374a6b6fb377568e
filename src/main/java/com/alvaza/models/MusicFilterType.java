/*
 * Lists the audio effect kinds by ordinal and defines MusicReverbOption, the parcelable delay and
 * decay pair that describes one tap of a custom filter.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/** Audio effects. Stored and sent to the engine by ordinal: append only. */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_REVERB,
    /**
     * Appending new kinds after this one keeps every existing ordinal, and those ordinals are what
     * stored data and the engine read as the effect.
     */
    MUSIC_FILTER_CUSTOM;

    /** One echo or reverb tap of a custom filter: delay (s) and decay (0..1). */
    public static class MusicReverbOption implements Parcelable {
        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                // Java evaluates arguments from left to right, so the first float read becomes the
                // delay and the second the decay. That matches the order writeToParcel writes
                // them.
                return new MusicReverbOption(in.readFloat(), in.readFloat());
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
        private final float delay;
        private final float decay;

        public MusicReverbOption(float delay, float decay) {
            this.delay = delay;
            this.decay = decay;
        }

        public float getDelay() {
            return delay;
        }

        public float getDecay() {
            return decay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(delay);
            dest.writeFloat(decay);
        }
    }
}
