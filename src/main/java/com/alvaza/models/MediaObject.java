package com.alvaza.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaSource;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualModel;
import com.alvaza.models.internal.MediaInternal;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.media.MediaBindings;
import com.alvaza.utils.media.MediaHelper;
import com.alvaza.utils.media.MediaRefresher;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents an image or video file for editing. It allows limiting the display area,
 * the display angle and flip.
 */
@Keep
public class MediaObject implements Parcelable, MediaSource, VisualFilterInterface {
    /**
     * The tag marks data in the versioned layout and VER is the layout written. The reader accepts
     * any version at or below it.
     */
    private static final String VER_TAG = "181224mediaobj";
    private static final String TAG = "MediaObject";
    private static final int VER = 13;

    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
    private MediaType mMediaType;
    // the source video file path
    private String mMediaPath;
    // 预留---视频原点
    private PointF mLt, mRt, mLb, mRb;

    private float mTrimStart;
    // the source videos belong to the current need to trim segment.
    private float mTrimEnd;

    private boolean hasAudio;

    /**
     * Scaled by 100 times, should be within the scope of [0,100], default 100,Represents completely display foreground
     */
    private int mixFactor = 100;

    private float mSpeed = 1.0f;// speed, default is 1.0
    // fix | fill | stretch
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

    private int mAngle = 0; // video angle, should be a multiple of 90,
    private int mOriginalAngle = 0;// auto rotated angle
    private int mShowAngle = 0;// video show angle, should be 0 ~ 360
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;

    private RectF mShowRectF = new RectF();
    // Define the video cropping area.
    private RectF mClipRectF = new RectF();

    private int mWidth;
    private int mHeight;

    private boolean mAudioMute = false;
    private int mId;
    // Original total playback length.
    private float mIntrinsicDuration;

    private boolean mIndependentMixFactor;//视频重叠,画中画时,是否单独控制透明度,默认false

    // Both the individual animation objects
    @Deprecated
    private List<AnimationObject> mAnimationObjects;

    private transient Object mTag = null;

    private float mAlpha = 1f;
    private MaskObject mMaskObject; // mask 对象

    private boolean mBlendEnabled;
    private BlendFactorType mSrcFactor = BlendFactorType.BLEND_GL_SRC_ALPHA;
    private BlendFactorType mDstFactor = BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA;
    private BlendEquationMode mMode = BlendEquationMode.EQUATION_GL_FUNC_ADD;
    private BlendParameters mBlendParameters;  //混合参数设置

    private MusicFilterType mMusicFilterType = null;
    private MusicFilterType.MusicReverbOption[] mEchoParam = null;
    private MusicFilterType.MusicReverbOption[] mReverbParam = null;
    private float mPitch = 0.5f; //音调,0~1

    private boolean mShowByRectF = true;
    private ArrayList<EffectInfo> mEffectInfos = null;

    private boolean clearImageDefaultAnimation = false; //是否清除 图片默认动画效果

    private boolean isMotionImage = false;//是否是带动画效果的图片；

    private float mAudioFadeIn = 0.0f;
    private float mAudioFadeOut = 0.0f;

    private boolean enableRepeat = false;              //是否循环播放,仅视频轨有效。

    private final transient MediaInternal mInternalObj;

    private boolean mBackgroundVisiable = false;
    private int mBackgroundFilterType = 65548;//背景模糊
    private float mBackgroundFilterParam = 0.1f;

    private List<AnimationGroup> mAnimGroupList;
    private List<VisualFilterConfig> filterList;

    private transient ImageObject mBindedImageObject;
    private transient List<ImageObject> mBindedImageList;
    private float mOutputAspectRatio = 0f;  //视频合并输出的裁剪比例
    private float mTimelineFrom = 0f;      //时间开始位置
    private float mTimelineTo = 0f;        //时间结束位置

    private boolean mForceSWDecoder = false;//强制软解码

    /**
     * Leaves the media type null and sizes at 0 until params are applied or a parcel is read.
     */
    public MediaObject() {
        mInternalObj = new MediaInternal(this);
    }

    /**
     * Constructs a new MediaObject.
     *
     * @param mediaSrc Image or video file path
     * @throws InvalidArgumentException Invalid file source exception
     */
    public MediaObject(String mediaSrc) throws InvalidArgumentException {
        this(null, mediaSrc);
    }

    /**
     * Constructs a new MediaObject
     *
     * @param context  Optional context of application; it may be null.
     * @param mediaSrc Image or video file path; it must not be null.
     * @throws InvalidArgumentException Invalid file source exception
     */
    public MediaObject(Context context, String mediaSrc) throws InvalidArgumentException {
        TimelineItem item = EnhanceVideoEditor.createItem(context, mediaSrc);
        try {
            if (item == null) {
                throw new InvalidArgumentException(mediaSrc + " is not image or video");
            } else {
                // Paths ending in "png" get blending enabled so transparency is kept. The test is
                // case-sensitive and runs before any other field is set.
                if (mediaSrc.endsWith("png")) {
                    setBlendEnabled(true);
                }
            }
            mId = item.getItemId();
            mIntrinsicDuration = item.getDurationMs() / 1000.0f;
            mTrimStart = 0;
            mTrimEnd = mIntrinsicDuration;
            // Video is tested before image because a VideoObject is also an ImageObject, as the
            // casts below show. Both branches therefore reach the ImageObject casts with a
            // compatible item.
            if (item instanceof VideoObject) {
                mMediaType = MediaType.MEDIA_VIDEO_TYPE;
                hasAudio = ((VideoObject) item).hasAudioTrack();
            } else if (item instanceof ImageObject) {
                mMediaType = MediaType.MEDIA_IMAGE_TYPE;
                String mime = item.getMimeType().toLowerCase();
                // Still and animated images both get a fixed 3 second length whatever the item
                // reports, and the trim end follows it.
                mIntrinsicDuration = 3f;
                mTrimEnd = mIntrinsicDuration;
                isMotionImage = "image/gif".equals(mime);
            } else {
                throw new InvalidArgumentException(mediaSrc + " is not image or video");
            }
            mOriginalAngle = ((ImageObject) item).getOriginalAngle();
            mWidth = ((ImageObject) item).getWidth();
            mHeight = ((ImageObject) item).getHeight();
        } finally {
            // The item is released even when the source is rejected. mInternalObj and mMediaPath
            // are only set once no exception was thrown.
            if (item != null) {
                item.release();
            }
        }
        mMediaPath = mediaSrc;
        mInternalObj = new MediaInternal(this);
    }

    /**
     * Sets only the listed fields and leaves the trim range and timeline as they are.
     */
    protected final void applyMediaObjectParams(MediaType mediaType, float duration, int width, int height, int originalAngle) {
        mMediaType = mediaType;
        mWidth = width;
        mHeight = height;
        mOriginalAngle = originalAngle;
        mIntrinsicDuration = duration;
    }

    @Override
    public String toString() {
        return "MediaObject{" +
                "hash='" + hashCode() + '\'' +
                "mMediaType=" + mMediaType +
                ", mMediaPath='" + mMediaPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", hasAudio=" + hasAudio +
                ", mixFactor=" + mixFactor +
                ", mSpeed=" + mSpeed +
                ", aspectRatioFitMode=" + aspectRatioFitMode +
                ", mAngle=" + mAngle +
                ", mOriginalAngle=" + mOriginalAngle +
                ", mShowAngle=" + mShowAngle +
                ", mFlipType=" + mFlipType +
                ", mShowRectF=" + mShowRectF +
                ", mClipRectF=" + mClipRectF +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mAudioMute=" + mAudioMute +
                ", mId=" + mId +
                ", mIntrinsicDuration=" + mIntrinsicDuration +
                ", mIndependentMixFactor=" + mIndependentMixFactor +
                ", mAlpha=" + mAlpha +
                ", mMaskObject=" + mMaskObject +
                ", mBlendEnabled=" + mBlendEnabled +
                ", mSrcFactor=" + mSrcFactor +
                ", mDstFactor=" + mDstFactor +
                ", mMode=" + mMode +
                ", mMusicFilterType=" + mMusicFilterType +
                ", mEchoParam=" + Arrays.toString(mEchoParam) +
                ", mReverbParam=" + Arrays.toString(mReverbParam) +
                ", mPitch=" + mPitch +
                ", mShowByRectF=" + mShowByRectF +
                ", mLt=" + mLt +
                ", mRt=" + mRt +
                ", mLb=" + mLb +
                ", mRb=" + mRb +
                ", mInternalObj=" + mInternalObj +
                ", mEffectInfos=" + mEffectInfos +
                ", clearImageDefaultAnimation=" + clearImageDefaultAnimation +
                ", isMotionImage=" + isMotionImage +
                ", mAudioFadeIn=" + mAudioFadeIn +
                ", mAudioFadeOut=" + mAudioFadeOut +
                ", enableRepeat=" + enableRepeat +

                ", mBlendParameters=" + mBlendParameters +  //混合参数设置
                ", mBackgroundVisiable=" + mBackgroundVisiable +
                ", mBackgroundFilterType=" + mBackgroundFilterType +
                ", mBackgroundFilterParam=" + mBackgroundFilterParam +
                ", mAnimationObjects=" + mAnimationObjects +

                ", mAnimGroupList=" + mAnimGroupList + // 序列动画对象
                ", filterList=" + filterList +  //滤镜参数列表

                ", mBindedImageObject=" + mBindedImageObject +
                ", mBindedImageList=" + mBindedImageList +
                ", mOutputAspectRatio=" + mOutputAspectRatio +
                ", mTimelineFrom=" + mTimelineFrom +
                ", mTimelineTo=" + mTimelineTo +
                ", mForceSWDecoder=" + mForceSWDecoder +
                '}';
    }

    /**
     * Gets the audio fade in data
     * <p>
     * This feature is only applicable to video
     *
     * @return 获取音频淡入数据
     * <p>
     * 该功能只适用于视频
     */
    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    /**
     * Gets the audio fade out data
     * <p>
     * This feature is only applicable to video
     *
     * @return 获取音频淡出数据
     * <p>
     * 该功能只适用于视频
     */
    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    /**
     * Sets audio fade in data
     * <p>
     * This feature is only applicable to video
     *
     * @param audioFadeIn 设置音频淡入数据
     *                    该功能只适用于视频
     */
    public void setAudioFadeIn(float audioFadeIn) {
        mAudioFadeIn = audioFadeIn;
        // Both fades are sent together, so changing one also re-sends the current value of the
        // other. Only a single bound video is updated; a bound list is not.
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setAudioFade(MiscUtils.s2ms(mAudioFadeIn),
                    MiscUtils.s2ms(mAudioFadeOut));
            mBindedImageObject.setDirty(true);
        }
    }

    /**
     * Sets audio fade out data
     * <p>
     * This feature is only applicable to video
     *
     * @param audioFadeOut 设置音频淡出数据
     *                     该功能只适用于视频
     */
    public void setAudioFadeOut(float audioFadeOut) {
        mAudioFadeOut = audioFadeOut;
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setAudioFade(MiscUtils.s2ms(mAudioFadeIn),
                    MiscUtils.s2ms(mAudioFadeOut));
            mBindedImageObject.setDirty(true);
        }
    }

    /**
     * Whether motion images
     *
     * @return 是否是动态图
     */
    public boolean isMotionImage() {
        return isMotionImage;
    }

    /**
     * Whether to enable repeat (cycle) playback, only valid for video tracks.
     *
     * @param enable Whether or not (按需循环播放,仅视频轨有效。)
     */
    public void enableRepeat(boolean enable) {
        // Ignored for anything other than video.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            this.enableRepeat = enable;
        }
    }

    /**
     * Is cycle playback enabled
     *
     * @return Whether or not (循环播放开关)
     */
    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    /**
     * Get internal object
     * <p>
     * for expansion
     *
     * @return 获取内核对象
     * <p>
     * 预留拓展接口使用
     */
    public MediaInternal getInternalObj() {
        return mInternalObj;
    }

    /**
     * Set the coordinate recm of the source image
     * <p>
     * for expansion
     * <p>
     * Take effect after refreshAsync
     *
     * @return 设置原图的坐标recm
     * <p>
     * 预留拓展接口使用
     * <p>
     * 经 refresh后生效
     */
    public MediaObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Switches display to the four-point mode; setShowRectF switches back.
        mLt = lt;
        mRt = rt;
        mLb = lb;
        mRb = rb;
        mShowByRectF = false;
        return this;
    }

    /**
     * Gets the coordinate rectangle
     *
     * @return 获取坐标的recm
     */
    public MediaObject getShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Output points whose stored value is null are left untouched.
        if (mLt != null)
            lt.set(mLt);
        if (mRt != null)
            rt.set(mRt);
        if (mLb != null)
            lb.set(mLb);
        if (mRb != null)
            rb.set(mRb);
        return this;
    }

    /**
     * whether coordinate rectangle takes effect.
     * <p>
     * for expansion
     *
     * @return 坐标 recm是否生效
     * <p>
     * 预留拓展接口使用
     */
    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    /**
     * Control transparency
     *
     * @return Transparency control, default 1 is visible in competition
     * 控制透明度
     * @return 透明度控制，默认1 竞完全可见
     * @see //setMixFactor
     */
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * Set the transparency
     *
     * @param alpha 设置透明度,[0-1],小于0默认为0，大于1默认为1
     * @return this
     */
    public MediaObject setAlpha(float alpha) {
        // Clamped to [0,1], e.g. 1.5 becomes 1. The single bound object takes precedence over the
        // list, and each updated object is marked dirty.
        mAlpha = Math.min(1.0f, Math.max(0.0f, alpha));
        if (mBindedImageObject != null) {
            MediaBindings.syncAlpha(this, mBindedImageObject);
            mBindedImageObject.setDirty(true);
        } else if (mBindedImageList != null) {
            for (int i = 0, c = mBindedImageList.size(); i < c; i++) {
                ImageObject imageObject = mBindedImageList.get(i);
                MediaBindings.syncAlpha(this, imageObject);
                imageObject.setDirty(true);
            }
        }
        return this;
    }

    /**
     * Whether to display the background
     *
     * @return 是否显示背景
     */
    public boolean isBackgroundVisiable() {
        return mBackgroundVisiable;
    }

    /**
     * Get the background filter type
     *
     * @return 获取背景滤镜类型
     */
    public int getBackgroundFilterType() {
        return mBackgroundFilterType;
    }

    /**
     * Gets filter parameters
     *
     * @return 获取背景滤镜参数
     */
    public float getBackgroundFilterParam() {
        return mBackgroundFilterParam;
    }

    /**
     * Set the background
     *
     * @param visiable whether the background is visible
     * @return this
     */
    public MediaObject setBackgroundVisiable(boolean visiable) {
        mBackgroundVisiable = visiable;
        return this;
    }

    /**
     * Set the background filter type
     *
     * @param filterType {@link VisualFilterConfig#FILTER_ID_GAUSSIAN_BLUR} or {@link VisualFilterConfig#FILTER_ID_DARK}
     * @return this {@link VisualFilterConfig#FILTER_ID_GAUSSIAN_BLUR} or {@link VisualFilterConfig#FILTER_ID_DARK}
     */
    public MediaObject setBackgroundFilterType(int filterType) {
        return setBackgroundFilterType(filterType, Float.NaN);
    }

    /**
     * Set the background filter types and parameters
     *
     * @param filterType  {@link VisualFilterConfig#FILTER_ID_GAUSSIAN_BLUR} or {@link VisualFilterConfig#FILTER_ID_DARK}
     * @param filterParam [0, 1.0f] float
     * @return this {@link VisualFilterConfig#FILTER_ID_GAUSSIAN_BLUR} or {@link VisualFilterConfig#FILTER_ID_DARK}
     */
    public MediaObject setBackgroundFilterType(int filterType, float filterParam) {
        // Only these two filter ids are accepted. Any other id is logged and leaves the type and
        // parameter unchanged.
        if (filterType == 65548 || filterType == 65547) {
            mBackgroundFilterType = filterType;
            // NaN from the single-argument overload is stored as is. Other values are clamped to
            // [0,1].
            if (Float.isNaN(filterParam)) {
                mBackgroundFilterParam = Float.NaN;
            } else {
                mBackgroundFilterParam = Math.min(1f, Math.max(filterParam, 0f));
            }
        } else {
            Log.e(TAG, "setBackgroundFilterType failed,only support FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
        }

        return this;
    }


    /**
     * Set the animation list(reset) <br>预留拓展接口使用<br><br>
     * for expansion <br><br>
     *
     * @return this
     */
    public MediaObject setAnimationList(List<AnimationObject> animList) {
        // Replaces all groups with a single group built from the list. A null or empty list leaves
        // no groups, and unlike addAnimationGroup no validity check is made.
        clearAnimationGroup();
        if (animList != null && animList.size() > 0) {
            mAnimGroupList.add(new AnimationGroup(animList));
        }
        return this;
    }


    /**
     * Clear all the animation group
     *
     * @return this
     * @see #addAnimationGroup(AnimationGroup)
     */
    public MediaObject clearAnimationGroup() {
        if (mAnimGroupList == null) {
            mAnimGroupList = new ArrayList<>();
        } else {
            mAnimGroupList.clear();
        }
        return this;
    }

    /**
     * Gets the animation (sequence) List
     *
     * @return the animation groups
     */
    public List<AnimationGroup> getAnimGroupList() {
        return mAnimGroupList;
    }

    /**
     * Add an animation group (time series)
     * <p>
     * Supports multiple groups of animations; null or invalid groups are ignored.
     * <p>
     * 支持多组动画
     *
     * @param animationGroup the group to add
     * @return this
     * @see AnimationGroup
     * @see AnimationObject
     */
    public MediaObject addAnimationGroup(AnimationGroup animationGroup) {
        // The list is created on first use. Null or invalid groups are ignored but still return
        // this.
        if (mAnimGroupList == null) {
            mAnimGroupList = new ArrayList<>();
        }
        if (animationGroup != null && animationGroup.isValid()) {
            mAnimGroupList.add(animationGroup);
        }
        return this;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * Get the desired crop ratio before output
     * <p>for internal
     *
     * @return 获取输出前的预期裁剪比例
     * <p>内部使用
     */
    public float getOutputAspectRatio() {
        return mOutputAspectRatio;
    }

    /**
     * Binding a single object drops any bound list, and addBindedImageObjectInternal drops the
     * single object. Only one of the two binding modes is active at a time. The ratio is rounded
     * to 2 decimals, e.g. 1.7777 becomes 1.78.
     */
    public void bindImageObjectInternal(ImageObject imageObject, float ratio) {
        mBindedImageObject = imageObject;
        mOutputAspectRatio = MediaHelper.round(ratio, 2);
        if (mBindedImageObject != null) {
            clearBindList();
        }
        applyFilterChangedForInternalObject();
    }

    private void clearBindList() {
        if (mBindedImageList != null) {
            mBindedImageList.clear();
            mBindedImageList = null;
        }
    }

    /**
     * Resets the ratio to 0 along with both bindings.
     */
    public void cleanBindedImageObjectInternal() {
        clearBindList();
        mBindedImageObject = null;
        mOutputAspectRatio = 0;
    }


    /**
     * for internal
     *
     * @param imageObject internal usage
     * @param ratio       internal usage
     */
    public void addBindedImageObjectInternal(final ImageObject imageObject, final float ratio) {
        // Null objects are ignored. The ratio is overwritten by the most recent call.
        if (imageObject != null) {
            if (mBindedImageList == null) {
                mBindedImageList = new ArrayList<>();
            }
            mBindedImageList.add(imageObject);
            mOutputAspectRatio = MediaHelper.round(ratio, 2);
            mBindedImageObject = null;
        }
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> visualFilterConfigList) throws InvalidArgumentException {
        // Each change call clears the list first, so it replaces all filters rather than adding to
        // them. Null entries are skipped.
        initFilterList();
        if (visualFilterConfigList != null) {
            for (int i = 0, c = visualFilterConfigList.size(); i < c; i++) {
                VisualFilterConfig filter = visualFilterConfigList.get(i);
                if (filter != null) {
                    this.filterList.add(filter);
                }
            }
        }
        applyFilterChangedForInternalObject();
    }

    @Override
    public void changeFilter(int filterId, float... rangeValues) throws InvalidArgumentException {
        initFilterList();
        this.filterList.add(new VisualFilterConfig(filterId, rangeValues));
        applyFilterChangedForInternalObject();
    }

    private void initFilterList() {
        if (this.filterList == null) {
            this.filterList = new ArrayList<>();
        } else {
            this.filterList.clear();
        }
    }


    @Override
    public void changeFilter(VisualFilterConfig visualFilterConfig) throws InvalidArgumentException {
        initFilterList();
        if (visualFilterConfig != null) {
            this.filterList.add(visualFilterConfig);
        }
        applyFilterChangedForInternalObject();
    }

    /**
     * Filter changes effective,internal automatically call
     *
     * @see #changeFilter
     * @see #changeFilterList
     */
    private void applyFilterChangedForInternalObject() {
        // Guarantees at least one filter (id 0), so each bound image object always receives a
        // first filter call.
        if (filterList == null || filterList.size() == 0) {
            filterList = new ArrayList<>();
            filterList.add(new VisualFilterConfig(0));
        }
        MediaHelper.applyBinding(mBindedImageObject, this, mOutputAspectRatio);

        if (mBindedImageList != null) {
            for (ImageObject imageObject : mBindedImageList) {
                if (imageObject != null) {
                    // Only the first addFilter per image object gets true. Effect filters always
                    // follow the base filters with false.
                    boolean isFirst = true;
                    for (int i = 0; i < filterList.size(); i++) {
                        VisualFilterConfig filter = filterList.get(i);
                        imageObject.addFilter(filter.getId(), filter.build(), isFirst);
                        isFirst = false;
                    }
                    if (mEffectInfos != null) {
                        for (int i = 0, c = mEffectInfos.size(); i < c; i++) {
                            EffectInfo effectInfo = mEffectInfos.get(i);
                            // Effects with id -1 are skipped. A usable time range needs start <
                            // end and end > 0; anything else gets a default TimeRange. Seconds are
                            // converted with s2ms.
                            if (effectInfo.getFilterId() != -1) {
                                if (effectInfo.getStartTime() < effectInfo.getEndTime()
                                        && effectInfo.getEndTime() > 0) {
                                    imageObject.addFilter(effectInfo.getFilterId(),
                                            new VisualModel.TimeRange().setRange(MiscUtils.s2ms(effectInfo.getStartTime()),
                                                    MiscUtils.s2ms(effectInfo.getEndTime())), isFirst);
                                } else {
                                    imageObject.addFilter(effectInfo.getFilterId(), new VisualModel.TimeRange(), isFirst);
                                }
                                isFirst = false;
                            }
                        }
                    }
                    // Each bound object is committed after all its filters and effects are queued.
                    imageObject.commit();
                }
            }
        }
    }


    /**
     * The ID.
     *
     * @return 素材ID
     */
    public int getId() {
        return mId;
    }

    public MediaType getMediaType() {
        return mMediaType;
    }

    /**
     * The playing trim segment/clipped duration
     * <p>
     * unit:second
     * <p>
     * 播放修剪段时长/被裁剪时长
     * <p>
     * 单位：秒
     *
     * @return the duration
     */
    public float getDuration() {
        // Trimmed length divided by speed, e.g. a trim of 2..8 at speed 2 gives 3 s. An unset or
        // equal trim range falls back to the intrinsic length.
        float duration = mTrimEnd - mTrimStart;
        if (Float.isNaN(duration) || duration == 0) {
            duration = getIntrinsicDuration();
        }
        return duration / mSpeed;
    }


    /**
     * The original total playback length
     * <p>
     * unit:second
     * <p>
     * 原始总播放时长
     * <p>
     * 单位：秒
     *
     * @param intrinsicDuration the duration in seconds; only applied to still images
     * @return MediaObject
     */
    public MediaObject setIntrinsicDuration(float intrinsicDuration) {
        // Only still images take a new length. It resets the trim to cover the whole length, while
        // videos and GIFs keep their source duration.
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE && !isMotionImage()) {
            mIntrinsicDuration = intrinsicDuration;
            mTrimStart = 0;
            mTrimEnd = mIntrinsicDuration;
        }
        return this;
    }

    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    /**
     * Sets the rectangle the video is displayed in.
     * <p>
     * A null or empty rectangle is stored as 0,0,0,0.
     * <p>
     * Refresh takes effect
     * <p>
     * 视频显示区域.
     * <p>
     * 为空时设置为 0, 0, 0, 0.
     * <p>
     * 刷新生效
     *
     * @param showRectF the display rectangle
     *                  显示区域
     * @return this
     * @see #getShowRectF()
     */
    public MediaObject setShowRectF(RectF showRectF) {
        // The value is copied into the held rect, and null or empty input stores 0,0,0,0.
        if (showRectF != null && !showRectF.isEmpty()) {
            mShowRectF.set(showRectF);
        } else
            mShowRectF.set(0, 0, 0, 0);
        mShowByRectF = true;
        return this;
    }

    /**
     * Set the clipping area (in pixels)
     * <p>
     * default is empty.
     * <p>
     * Refresh takes effect
     * <p>
     * 设置裁剪区域(像素)
     * <p>
     * 默认为空
     * <p>
     * 刷新生效
     *
     * @param rectF 裁剪区域（像素）
     * @return this
     * @see #getClipRectF()
     * @see #setShowRectF(RectF)
     */
    public MediaObject setClipRectF(RectF rectF) {
        mClipRectF = new RectF(rectF);
        return this;
    }

    /**
     * 设置裁剪区域
     * <p>
     * Refresh takes effect
     * <p>
     * 设置裁剪区域(像素)
     * <p>
     * 默认为空
     *
     * @param rect Clipping area (pixels)
     * @return this
     */
    public MediaObject setClipRect(Rect rect) {
        mClipRectF = new RectF(rect);
        return this;
    }

    /**
     * Gets the clipping area (pixels)
     *
     * @return 获取裁剪区域大小（像素）
     * @see #getShowRectF()
     * @see #setClipRect(Rect)
     * @see #setClipRectF(RectF)
     */
    public RectF getClipRectF() {
        // Returns the held instance, so changes by the caller alter this object, unlike
        // getShowRectF, which returns a copy.
        return mClipRectF;
    }


    /**
     * Gets the size of the clipping area
     *
     * @return 获取裁剪区域大小
     */
    public Rect getClipRect() {
        Rect rect = new Rect();
        // Each edge is rounded to the nearest integer pixel.
        mClipRectF.round(rect);
        return rect;
    }

    /**
     * Gets the size of the display area
     *
     * @return 获取显示区域大小
     * @see #setShowRectF(RectF)
     */
    public RectF getShowRectF() {
        return new RectF(mShowRectF);
    }

    /**
     * 图片、视频元素的旋转角度, 需要为 90 的倍数，默认为 0
     *
     * @return 旋转角度
     */
    public int getAngle() {
        return mAngle;
    }

    public int getOriginalAngle() {
        return mOriginalAngle;
    }

    /**
     * The core angle
     *
     * @return 内核角度
     */
    public int getAngleInternal() {
        // Not wrapped, so 270 + 90 gives 360.
        return mAngle + mOriginalAngle;
    }

    /**
     * Set up MediaObject rotation angle
     *
     * @param mAngle the value of the angle, 90's multiple
     */
    public MediaObject setAngle(int mAngle) {
        // Values that are not multiples of 90 are ignored. Adding 360 maps inputs from -360 upward
        // into 0..359, e.g. -90 becomes 270 and 450 becomes 90.
        if (mAngle % 90 == 0)
            this.mAngle = (mAngle + 360) % 360;
        return this;
    }

    /**
     * 获取校正角度
     * <p>
     * 角度 为 0 ~ 360
     *
     * @return 校正角度
     */
    public int getShowAngle() {
        return mShowAngle;
    }

    /**
     * Set the correction angle
     *
     * @param mShowAngle Angle 0 to 360 or angle 0~360
     * @return this
     */
    public MediaObject setShowAngle(int mShowAngle) {
        // Any angle is accepted here with the same wrap, e.g. -30 becomes 330.
        this.mShowAngle = (mShowAngle + 360) % 360;
        return this;
    }

    /**
     * Gets the flip direction
     *
     * @return 获取 翻转方向
     */
    public FlipType getFlipType() {
        return mFlipType;
    }

    /**
     * Set the flip direction
     * <p>
     * Refresh takes effect
     * <p>
     * 设置翻转方向
     * <p>
     * 刷新生效
     *
     * @param flipType 翻转方向
     * @return this
     */
    public MediaObject setFlipType(FlipType flipType) {
        this.mFlipType = flipType;
        return this;
    }

    /**
     * Sets the aspect ratio mode
     *
     * @param fitMode the fit mode
     */
    public void setAspectRatioFitMode(AspectRatioFitMode fitMode) {
        aspectRatioFitMode = fitMode;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * Gets the video blend factor
     * <p>The video blending, the first a piece of the video, must 100</p>
     *
     * @return 获取视频混合因子
     * <p>视频混合时，首个片段视频，此值必须为100</p>
     * @see #setMixFactor(int)
     */
    public int getMixFactor() {
        return mixFactor;
    }

    /**
     * Setup autio mute
     *
     * @param audioMute when true,not play
     *                  当为true时
     * @return this
     * @see #isAudioMute()
     */
    public MediaObject setAudioMute(boolean audioMute) {
        this.mAudioMute = audioMute;
        return this;
    }

    /**
     * Is audio not play or disabled
     *
     * @return true: mute
     * 音频不播放或不可用
     * @see #setAudioMute(boolean)
     */
    public boolean isAudioMute() {
        return mAudioMute;
    }

    public int getWidth() {
        // Width and height swap when the original angle is 90 or 270, so the result is in display
        // orientation. The Internal getters return the stored values.
        return (mOriginalAngle % 180 == 0) ? mWidth : mHeight;
    }

    public int getHeight() {
        return (mOriginalAngle % 180 == 0) ? mHeight : mWidth;
    }

    public int getWidthInternal() {
        return mWidth;
    }

    public int getHeightInternal() {
        return mHeight;
    }

    /**
     * Set the mixing factor
     * <p>
     * This value must be set to 100 for the first video object
     * <p>
     * Refresh takes effect
     * <p>
     * 设置混合因子
     * <p>
     * 这个值必须设置100第一个视频对象
     * <p>
     * 刷新生效
     *
     * @param mixFactor the mixing factor, the range [0-100]；should be set to 100 for first video object
     *                  混合因子，范围[0-100], 注意：第一个视频对象必须设置为100
     * @return this
     */
    public MediaObject setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // Not clamped here. Only bound objects that are videos receive the value, and bound images
        // in a list are skipped.
        if (mBindedImageObject != null && mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setMixFactor(mixFactor);
        }

        if (mBindedImageList != null && mBindedImageList.size() > 0) {
            for (ImageObject imageObject : mBindedImageList) {
                if (imageObject != null && imageObject instanceof VideoObject) {
                    ((VideoObject) imageObject).setMixFactor(mixFactor);
                }
            }
        }
        return this;
    }

    /**
     * The source video file path
     * <p>
     * 获取原视频文件路径
     *
     * @return path
     */
    public String getMediaPath() {
        return mMediaPath;
    }

    /**
     * The start position of the trim segment, in seconds.
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * The position of the source video belonging to the current segment
     * <p>
     * in seconds.
     * <p>
     * 源视频属于当前片段的位置
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }

    /**
     * Set source video file playback trim paragraph time range(seconds)
     * <p>
     * 设置原视频文件播放修剪段时间范围(秒)
     *
     * @param mTrimStart the start posistion 需要修剪段的开始位置
     * @param mTrimEnd   the end position  需要修剪段的结束位置
     * @return this
     * @see #setTimelineRange(float, float)
     */
    public MediaObject setTimeRange(float mTrimStart, float mTrimEnd) {
        //the source video file playback total time
        this.mTrimStart = Math.min(getIntrinsicDuration(), mTrimStart);
        this.mTrimEnd = Math.min(getIntrinsicDuration(), mTrimEnd);
        return this;
    }

    /**
     * Update start and end of time
     *
     * @param start unit: seconds
     * @param end   unit: seconds
     * @return this
     * @see #setTimeRange(float, float)
     */
    public MediaObject setTimelineRange(float start, float end) {
        mTimelineFrom = start;
        mTimelineTo = end;

        // For still images the timeline length becomes the intrinsic duration and resets the trim.
        // For video the trim end becomes start plus that length, capped at the intrinsic length.
        // For example, trim start 2 with timeline 5..9 gives a trim end of min(intrinsic, 6).
        // Non-positive lengths change only the timeline fields.
        float d = mTimelineTo - mTimelineFrom;
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (!isMotionImage() && d > 0) {
                setIntrinsicDuration(d);
            }
        } else if (mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            if (d > 0) {
                mTrimEnd = Math.min(getIntrinsicDuration(), mTrimStart + d);
            }
        }
        return this;
    }

    /**
     * Get the start time
     */
    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    /**
     * Gets the end time
     */
    public float getTimelineTo() {
        return mTimelineTo;
    }


    /**
     * The duration of the timeline, rounded to 3 decimals
     * <p>
     * in seconds.
     * <p>
     * 时间线的持续时间
     * <p>
     * 以秒为单位。
     *
     * @return the duration
     */
    public float getLineDuration() {
        float fDetal = mTimelineTo - mTimelineFrom;
        // BigDecimal takes the exact binary value of the float and rounds half-up to 3 decimals,
        // e.g. 1.23456 becomes 1.235.
        BigDecimal decimal = new BigDecimal(fDetal);
        fDetal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        return fDetal;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Set the speed and duration changes
     * <p>
     * 设置速度、持续时间改变
     *
     * @param speed play rate 播放速率
     * @return this
     */
    public MediaObject setSpeed(float speed) {
        mSpeed = speed;
        return this;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * sets whether or not the object has audio
     *
     * @param hasAudio true:has; false:none
     * @param hasAudio true:有声音；false:无声音
     * @return this
     */
    public MediaObject setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
        return this;
    }

    public MediaObject setMaskObject(MaskObject mask) {
        mMaskObject = mask;
        return this;
    }

    /**
     * 获取 mask 对象
     *
     * @return mask 对象
     */
    public MaskObject getMaskObject() {
        return mMaskObject;
    }

    /**
     * 是否采用指定混合模式参数
     * <p>The PNG transparency, set to true
     * <p>PNG透明,设置为true
     *
     * @param enable true:enabled; false:not enabled
     * @param enable true:启用；false：不启用
     */
    public void setBlendEnabled(boolean enable) {
        mBlendEnabled = enable;
    }

    /**
     * 是否采用指定混合模式参数
     *
     * @return mBlendEnabled
     */
    public boolean isBlendEnabled() {
        return mBlendEnabled;
    }


    /**
     * 指定像素混合模式参数（function 为EQUATION_GL_FUNC_ADD）
     *
     * @param srcFactor 混合源参
     * @param dstFactor 混合目标参数
     * @return 是否指定成功
     */
    public boolean setBlendParameters(BlendFactorType srcFactor, BlendFactorType dstFactor) {
        return setBlendParameters(srcFactor, dstFactor, BlendEquationMode.EQUATION_GL_FUNC_ADD);
    }

    /**
     * 设置指定像素混合模式参数
     * <p>默认的ALPHA混合参数如下：
     * <p>sfactor = BLEND_GL_SRC_ALPHA
     * <p>dfactor = BLEND_GL_ONE_MINUS_SRC_ALPHA
     * <p>mode = EQUATION_GL_FUNC_ADD
     *
     * @param srcFactor source factor 混合源参
     * @param dstFactor target factor 混合目标参数
     * @param mode      混合参数模式
     * @return 是否指定成功
     */
    public boolean setBlendParameters(BlendFactorType srcFactor, BlendFactorType dstFactor, BlendEquationMode mode) {
        // Null arguments keep the current values, and the result is always true.
        boolean ret = true;
        if (srcFactor != null) {
            mSrcFactor = srcFactor;
        }
        if (dstFactor != null) {
            mDstFactor = dstFactor;
        }
        if (mode != null) {
            mMode = mode;
        }
        return ret;
    }


    /**
     * 设置指定高级混合模式参数
     *
     * @param blendParameters 混合参数设置
     * @return MediaObject
     */
    public MediaObject setBlendParameters(BlendParameters blendParameters) {
        mBlendParameters = blendParameters;
        return this;
    }

    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    /**
     * 获取像素混合模式/源参
     *
     * @return 像素混合模式源参
     */
    public BlendFactorType getBlendSrcFactor() {
        return mSrcFactor;
    }

    /**
     * 获取像素混合模式/混合目标参数
     *
     * @return 像素混合模式目标参数
     */
    public BlendFactorType getBlendDstFactor() {
        return mDstFactor;
    }

    /**
     * 获取像素混合/混合公式参数
     *
     * @return 像素混合模式--公式参数
     */
    public BlendEquationMode getBlendMode() {
        return mMode;
    }

    public void setTag(Object object) {
        mTag = object;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * 是否采用软件解码
     * <br>
     * <p>
     * 用户一般不需要配置该属性，如果硬件解码出现很多渣渣机型
     * 才需要设置该属性
     * </p>
     *
     * @return the enabled
     */
    public boolean isForceSWDecoder() {
        // The global setting overrides this object's own flag.
        if (AlvaZa.isForceSWDecoder()) {
            return true;
        } else {
            return mForceSWDecoder;
        }
    }

    /**
     * 设置是否强制软件解码
     * <br>
     * <p>
     * 用户一般不需要配置该属性，如果硬件解码出现很多渣渣机型
     * 才需要设置该属性
     * </p>
     *
     * @param forceSWDecoder whether to force software decoding
     * @see AlvaZa#isForceSWDecoder()
     */
    public MediaObject setForceSWDecoder(boolean forceSWDecoder) {
        this.mForceSWDecoder = forceSWDecoder;
        return this;
    }

    public static void getClipSrcRect(int width, int height, float desRatio, Rect rect) {
        TimelineItem.computeClipRect(width, height, desRatio, rect);
    }

    @Override
    public float getDisAspectRatio(float desRatio) {
        float fMixParent = desRatio;
        // A show rect wins unless it is empty or exactly 1 by 1, which counts as unset. Next comes
        // the clip rect, then the media size. getWidth/getHeight already account for the original
        // angle, and the user angle swaps them again. For example, 1920x1080 at angle 90 gives
        // 1080/1920, rounded to 0.56.
        if (!mShowRectF.isEmpty() && (mShowRectF.width() != mShowRectF.height() || mShowRectF.width() != 1)) {
            fMixParent = mShowRectF.width() / mShowRectF.height();
        } else {
            if (!mClipRectF.isEmpty()) {
                fMixParent = mClipRectF.width() / mClipRectF.height();
            } else {
                if (getWidth() != 0 && getHeight() != 0) {
                    float ratio;
                    if (getAngle() % 180 != 0) {
                        ratio = getHeight() / (float) getWidth();
                    } else {
                        ratio = getWidth() / (float) getHeight();
                    }
                    fMixParent = ratio;
                }
            }
        }
        return MediaHelper.round(fMixParent, 2);
    }

    /**
     * 视频重叠的时候，是否单独控制透明度。
     *
     * @return true:单独控制
     */
    public boolean isIndependentMixFactor() {
        return mIndependentMixFactor;
    }

    /**
     * 设置是否单独控制片段的透明度/不透明度
     *
     * @param independent 是否单独控制
     * @return this
     */
    public MediaObject setIndependentMixFactor(boolean independent) {
        this.mIndependentMixFactor = independent;
        return this;
    }

    @Override
    public MediaObject clone() {
        return new MediaObject(this);
    }

    protected MediaObject(Parcel in) {
        mInternalObj = new MediaInternal(this);
        readFromParcel(in);
    }

    /**
     * Copies by writing the source to a parcel and reading it back, so every parcelled field is
     * copied. Transient state is not written: bindings to image objects stay unset and the
     * internal object is new.
     */
    public MediaObject(MediaObject mediaObject) {
        mInternalObj = new MediaInternal(this);
        Parcel parcel = Parcel.obtain();
        mediaObject.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match readFromParcel exactly. Fields added later go into the
        // versioned header ahead of mMediaPath, and VER is raised so older data skips them.
        out.writeString(VER_TAG);
        out.writeInt(VER);
        out.writeByte(mIndependentMixFactor ? (byte) 1 : 0);
        out.writeByte(mForceSWDecoder ? (byte) 1 : 0);
        out.writeInt(mBlendEnabled ? 1 : 0);
        // Enums are stored by ordinal, so reordering or inserting constants in these enums changes
        // what stored data decodes to. The blend enums are written without a null marker because
        // their setters never store null.
        out.writeInt(mSrcFactor.ordinal());
        out.writeInt(mDstFactor.ordinal());
        out.writeInt(mMode.ordinal());

        byte[] bytes = null;
        if (mBlendParameters != null) {
            bytes = mBlendParameters.marshall();
        }
        out.writeByteArray(bytes);

        out.writeInt(mShowAngle);

        out.writeFloat(mAudioFadeIn);
        out.writeFloat(mAudioFadeOut);
        out.writeByte(isMotionImage ? (byte) 1 : (byte) 0);

        out.writeParcelableArray(mEchoParam, flags);
        out.writeParcelableArray(mReverbParam, flags);
        out.writeFloat(mPitch);
        out.writeByte(enableRepeat ? (byte) 1 : 0);
        out.writeByte(clearImageDefaultAnimation ? (byte) 1 : 0);

        // A null enum is written as -1 and read back as null. The same convention applies to fit
        // mode, flip type and media type below.
        out.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType.ordinal());
        out.writeTypedList(mEffectInfos);

        out.writeString(mMediaPath);
        out.writeFloat(mTrimStart);
        out.writeFloat(mTrimEnd);
        out.writeByte(hasAudio ? (byte) 1 : (byte) 0);
        out.writeInt(mixFactor);

        out.writeFloat(mSpeed);
        out.writeInt(aspectRatioFitMode == null ? -1 : aspectRatioFitMode.ordinal());
        out.writeInt(mAngle);
        out.writeInt(mOriginalAngle);
        out.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());
        out.writeParcelable(mShowRectF, flags);
        out.writeParcelable(mClipRectF, flags);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mMediaType != null ? mMediaType.ordinal() : -1);
        out.writeByte(mAudioMute ? (byte) 1 : (byte) 0);
        out.writeInt(mId);
        out.writeFloat(mIntrinsicDuration);
        out.writeFloat(mTimelineFrom);
        out.writeFloat(mTimelineTo);

        out.writeFloat(mAlpha);
        out.writeList(getFilterList());
        out.writeTypedList(mAnimationObjects);
        // The tag is only carried when it is Parcelable; any other tag is written as null and is
        // lost in a clone.
        if (mTag instanceof Parcelable)
            out.writeParcelable((Parcelable) mTag, flags);
        else
            out.writeParcelable(null, flags);
        out.writeParcelable(mMaskObject, flags);
        out.writeParcelable(mLt, flags);
        out.writeParcelable(mRt, flags);
        out.writeParcelable(mLb, flags);
        out.writeParcelable(mRb, flags);
        out.writeByte(mShowByRectF ? (byte) 1 : 0);
        // video effect
        out.writeByte(mBackgroundVisiable ? (byte) 1 : 0);
        out.writeInt(mBackgroundFilterType);
        out.writeFloat(mBackgroundFilterParam);

        out.writeTypedList(mAnimGroupList);
    }

    /**
     * Reads either the versioned layout or the oldest untagged one. Header fields are read only
     * when the stored version is at or above the version that introduced them, newest first,
     * mirroring the write order.
     */
    protected void readFromParcel(Parcel p) {
        int dataPosition = p.dataPosition();
        String tag = p.readString();
        int ver = 0;
        // Without the version tag the data is in the oldest layout, so rewind and read the common fields only.
        if (VER_TAG.equals(tag)) {
            int v = p.readInt();
            ver = v;
            if (v >= 13) {
                mIndependentMixFactor = p.readByte() == 1;
                mForceSWDecoder = p.readByte() == 1;
            }
            if (v >= 11) {
                mBlendEnabled = p.readInt() == 1;
                mSrcFactor = BlendFactorType.values()[p.readInt()];
                mDstFactor = BlendFactorType.values()[p.readInt()];
                mMode = BlendEquationMode.values()[p.readInt()];
            }
            if (v >= 10) {
                byte[] bytes = p.createByteArray();
                if (bytes != null) {
                    mBlendParameters = BlendParameters.unmarshall(bytes, 0, bytes.length);
                }
            }
            if (v >= 9) {
                mShowAngle = p.readInt();
            }
            if (v >= 8) {
                mAudioFadeIn = p.readFloat();
                mAudioFadeOut = p.readFloat();
            }
            if (v >= 7) {
                isMotionImage = p.readByte() == 1;
            }
            if (v >= 6) {
                Parcelable[] parcelables = p.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (parcelables != null)
                    mEchoParam = Arrays.copyOf(parcelables, parcelables.length, MusicFilterType.MusicReverbOption[].class);
                parcelables = p.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (parcelables != null)
                    mReverbParam = Arrays.copyOf(parcelables, parcelables.length, MusicFilterType.MusicReverbOption[].class);
            }
            if (v >= 5) {
                mPitch = p.readFloat();
            }
            if (v >= 4) {
                enableRepeat = p.readByte() == 1;
            }
            if (v >= 3) {
                clearImageDefaultAnimation = p.readByte() == 1;
            }
            if (v >= 2) {
                int index = (p.readInt());
                mMusicFilterType = index == -1 ? null : MusicFilterType.values()[index];
            }

            // Effects are routed through setEffectInfos so the internal object is updated as well
            // as the field.
            ArrayList<EffectInfo> effectInfos = p.createTypedArrayList(EffectInfo.CREATOR);
            if (effectInfos != null) {
                setEffectInfos(effectInfos);
                effectInfos.clear();
            }
        } else {
            // Untagged data has no effect list, so any effects from before the read are dropped.
            mEffectInfos = null;
            p.setDataPosition(dataPosition);
        }

        mMediaPath = p.readString();
        mTrimStart = p.readFloat();
        mTrimEnd = p.readFloat();
        hasAudio = p.readByte() != 0;
        mixFactor = p.readInt();

        mSpeed = p.readFloat();
        int index = (p.readInt());
        setAspectRatioFitMode(index == -1 ? null : AspectRatioFitMode.values()[index]);

        mAngle = p.readInt();
        mOriginalAngle = p.readInt();

        index = p.readInt();
        mFlipType = index == -1 ? null : FlipType.values()[index];

        mShowRectF = p.readParcelable(RectF.class.getClassLoader());
        mClipRectF = p.readParcelable(RectF.class.getClassLoader());

        mWidth = p.readInt();
        mHeight = p.readInt();
        index = p.readInt();
        mMediaType = index != -1 ? MediaType.values()[index] : null;
        mAudioMute = p.readByte() != 0;
        mId = p.readInt();
        mIntrinsicDuration = p.readFloat();
        mTimelineFrom = p.readFloat();
        mTimelineTo = p.readFloat();
        mAlpha = p.readFloat();
        // From version 12 the filter list is written with writeList, which records each element's
        // class. Older data used a typed list, so the reader must pick the format by version or
        // the stream falls out of step.
        if (ver >= 12) {
            filterList = new ArrayList<VisualFilterConfig>();
            p.readList(filterList, VisualFilterConfig.class.getClassLoader());
        } else {
            filterList = p.createTypedArrayList(VisualFilterConfig.CREATOR);
        }
        mAnimationObjects = p.createTypedArrayList(AnimationObject.CREATOR);
        mTag = p.readParcelable(this.getClass().getClassLoader());
        mMaskObject = p.readParcelable(MaskObject.class.getClassLoader());

        mLt = p.readParcelable(PointF.class.getClassLoader());
        mRt = p.readParcelable(PointF.class.getClassLoader());
        mLb = p.readParcelable(PointF.class.getClassLoader());
        mRb = p.readParcelable(PointF.class.getClassLoader());
        mShowByRectF = p.readByte() != 0;

        // video effect
        mBackgroundVisiable = p.readByte() != 0;
        mBackgroundFilterType = p.readInt();
        mBackgroundFilterParam = p.readFloat();

        mAnimGroupList = p.createTypedArrayList(AnimationGroup.CREATOR);

    }

    public MediaObject moveToDraft(String draftDir) {
        // Returns null when the draft directory does not exist. The copy is synchronous and the
        // returned clone points at the copy, while this object keeps its own path.
        if (!FileUtils.isExist(draftDir))
            return null;
        MediaObject newMediaObject = null;
        // A plain substring test, so any path containing the directory string is treated as
        // already in the draft and only cloned.
        if (!mMediaPath.contains(draftDir)) {
            File file = new File(mMediaPath);
            File dir = new File(draftDir, file.getName());
            FileUtils.syncCopyFile(file, dir, null);
            newMediaObject = clone();
            newMediaObject.mMediaPath = dir.getAbsolutePath();
        } else {
            newMediaObject = clone();
        }
        return newMediaObject;
    }

    /**
     * Gets the echo data
     *
     * @return 获取回音数据
     */
    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    /**
     * Gets the reverb parameters
     *
     * @return 获取混响参数
     */
    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    /**
     * Gets the filter type
     * <p>
     * This feature is applicable only to the audio
     *
     * @return 获取滤镜类型
     * <p>
     * 此功能仅适用于音频
     */
    public MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    /**
     * Gets the tone (male and gril)
     *
     * @return 获取音调(男声女声)
     */
    public float getPitch() {
        return mPitch;
    }


    /**
     * Set the filter type
     * <p>
     * This feature is applicable only to the audio
     * <p>
     * 设置滤镜类型
     * <p>
     * 此功能仅适用于音频
     *
     * @param type the type of filter
     */
    public void setMusicFilterType(MusicFilterType type) {
        setMusicFilterType(type, 0.0f);
    }

    /**
     * Set the filter type
     * <p>
     * This feature is applicable only to the audio
     * <p>
     * 设置滤镜类型
     * <p>
     * 此功能仅适用于音频
     *
     * @param type  the type of filter
     * @param pitch male and female voice, the range of [0,1]
     */
    public void setMusicFilterType(MusicFilterType type, float pitch) {
        setMusicFilterType(type, pitch, null, null);
    }

    /**
     * Set the filter type
     * <p>
     * This feature is applicable only to the audio
     * <p>
     * 设置滤镜类型
     * <p>
     * 此功能仅适用于音频
     *
     * @param type  the type of filter
     * @param pitch male and female voice, the range of [0,1]
     */
    public void setMusicFilterType(MusicFilterType type, float pitch, MusicFilterType.MusicReverbOption[] mEchoParam,
                                   MusicFilterType.MusicReverbOption[] mReverbParam) {
        // Ignored for non-video media. Pitch, echo and reverb are stored only for
        // MUSIC_FILTER_CUSTOM; other types keep the previous values. Pitch is clamped to [0,1].
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            this.mMusicFilterType = type;
            boolean modify = mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            if (modify) {
                this.mPitch = Math.min(1f, Math.max(0f, pitch));
                this.mEchoParam = mEchoParam;
                this.mReverbParam = mReverbParam;
            }
            if (mBindedImageObject != null) {
                // A null type is sent to the bound video as MUSIC_FILTER_NORMAL, and non-custom
                // types send no audio parameters.
                int ordinal = (type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type).ordinal();
                ((VideoObject) mBindedImageObject).setMusicFilter(ordinal,
                        modify ? MediaBindings.createAudioParams(this.mPitch, this.mEchoParam, this.mReverbParam) :
                                null);

            }
        }
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        // Returns a new list each time and never null, so changes to it do not reach this object.
        ArrayList<EffectInfo> arrayList = new ArrayList<EffectInfo>();
        if (mEffectInfos != null)
            arrayList.addAll(mEffectInfos);
        return arrayList;
    }

    /**
     * The stored list is cleared before mInternalObj fills it from the input.
     */
    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) {
        if (mEffectInfos == null) {
            mEffectInfos = new ArrayList<EffectInfo>();
        } else {
            mEffectInfos.clear();
        }
        mInternalObj.updateEffects(effectInfos, mEffectInfos, mBindedImageObject);
    }

    /**
     * 是否清除图片中的默认动画效果
     */
    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }


    /**
     * 设置是否清除图片中的默认动画效果
     * <p>
     * 默认不清除
     *
     * @param clearImageDefaultAnimation 是否清除动画效果
     */
    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }


    /**
     * 由于 {@link #setShowRectF(RectF)} 的更改，导致 内核的 setShowRectF 可能有调整
     *
     * @return 内核实际的 KeepAspectRatio/ShowRectF
     * @see #setShowRectF(RectF)
     */
    public RectF getCoreShowRectF() {
        return mInternalObj.getCoreRect();
    }

    /**
     * Refresh and apply the parameters immediately
     * <p>
     * | All parameters of the MediaObject and does not include additions and deletions
     */
    public void refresh() {
        // Pushes current parameters to whichever binding is active.
        MediaRefresher.refresh(this, mBindedImageObject, mBindedImageList);
    }

    /**
     * Blend Equation
     */
    public enum BlendEquationMode {
        /**
         * Default value.
         */
        EQUATION_GL_FUNC_ADD,
    }

    /**
     * Blend video factor type
     */
    public enum BlendFactorType {
        /**
         * 0, no matter what the color component of the mixed object or source object (where r, g, b, a is 0)
         */
        BLEND_GL_ZERO,
        /**
         * 1, and source unanimously
         */
        BLEND_GL_ONE,
        /**
         * source alpha
         */
        BLEND_GL_SRC_ALPHA,  //default(src)

        /**
         * one minus source alpha
         */
        BLEND_GL_ONE_MINUS_SRC_ALPHA,//default(dst)


    }

}
