/*
 * Carries one caption frame image and its start time across Parcels; CREATOR reads an int and then
 * a string, in the order writeToParcel writes them.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of a caption's frame sequence, shown from its time (ms) on. */
public class IFrame implements Parcelable {
    public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
        @Override
        public IFrame createFromParcel(Parcel in) {
            // Must read in the same order writeToParcel writes: time first, then path.
            return new IFrame(in.readInt(), in.readString());
        }

        @Override
        public IFrame[] newArray(int size) {
            return new IFrame[size];
        }
    };
    public final int time;
    public final String path;

    public IFrame(int time, String path) {
        this.time = time;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(path);
    }
}
