/*
 * Describes one caption image placed on the timeline: its file path and pixel size, start and end
 * times in seconds, placement as a rectangle or four corner points, rotation, fade times, a
 * CaptionAnimation, an animation list, filter configs, a mask flag and timed image frames.
 * Constructors check the path, either through a temporary timeline item or with a file existence
 * test. The object is written to a versioned Parcel layout and read back, with a fallback for
 * untagged data. clone builds independent copies of nested values, while the copy constructor, and
 * so moveToDraft, shares several of them with the source.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.internal.IFrame;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class CaptionLiteObject implements Parcelable, VisualFilterInterface {
    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            return new CaptionLiteObject(source);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
    /**
     * Version 3 added the frame list and version 2 the angle. The Parcel constructor reads each
     * only when the stored version is high enough.
     */
    private static final String VER_TAG = "180724SubObj";
    private static final int VER = 3;
    /**
     * 图片序列帧的子素材
     */
    private List<IFrame> mFrameList = new ArrayList<>();
    /**
     * The path of the subtitle
     */
    protected String mPath;
    /**
     * The pixel size comes either from the media of a temporary timeline item or straight from the
     * caller, unchecked.
     */
    private int width;
    private int height;
    /**
     * Rotation angle of subtitles
     */
    private int angle;
    /**
     * The start time of the subtitle on the axis(seconds)
     */
    private float mStartTimeline;
    /**
     * The end time of the subtitle on the axis(seconds)
     */
    private float mEndTimeline;
    private RectF showRectF;
    /**
     * fade in time(seconds)
     */
    private float mFadeIn = 0;
    /**
     * fade out time(seconds)
     */
    private float mFadeOut = 0;

    /**
     * animation object
     */
    private CaptionAnimation mCaptionAnimation;


    /**
     * Animation set
     */
    private List<AnimationObject> mAnimationObjectList;

    /**
     * filter list
     */
    private List<VisualFilterConfig> mFilterList;
    /**
     * Is it applied as a mask
     */
    private boolean mAppliedByMask;

    /**
     * Starts true and is set to false only by setShowPointFs. setShowRectF leaves it alone, while
     * the parcel read, the copy constructor and clone carry it over.
     */
    private boolean mShowByRectF = true;
    private PointF mLt, mRt, mLb, mRb;

    /**
     * Transient: these two are never written to the parcel and are not copied by clone or the copy
     * constructor, so every copy starts with null here.
     */
    private transient Object mTagObject = null;
    private transient Object mBindInternalObject = null;

    /**
     * Used only by clone, which then fills in every field itself.
     */
    private CaptionLiteObject() {
        angle = 0;
    }

    public CaptionLiteObject(Context context, String path) {
        // Dimensions come from a temporary timeline item that is released right after. A path that
        // does not yield a VisualM is rejected, and its item released.
        TimelineItem item = EnhanceVideoEditor.createTimelineItem(context, path);
        if (item == null || !(item instanceof VisualM)) {
            if (item != null) {
                item.release();
            }
            throw new IllegalArgumentException("Invalid subtitle. path:" + path);
        }
        mPath = path;
        VisualM visualItem = (VisualM) item;
        width = visualItem.getMediaWidth();
        height = visualItem.getMediaHeight();
        item.release();
    }

    protected CaptionLiteObject(Parcel in) {
        // The position is saved so that data without the tag can be rewound and handed whole to
        // readSupportParcel.
        int pos = in.dataPosition();
        String str = in.readString();
        if (VER_TAG.equals(str)) {
            int ver = in.readInt();
            // An older parcel keeps the empty frame list from the field initializer, and the angle
            // stays 0 when the version is below 2.
            if (ver >= 3) {
                mFrameList = in.createTypedArrayList(IFrame.CREATOR);
            }
            if (ver >= 2) {
                angle = in.readInt();
            }
            mPath = in.readString();
            width = in.readInt();
            height = in.readInt();
            mStartTimeline = in.readFloat();
            mEndTimeline = in.readFloat();
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            mFadeIn = in.readFloat();
            mFadeOut = in.readFloat();
            mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            mFilterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            mAppliedByMask = in.readByte() != 0;
            mShowByRectF = in.readByte() != 0;
            mLt = in.readParcelable(PointF.class.getClassLoader());
            mRt = in.readParcelable(PointF.class.getClassLoader());
            mLb = in.readParcelable(PointF.class.getClassLoader());
            mRb = in.readParcelable(PointF.class.getClassLoader());
            mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // Untagged data holds only the fields from path through the caption animation.
            // Filters, the mask flag, corner points and the animation list stay null or false, and
            // mShowByRectF stays true.
            in.setDataPosition(pos);
            readSupportParcel(in);
        }
    }

    /**
     * 将当前的LiteObject设置到草稿箱工程中
     *
     * @param folder draft folder
     */
    public CaptionLiteObject moveToDraft(String folder) {

        // Returns null when the draft folder does not exist. The source object is never modified.
        if (FileUtils.isExist(folder)) {
            // A substring test: a path that already contains the folder string is returned as a
            // plain copy, with no file copied.
            if (!getPath().contains(folder)) {
                File dst = new File(getPath());
                // For example, path /x/cap.png and folder /draft copy the file to /draft/cap.png,
                // and the returned copy points at that absolute path.
                File dstFile = new File(folder, dst.getName());
                FileUtils.syncCopyFile(dst, dstFile, null);
                CaptionLiteObject liteObject = new CaptionLiteObject(this);
                liteObject.mPath = dstFile.getAbsolutePath();

                return liteObject;
            }
            return new CaptionLiteObject(this);
        }

        return null;
    }

    public CaptionLiteObject(CaptionLiteObject clone) {
        // The frame list, show rectangle, caption animation and animation list are the same
        // objects as in the source, so changes made through one show in the other. Only the corner
        // points get new PointF instances.
        mFrameList = clone.mFrameList;
        mPath = clone.getPath();

        width = clone.getWidth();
        height = clone.getHeight();

        mStartTimeline = clone.getTimelineStart();
        mEndTimeline = clone.getTimelineEnd();

        showRectF = clone.getShowRectF();

        mFadeIn = clone.getFadeInTime();
        mFadeOut = clone.getFadeOutTime();

        mCaptionAnimation = clone.getCaptionAnimation();

        mAnimationObjectList = clone.getAnimationList();

        mShowByRectF = clone.isShowByRectF();

        if (clone.mLt != null) {
            mLt = new PointF(clone.mLt.x, clone.mLt.y);
        }

        if (clone.mRt != null) {
            mRt = new PointF(clone.mRt.x, clone.mRt.y);
        }

        if (clone.mLb != null) {
            mLb = new PointF(clone.mLb.x, clone.mLb.y);
        }

        if (clone.mRb != null) {
            mRb = new PointF(clone.mRb.x, clone.mRb.y);
        }
        this.angle = clone.getAngle();

        this.mAppliedByMask = clone.isAppliedByMask();
        // changeFilterList puts the source's filter elements into this object's own list. Its
        // declared exception is caught and printed, so this constructor never throws it.
        try {
            changeFilterList(clone.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    public CaptionLiteObject(String path, int width, int height) {

        // Rejects an empty path, and any path not starting with "asset" whose file does not exist.
        // Width and height are stored unchecked.
        if (TextUtils.isEmpty(path) || (!path.startsWith("asset") && !new File(path).exists())) {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
        mPath = path;
        this.width = width;
        this.height = height;
    }

    public List<IFrame> getFrameList() {
        return mFrameList;
    }

    public void addMediaFilePath(float timestamp, String imagePath) {
        // Each call appends a frame, with no sorting or duplicate check. The timestamp passes
        // through MiscUtils.s2ms before it is stored.
        IFrame frame = new IFrame(MiscUtils.s2ms(timestamp), imagePath);
        mFrameList.add(frame);
    }

    public CaptionLiteObject(String path, int width, int height, boolean appliedByMask, int type) throws InvalidArgumentException {
        this(path, width, height);
        mAppliedByMask = appliedByMask;

        // Replaces any filters with a single one of the given type and the single parameter 0.2.
        changeFilter(type, 0.2f);
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{" +
                ", mPath='" + mPath + '\'' +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", showRectF=" + showRectF +
                '}';
    }

    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    public PointF getLt() {
        return mLt;
    }

    public PointF getRt() {
        return mRt;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getRb() {
        return mRb;
    }

    public CaptionLiteObject setTimelineRange(float startTimeline, float endTimeline) {
        this.mStartTimeline = startTimeline;
        this.mEndTimeline = endTimeline;
        return this;
    }

    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF rectF) {
        return setShowRectF(rectF);
    }

    /**
     * Set specific location
     */
    public CaptionLiteObject setShowRectF(RectF rectF) {
        // Stores the given RectF itself, not a copy, and does not change mShowByRectF.
        this.showRectF = rectF;
        return this;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Set the angle that the caption needs to be rotated for (0 o'clock angle is 0)
     */
    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // The four PointF references are kept without copying. The call also switches placement to
        // corner points.
        this.mLt = lt;
        this.mRt = rt;
        this.mLb = lb;
        this.mRb = rb;
        mShowByRectF = false;
        return this;
    }

    /**
     * Displays fade-in and fade-out time
     *
     * @param in  fade-in time(seconds)
     * @param out fade-out time(seconds)
     */
    public CaptionLiteObject setFadeInOut(float in, float out) {
        mFadeIn = in;
        mFadeOut = out;
        return this;
    }

    /**
     * Animation settings
     *
     * @param ca animation
     */
    CaptionLiteObject setCaptionAnimation(CaptionAnimation ca) {
        // Package-private, so only code in this package can attach an animation. The reference is
        // stored as given.
        this.mCaptionAnimation = ca;
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getFadeInTime() {
        return mFadeIn;
    }

    public float getFadeOutTime() {
        return mFadeOut;
    }

    /**
     * Get animation
     */
    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    public boolean isAppliedByMask() {
        return mAppliedByMask;
    }

    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.mAppliedByMask = appliedByMask;
        return this;
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException {
        // The existing list object is cleared and refilled, so a list returned earlier by
        // getFilterList sees the change. A null or empty argument leaves an empty list.
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        if (null != filterList && filterList.size() > 0) {
            mFilterList.addAll(filterList);
        }
    }

    @Override
    public void changeFilter(int type, float... params) throws InvalidArgumentException {
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        // Like every changeFilter variant, this leaves exactly one filter in the list, here built
        // from type and params.
        mFilterList.add(new VisualFilterConfig(type, params));
    }

    @Override
    public void changeFilter(VisualFilterConfig filterObject) throws InvalidArgumentException {
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        // A null config leaves the list empty, removing all filters.
        if (filterObject != null) {
            mFilterList.add(filterObject);
        }
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return mFilterList;
    }

    public void setTag(Object tagObject) {
        mTagObject = tagObject;
    }

    public Object getTag() {
        return mTagObject;
    }

    public void bindInternalObject(Object obj) {
        mBindInternalObject = obj;
    }

    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    public List<AnimationObject> getAnimationList() {
        return mAnimationObjectList;
    }

    /**
     * animation setting
     *
     * @param animationList animation list
     */
    public void setAnimationList(List<AnimationObject> animationList) {
        mAnimationObjectList = animationList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the tagged branch of the Parcel constructor exactly. Changing one
        // side alone misaligns every read that follows.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(this.mFrameList);
        dest.writeInt(this.angle);
        dest.writeString(this.mPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.mStartTimeline);
        dest.writeFloat(this.mEndTimeline);
        dest.writeParcelable(this.showRectF, flags);
        dest.writeFloat(this.mFadeIn);
        dest.writeFloat(this.mFadeOut);
        dest.writeParcelable(this.mCaptionAnimation, flags);
        dest.writeTypedList(this.mFilterList);
        dest.writeByte((byte) (this.mAppliedByMask ? 1 : 0));
        dest.writeByte((byte) (this.mShowByRectF ? 1 : 0));
        dest.writeParcelable(this.mLt, flags);
        dest.writeParcelable(this.mRt, flags);
        dest.writeParcelable(this.mLb, flags);
        dest.writeParcelable(this.mRb, flags);
        dest.writeTypedList(this.mAnimationObjectList);
    }

    @Override
    public CaptionLiteObject clone() {
        CaptionLiteObject cloneObject = new CaptionLiteObject();
        //子素材
        cloneObject.mFrameList = new ArrayList<>();
        // The clone always gets its own frame list, even when empty, though the IFrame elements
        // themselves are shared.
        if (mFrameList != null && mFrameList.size() > 0) {
            cloneObject.mFrameList.addAll(mFrameList);
        }
        cloneObject.mPath = mPath;
        cloneObject.angle = angle;
        cloneObject.width = width;
        cloneObject.height = height;
        cloneObject.mStartTimeline = mStartTimeline;
        cloneObject.mEndTimeline = mEndTimeline;
        // The animation is deep-copied through its own parcel round trip.
        if (null != mCaptionAnimation)
            cloneObject.mCaptionAnimation = mCaptionAnimation.clone();

        cloneObject.mFadeIn = mFadeIn;
        cloneObject.mFadeOut = mFadeOut;

        cloneObject.mAppliedByMask = mAppliedByMask;
        cloneObject.mShowByRectF = mShowByRectF;

        if (null != showRectF) {
            cloneObject.showRectF = new RectF(showRectF);
        }

        if (null != mLt) {
            cloneObject.mLt = new PointF(mLt.x, mLt.y);
        }
        if (null != mRt) {
            cloneObject.mRt = new PointF(mRt.x, mRt.y);
        }
        if (null != mLb) {
            cloneObject.mLb = new PointF(mLb.x, mLb.y);
        }
        if (null != mRb) {
            cloneObject.mRb = new PointF(mRb.x, mRb.y);
        }
        // Filters and animation objects are cloned one by one. An empty or null source list leaves
        // the clone's field null, unlike the frame list.
        if (mFilterList != null && mFilterList.size() > 0) {
            cloneObject.mFilterList = new ArrayList<>();
            int count = mFilterList.size();
            for (int i = 0; i < count; i++) {
                cloneObject.mFilterList.add(mFilterList.get(i).clone());
            }
        }
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            cloneObject.mAnimationObjectList = new ArrayList<>();
            int count = mAnimationObjectList.size();
            for (int i = 0; i < count; i++) {
                cloneObject.mAnimationObjectList.add(mAnimationObjectList.get(i).clone());
            }
        }
        return cloneObject;
    }

    @Deprecated
    private void readSupportParcel(Parcel in) {
        // Reads the untagged layout: path, size, timeline range, rectangle, fades, two ints and
        // then the caption animation.
        mPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());

        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();

        // two legacy values, skipped
        in.readInt();
        in.readInt();

        // Read last, after the two skipped ints, so the stream stays aligned with the untagged
        // layout.
        mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

}
