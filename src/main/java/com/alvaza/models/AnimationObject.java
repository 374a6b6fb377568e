/*
 * One key frame with a fixed time and a changeable show rect and alpha. The setters chain, and
 * clone copies through them. The parcel form holds time, rect and alpha in that order, and CREATOR
 * reads them back in the same order.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/** One key frame of a media animation: at a time (s), the show rect (0..1) and alpha. */
public class AnimationObject implements Parcelable {
    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            // Fields must be read in writeToParcel's order: time, then rect, then alpha.
            AnimationObject a = new AnimationObject(in.readFloat());
            a.rect = in.readParcelable(RectF.class.getClassLoader());
            a.alpha = in.readFloat();
            return a;
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
    private final float atTime;
    private RectF rect;
    /**
     * Stays 1 until setAlpha is called.
     */
    private float alpha = 1f;

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public AnimationObject setRectPosition(RectF rect) {
        // The rect is copied, so later changes to the caller's RectF do not move this frame; null
        // clears it.
        this.rect = rect == null ? null : new RectF(rect);
        return this;
    }

    public AnimationObject setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public float getAtTime() {
        return atTime;
    }

    @Override
    public AnimationObject clone() {
        // The copy gets its own RectF through setRectPosition.
        return new AnimationObject(atTime).setRectPosition(rect).setAlpha(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rect, flags);
        dest.writeFloat(alpha);
    }
}
