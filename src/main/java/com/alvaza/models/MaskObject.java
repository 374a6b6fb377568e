/*
 * Wraps the path of a mask image and carries it across Android parcels as a single string.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A mask image whose alpha cuts the shape of a media. */
public class MaskObject implements Parcelable {
    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            // Reads back the one string that writeToParcel writes, so the two must change together
            // if fields are added.
            return new MaskObject(in.readString());
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };
    private final String path;

    public MaskObject(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public String toString() {
        // Used only for display; a null path prints as the text null.
        return "MaskObject{" + path + "}";
    }
}
