/*
 * Keeps a registry of media objects and builds one playback group per object, each holding a
 * single image or video visual sized to the current frame. createVisuals sets the frame size and
 * rebuilds every group from the registry. updateMedia and deleteMedia then swap single groups in
 * and out of the attached view, using the group link stored on each media's internal object to
 * find the old one. Video visuals with unmuted audio are appended to the PlaybackContext's shared
 * video-object list. Methods that touch the view lock this binder first and the context second.
 */
package com.alvaza.utils.media;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部多媒体组设置
 */
public class MediaGroupBinder {
    /**
     * Shared with the owner. Its monitor guards view access, and its video-object list receives
     * the visuals that carry audio.
     */
    private final PlaybackContext context;
    /**
     * Registry of media with no duplicates by equals. Its order sets the order of the groups that
     * createVisuals builds.
     */
    private List<MediaObject> mediaObjects;
    /**
     * Groups currently built, kept in step with the group link on each media's internal object.
     */
    private List<VisualM> groups;
    private com.alvaza.models.internal.InternalModel internalModel;
    /**
     * Set only by createVisuals, so it stays null until the first call, and createGroup would
     * throw on it before then.
     */
    private EnhanceVideoEditor.FrameSize frameSize;

    public MediaGroupBinder(PlaybackContext context) {
        this.context = context;
        mediaObjects = new ArrayList<>();
        groups = new ArrayList<>();
    }

    /**
     * Rebuilds one group per registered media object for the given frame size; it must run before
     * updateMedia(), because createGroup reads frameSize.
     */
    public List<VisualM> createVisuals(Context context, VirtualVideo.Size size, boolean forSurface) {
        frameSize = size;

        // Groups built below append to this shared list. It is not cleared here, so calling
        // createVisuals again adds fresh entries after whatever earlier calls left.
        List<VideoObject> volumeObjects = this.context.getVideoObjects();
        internalModel = this.context.getInternalModel();
        // Drops old groups and unlinks them from their media but keeps the registry, so the loop
        // rebuilds a group for every registered media. The old groups are not recycled or removed
        // from any view here.
        clear(false);
        int mediaCount = mediaObjects.size();
        for (int i = 0; i < mediaCount; i++) {
            MediaObject mediaObject = mediaObjects.get(i);
            MGroup group = createGroup(mediaObject, volumeObjects);
            groups.add(group);
        }
        return groups;
    }

    /**
     * contains compares with equals, so re-adding an equal object does nothing, which lets
     * updateMedia call this for media that is already registered.
     */
    public synchronized void addMedia(MediaObject mediaObject) {
        if (!mediaObjects.contains(mediaObject)) {
            mediaObjects.add(mediaObject);
        }
    }

    /**
     * 添加Visual进入预览控件中
     *
     * @param mediaObject Visual
     */
    public synchronized void updateMedia(MediaObject mediaObject, VisualM styleM) {
        addMedia(mediaObject);
        // The lock order is binder then context, matching detach. attach also locks the context,
        // so it cannot change the view between the check and the group swap.
        synchronized (context) {
            // Without an attached view nothing is rebuilt; the media stays registered and gets its
            // group at the next createVisuals.
            if (context.getView() != null) {
                // Passing false keeps the media in the registry while its old group is removed
                // from the view and recycled.
                detach(mediaObject, false);
                MGroup groupM = createGroup(mediaObject, context.getVideoObjects());
                if (groupM != null) {
                    groups.add(groupM);
                    context.getView().getExtVirtualVideoView().addGroup(groupM, styleM, false, false);
                }
            }
        }
    }

    /**
     * 移除在预览控件中的一个Visual，移除后，若需继续执行其他操作，则需使用{@link #updateMedia(MediaObject, VisualM)}
     *
     * @param mediaObject Visual
     */
    public synchronized void deleteMedia(MediaObject mediaObject) {
        detach(mediaObject, true);
    }

    /**
     * Finds the media's current group through its internal object, then unlinks and recycles it;
     * with clear set it also drops the media from the registry. All of this, including the
     * registry removal, happens only while a view is attached.
     */
    private synchronized void detach(MediaObject mediaObject, boolean clear) {
        synchronized (context) {
            if (context.getView() != null) {
                MGroup groupM = mediaObject.getInternalObj().getGroup();
                if (groupM != null) {
                    groups.remove(groupM);
                    context.getView().getExtVirtualVideoView().removeGroup(groupM, false);
                    groupM.recycle();
                    mediaObject.getInternalObj().setGroup(null);
                    mediaObject.cleanBindedImageObjectInternal();
                }
                if (clear) {
                    mediaObjects.remove(mediaObject);
                }
            }
        }
    }

    /**
     * Sets the media's rect to the full frame and creates its visual. Then it applies trim,
     * timeline, effects and blend settings, registers audio, and links the group back to the
     * media.
     */
    private MGroup createGroup(MediaObject mediaObject, List<VideoObject> objects) {
        Rect rect = new Rect(0, 0, frameSize.width, frameSize.height);
        mediaObject.getInternalObj().updateRect(rect);

        MGroup group = new MGroup();
        group.setActive(true);
        // Adding 0f forces float division: a 1920x1080 frame gives about 1.778 instead of the
        // integer 1.
        group.setAspectRatio(frameSize.width / (0f + frameSize.height));
        ImageObject visualM;
        // Every type other than video becomes a still image. A VideoObject is stored in the same
        // ImageObject variable, so the setters below serve both kinds.
        if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            ImageObject imageObject = new ImageObject(mediaObject.getMediaPath(), MiscUtils.s2ms(mediaObject.getIntrinsicDuration()),
                    mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
            visualM = imageObject;
        } else {
            VideoObject videoObject = new VideoObject(mediaObject.getMediaPath(), MiscUtils.s2ms(mediaObject.getIntrinsicDuration()), mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), false);
            videoObject.setForceSWDecoder(mediaObject.isForceSWDecoder());
            visualM = videoObject;
        }
        visualM.setSpeed(mediaObject.getSpeed());
        // Trim applies only to videos and motion images, and only when start is before end; an
        // empty or reversed range leaves the visual untrimmed.
        if ((visualM instanceof VideoObject || mediaObject.isMotionImage()
        ) && mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
            visualM.setTrim(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
        }
        // The visual's timeline starts at 0 and spans the media duration, while the group timeline
        // set below carries timelineFrom and timelineTo.
        visualM.setTimeline(0, MiscUtils.s2ms(mediaObject.getDuration()));
        MediaObjectConverter.applyVisual(false, mediaObject, visualM, true, rect);
        MediaObjectConverter.applyEffects(mediaObject, visualM);
        visualM.setBlendEnabled(mediaObject.isBlendEnabled());
        visualM.setBlendSrcOne(mediaObject.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        visualM.setBlendParameters(mediaObject.getBlendParameters());
        mediaObject.bindImageObjectInternal(visualM, rect.width() / (0f + rect.height()));
        visualM.setActive(true);
        visualM.setZOrder(0);
        if (mediaObject.isHasAudio() && visualM instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) visualM;
            // The value chosen here lasts only when the audio is muted. An unmuted track is set to
            // 2 below regardless of the independent mix flag.
            videoObject.setAudioType(mediaObject.isIndependentMixFactor() ? 2 : 0);
            videoObject.setAudioMute(mediaObject.isAudioMute());
            if (!mediaObject.isAudioMute()) {
                videoObject.setAudioType(2);
                MediaObjectConverter.applyAudio(videoObject, mediaObject, internalModel);
                videoObject.setMixFactor(mediaObject.getMixFactor());
                // Only unmuted video visuals land in the shared list, so PlaybackContext's volume
                // setters reach exactly these.
                objects.add(videoObject);
            }
        }
        group.addItem(visualM);
        group.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
        // detach later uses this link to find the group to remove and recycle.
        mediaObject.getInternalObj().setGroup(group);
        return group;
    }


    public void reset() {
        clear(true);
    }

    /**
     * Unlinks every registered media from its group and forgets the groups; with fully set it also
     * empties the registry. Groups are neither recycled nor removed from the view here.
     */
    private void clear(boolean fully) {
        for (MediaObject mediaObject : mediaObjects) {
            mediaObject.getInternalObj().setGroup(null);
        }
        groups.clear();
        if (fully) {
            mediaObjects.clear();
        }
    }
}
