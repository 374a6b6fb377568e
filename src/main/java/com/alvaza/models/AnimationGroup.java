/*
 * Holds its own ordered copy of key frames and parcels them as a typed list. CREATOR rebuilds a
 * group from that list through the constructor. isValid requires at least two frames whose times
 * strictly rise.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A sequence of key frames played in time order. */
public class AnimationGroup implements Parcelable {
    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel in) {
            // Reads the typed list written by writeToParcel, so both sides depend on the same
            // AnimationObject format.
            return new AnimationGroup(in.createTypedArrayList(AnimationObject.CREATOR));
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };
    private final List<AnimationObject> list = new ArrayList<>();

    public AnimationGroup(List<AnimationObject> animations) {
        if (animations != null) {
            // The list is copied, so later changes to the caller's list do not affect the group;
            // null gives an empty group.
            list.addAll(animations);
        }
    }

    /** Valid with at least two key frames in rising time order. */
    public boolean isValid() {
        // Times 0, 1, 1 fail at the third frame, because equal times are rejected.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getAtTime() <= list.get(i - 1).getAtTime()) {
                return false;
            }
        }
        return list.size() >= 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }
}
