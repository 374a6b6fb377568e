/*
 * Holds the in and out settings of a caption animation: a type for each side, fade times, zoom
 * factors, move start and end points, expand flags, and the in and out durations that the move,
 * zoom and expand setters share. Setters write fields directly, clamping zoom factors and flooring
 * expand durations at zero. The state is written to a Parcel behind a version tag. The copy
 * constructor and clone both write this object to a fresh Parcel and read it back into the new
 * one, so writeToParcel and readFromParcel must keep the same field order.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

/**
 * 动画参数，设置时间轴上所有的字幕动画<br/>
 * In addition to fade in and fade out, the animation parameters can be chosen among the following types:<br/>
 * 1.MO_ANIMATION_TYPE_ZOOM zoom in - zoom out<br/>
 * 2. MO_ANIMATION_TYPE_MOVE translation<br/>
 * 3. MO_ANIMATION_TYPE_EXPAND unfold-fold<br/>
 */
@Keep
public final class CaptionAnimation implements Parcelable {
    /**
     * Every parcel starts with this tag and version. readFromParcel uses the version to decide
     * whether the expand flags and the out type follow.
     */
    private static final String VER_TAG = "191226CaptionAnimationObj";
    private static final int VER = 2;
    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel source) {
            return new CaptionAnimation(source);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
    /**
     * Only kept for the parcel format
     */
    @Deprecated
    private boolean isFade = true;

    private float mFadeIn = 0;

    private float mFadeOut = 0;

    private boolean bExpandIn = false;
    private boolean bExpandOut = false;
    /**
     * Both sides start as fade. A null type is written to the parcel as -1, and setting it also
     * zeros the matching duration.
     */
    private CaptionAnimationType mAnimationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    private CaptionAnimationType mAnimationTypeOut = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    /**
     * Animation start point
     */
    private PointF mPushStartPointF;
    /**
     * End point of animation
     */
    private PointF mPushEndPointF;
    private float zoomIn = 1;
    private float zoomOut = 1;

    /**
     * One in duration and one out duration serve move, zoom and expand alike, so the last setter
     * called on each side wins. For example, setZoomIn(2, 1.5f) followed by setMoveIn(p, 0.5f)
     * leaves inDuration at 0.5.
     */
    private float inDuration = 0.001f;
    private float outDuration = 0.001f;

    private CaptionAnimation() {
    }

    protected CaptionAnimation(Parcel in) {
        readFromParcel(in);
    }

    public CaptionAnimation(CaptionAnimationType type) {
        setAnimationType(type);
    }

    /**
     * Copies by a Parcel round trip. A null source leaves every field at its default.
     */
    public CaptionAnimation(CaptionAnimation animationObject) {
        if (null != animationObject) {
            final Parcel parcel = Parcel.obtain();
            animationObject.writeToParcel(parcel, 0);
            // Rewinding is needed so the read starts at the tag just written, not at the end of
            // the data.
            parcel.setDataPosition(0);
            readFromParcel(parcel);
            parcel.recycle();
        }
    }

    public float getFadeIn() {
        return mFadeIn;
    }

    public float getFadeOut() {
        return mFadeOut;
    }


    public void setMove(PointF startPointF, float animationIn, PointF endPointF, float animationOut) {
        setMoveIn(startPointF, animationIn);
        setMoveOut(endPointF, animationOut);
    }

    /**
     * @param pointF in start point
     */
    public void setMoveIn(PointF pointF, float animationIn) {
        // A null point keeps the previous start point, but the duration is still overwritten. The
        // point is copied, so later changes to the caller's PointF do not reach this object.
        if (null != pointF) {
            mPushStartPointF = new PointF(pointF.x, pointF.y);
        }
        inDuration = animationIn;
    }

    public void setMoveOut(PointF pointF, float animationOut) {
        if (null != pointF) {
            mPushEndPointF = new PointF(pointF.x, pointF.y);
        }
        outDuration = animationOut;
    }

    public void setZoom(float scaleIn, float animationIn, float scaleOut, float animationOut) {
        setZoomIn(scaleIn, animationIn);
        setZoomOut(scaleOut, animationOut);
    }

    public void setZoomIn(float scaleIn, float animationIn) {
        // The scale is clamped to 0.01 to 3. For example, 5 becomes 3 and 0 becomes 0.01. The
        // duration is stored without any check.
        zoomIn = Math.min(3f, Math.max(0.01f, scaleIn));
        inDuration = animationIn;
    }

    /**
     * Set zoom out,
     *
     * @param scaleOut      zoom out factor,0.01 - 3.0
     * @param animationTime animation time(seconds)
     */
    public void setZoomOut(float scaleOut, float animationTime) {
        zoomOut = Math.min(3f, Math.max(0.01f, scaleOut));
        outDuration = animationTime;
    }

    /**
     * @param isFade   useless
     * @param fadeIn   animation(seconds)
     * @param fadeOut  animation(seconds)
     **/
    public void setFadeInOut(boolean isFade, float fadeIn, float fadeOut) {

        // Only the two times are stored. The flag argument is not written to isFade.
        this.mFadeIn = fadeIn;

        this.mFadeOut = fadeOut;
    }

    public void setFadeIn(float fadeIn) {
        this.mFadeIn = fadeIn;
    }

    public void setFadeOut(float fadeOut) {
        this.mFadeOut = fadeOut;
    }

    public boolean isExpandIn() {
        return bExpandIn;
    }

    public boolean isExpandOut() {
        return bExpandOut;
    }

    public void setExpand(float animationIn, float animationOut) {
        // Both expand flags are reset to false here.
        setExpandIn(animationIn, false);
        setExpandOut(animationOut, false);
    }

    public void setExpandIn(float animationIn, boolean bExpandIn) {
        // A negative duration becomes 0, for example -1 gives 0.
        this.inDuration = Math.max(0, animationIn);
        this.bExpandIn = bExpandIn;
    }

    public void setExpandOut(float animationOut, boolean bExpandOut) {
        this.outDuration = Math.max(0, animationOut);
        this.bExpandOut = bExpandOut;
    }

    public CaptionAnimationType getAnimationTypeOut() {
        return mAnimationTypeOut;
    }

    public PointF getPushStartPointF() {
        return mPushStartPointF;
    }

    public PointF getPushEndPointF() {
        return mPushEndPointF;
    }

    public CaptionAnimationType getAnimationType() {
        return mAnimationType;
    }

    public void setAnimationType(CaptionAnimationType type) {
        setAnimationTypeIn(type);
        setAnimationTypeOut(type);
    }

    public void setAnimationTypeIn(CaptionAnimationType type) {
        this.mAnimationType = type;
        // Clearing the type also zeros the in duration. A non-null type leaves the duration as it
        // was.
        if (this.mAnimationType == null) {
            this.inDuration = 0.f;
        }
    }

    public void setAnimationTypeOut(CaptionAnimationType type) {
        this.mAnimationTypeOut = type;
        if (this.mAnimationTypeOut == null) {
            this.outDuration = 0.f;
        }
    }

    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    public float getInDuration() {
        return inDuration;
    }

    public float getOutDuration() {
        return outDuration;
    }

    @Override
    public CaptionAnimation clone() {
        // The private constructor leaves the defaults, and the parcel read then overwrites all of
        // them.
        final CaptionAnimation animationObject = new CaptionAnimation();
        final Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        animationObject.readFromParcel(parcel);
        parcel.recycle();
        return animationObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte(bExpandIn ? (byte) 1 : 0);
        dest.writeByte(bExpandOut ? (byte) 1 : 0);
        // -1 stands for a null type. Any other value is the enum ordinal.
        dest.writeInt(mAnimationTypeOut == null ? -1 : mAnimationTypeOut.ordinal());
        dest.writeByte(isFade ? (byte) 1 : 0);
        dest.writeFloat(this.mFadeIn);
        dest.writeFloat(this.mFadeOut);
        dest.writeInt(mAnimationType != null ? mAnimationType.ordinal() : -1);
        dest.writeParcelable(this.mPushStartPointF, flags);
        dest.writeParcelable(this.mPushEndPointF, flags);
        dest.writeFloat(this.zoomIn);
        dest.writeFloat(this.inDuration);
        dest.writeFloat(this.outDuration);
        dest.writeFloat(this.zoomOut);
    }

    private void readFromParcel(Parcel source) {

        // The position is saved so that a parcel without the tag can be rewound and read in the
        // older layout, which starts directly at the fade flag.
        final int pos = source.dataPosition();
        boolean mCompatibleOutType = false;

        if (VER_TAG.equals(source.readString())) {
            int ver = source.readInt();
            if (ver >= 2) {
                bExpandIn = source.readByte() != 0;
                bExpandOut = source.readByte() != 0;
            }
            // Version 0 carries no separate out type, so the flag makes the out type copy the in
            // type once that is read. Version 1 has the out type but no expand flags.
            if (ver < 1) {
                mCompatibleOutType = true;
            } else {
                int tempType = source.readInt();
                mAnimationTypeOut = tempType == -1 ? null : CaptionAnimationType.values()[tempType];
            }
        } else {
            source.setDataPosition(pos);
        }

        isFade = source.readByte() != 0;
        this.mFadeIn = source.readFloat();
        this.mFadeOut = source.readFloat();
        int tmpType = source.readInt();
        // -1 maps back to null. Any other value indexes values(), so an ordinal out of range
        // throws ArrayIndexOutOfBoundsException.
        mAnimationType = tmpType == -1 ? null : CaptionAnimationType.values()[tmpType];
        if (mCompatibleOutType) {
            mAnimationTypeOut = mAnimationType;
        }
        this.mPushStartPointF = source.readParcelable(PointF.class.getClassLoader());
        this.mPushEndPointF = source.readParcelable(PointF.class.getClassLoader());
        this.zoomIn = source.readFloat();
        this.inDuration = source.readFloat();
        this.outDuration = source.readFloat();
        this.zoomOut = source.readFloat();
    }

    /**
     * Ordinals are stored in parcels, so reordering or inserting constants changes how existing
     * parcels decode.
     */
    public enum CaptionAnimationType {
        MO_ANIMATION_TYPE_MOVE,//Displacement animation
        MO_ANIMATION_TYPE_ZOOM,//zoom animation
        MO_ANIMATION_TYPE_EXPAND,// unfolding animation
        MO_ANIMATION_TYPE_FADE,//fade in and fade out
    }

}
