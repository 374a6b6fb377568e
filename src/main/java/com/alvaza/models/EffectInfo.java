/*
 * Describes one timed effect, either a filter id or an effect type, with a start and end in
 * seconds, and carries it across Android parcels. Each new instance draws a unique key from a
 * shared counter, while the parcel constructor restores the key that was written, so a parcelled
 * copy matches its source by key. writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A timed effect: a filter id (applied as a filter over the range) or an {@link EffectType}.
 * Times are in seconds. Copies keep the key, so clearing by key removes all of them.
 */
public class EffectInfo implements Parcelable {
    /**
     * Shared by all instances and threads; getAndIncrement hands out 1, 2, 3 and so on, so keys
     * made in one process differ from each other until the int wraps.
     */
    private static final AtomicInteger KEYS = new AtomicInteger(1);
    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };
    private final int key;
    private final int filterId;
    private final EffectType effectType;
    private final float startTime;
    private final float endTime;

    public EffectInfo(int filterId, float startTime, float endTime) {
        this(filterId, null, startTime, endTime);
    }

    public EffectInfo(EffectType type, float startTime, float endTime) {
        // A type-based effect stores -1 as its filter id, the value getFilterId documents as none.
        this(-1, type, startTime, endTime);
    }

    private EffectInfo(int filterId, EffectType type, float startTime, float endTime) {
        key = KEYS.getAndIncrement();
        this.filterId = filterId;
        this.effectType = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected EffectInfo(Parcel in) {
        key = in.readInt();
        filterId = in.readInt();
        int type = in.readInt();
        // -1 is the marker writeToParcel writes for a null type. Any other value indexes
        // EffectType by ordinal, so reordering the enum would change which type an older parcel
        // decodes to.
        effectType = type == -1 ? null : EffectType.values()[type];
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    public int getKey() {
        return key;
    }

    /** @return the filter id, or -1 for none */
    public int getFilterId() {
        return filterId;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeInt(filterId);
        dest.writeInt(effectType == null ? -1 : effectType.ordinal());
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }
}
