/*
 * Turns the playback context's scenes into one engine layer group per scene on the output
 * timeline. build walks the scenes in order and asks buildScene for each group at a running start
 * time. It cuts each group at the export duration and moves the next start back by the scene's
 * transition overlap, so neighbouring groups overlap. buildScene places each media as an image or
 * video layer, optionally over a full-frame background copy, and runs video layers through their
 * time effects. Audible video layers are collected in the playback context, whose list build
 * clears first, and each group is stored back on its scene's extension object.
 */
package com.alvaza.utils.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.EffectEntry;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/** Lays the scenes out as one layer group each on the output timeline. */
public class MediaLayoutHelper {
    /**
     * Output size in pixels; buildScene raises each side to at least 1 when it makes the frame
     * rect.
     */
    private final Context context;
    private final VirtualVideo.Size size;
    /**
     * Export cut-off in ms; zero or less means no cut, so every scene is laid out in full.
     */
    private final int exportDurationMs;
    /**
     * Global effect entries; those with no media that fall wholly inside a video's range are
     * applied to that video as its own time effects.
     */
    private final List<EffectEntry> effects;
    /**
     * Shared state: supplies the scenes and the internal model, and collects the audible video
     * layers built here.
     */
    private final PlaybackContext playbackContext;

    public MediaLayoutHelper(Context context, VirtualVideo.Size size, float exportAspectRatio, boolean hwEncoder,
                             int exportDurationMs, List<AudioObject> originalAudios, MediaLoader loader,
                             List<EffectEntry> effects, PlaybackContext playbackContext) {
        this.context = context;
        this.size = size;
        this.exportDurationMs = exportDurationMs;
        this.effects = effects;
        this.playbackContext = playbackContext;
    }

    /**
     * One group per scene, each starting where the previous ends less its transition overlap,
     * cut at the export duration when one is set. Audible videos join the playback context.
     */
    public List<VisualM> build(boolean export) {
        // Cleared first so that a rebuild does not leave layers from an earlier layout in the
        // audible-video list.
        playbackContext.getVideoObjects().clear();
        List<VisualM> groups = new ArrayList<>();
        int start = 0;
        for (Scene scene : playbackContext.getScenes()) {
            // Once a scene would start at or after the cut-off, it and all later scenes are
            // dropped: with a 5000 ms cut and groups ending at 3000 and 6000, a third scene
            // starting at 6000 is never built.
            if (exportDurationMs > 0 && start >= exportDurationMs) {
                break;
            }
            MGroup group = buildScene(scene, start, export);
            // A group that runs past the cut-off is shortened to end exactly at it; a group from
            // 4000 to 6000 with a 5000 cut becomes 4000 to 5000.
            if (exportDurationMs > 0 && group.getTimelineEnd() > exportDurationMs) {
                group.setTimeline(group.getTimelineStart(), exportDurationMs);
            }
            groups.add(group);
            // Measured after any cut, so the overlap cap below uses the group's shortened length.
            int length = group.getTimelineEnd() - group.getTimelineStart();
            // The next scene starts earlier by the transition overlap, capped at this group's
            // length so it never starts before this group does; a group from 0 to 4000 with a 1 s
            // overlap puts the next one at 3000.
            start = group.getTimelineEnd()
                    - (scene.getTransition() == null ? 0 : Math.min(length, MiscUtils.s2ms(scene.getTransition().getOverlap())));
        }
        return groups;
    }

    /** The scene's group from start (ms): media in sequence, or all together in combination mode. */
    public MGroup buildScene(Scene scene, int start, boolean export) {
        // Each side is at least 1, so the ratio below never divides by zero.
        Rect frame = new Rect(0, 0, Math.max(1, size.width), Math.max(1, size.height));
        float ratio = frame.width() / (float) frame.height();
        // In combination mode every media starts at the group's time 0 and the group lasts as long
        // as the longest media; otherwise the media follow one another.
        boolean together = scene.getPermutationMode() == PermutationMode.COMBINATION_MODE;
        MGroup group = new MGroup();
        group.setActive(true);
        group.setAspectRatio(ratio);
        int offset = 0, length = 0;
        for (MediaObject media : scene.getAllMedia()) {
            // Start relative to the group, not to the output timeline.
            int itemStart = together ? 0 : offset;
            int duration = MiscUtils.s2ms(media.getDuration());
            // The media model records its absolute start; applyTimeEffects reads it back to place
            // global effects relative to this clip.
            media.getInternalObj().setTimelineOffset(start + itemStart);
            if (media.isBackgroundVisiable()) {
                // The background copy is added to the group ahead of the media's own layer and
                // spans the same item range.
                group.addItem(background(media, frame, itemStart, duration));
            }
            ImageObject image = create(media);
            // Still images get the MOVE animation type and videos get STATIC.
            image.setAnimationType(media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                    ? VisualM.AnimationType.MOVE : VisualM.AnimationType.STATIC);
            MediaBinder.bind(context, image, media, export, frame, true);
            // The timeline is set relative to the item (0 to duration) so that time effects work
            // in clip-relative times; the item offset is added afterwards.
            image.setTimeline(0, duration);
            List<VisualM> clips = new ArrayList<>();
            clips.add(image);
            if (image instanceof VideoObject) {
                // Time effects may replace the single video layer with several segments, and every
                // segment is placed below.
                clips = applyTimeEffects(media, ratio, clips);
            }
            for (VisualM clip : clips) {
                // Shifts each clip by the item start; a segment at 500 to 1500 in an item starting
                // at 2000 ends up at 2500 to 3500 in the group.
                clip.setTimeline(clip.getTimelineStart() + itemStart, clip.getTimelineEnd() + itemStart);
                group.addItem((ImageObject) clip);
                // Only video clips of media that have audio and are not muted get the media's
                // audio settings and join the shared list.
                if (clip instanceof VideoObject && media.isHasAudio() && !media.isAudioMute()) {
                    MediaObjectConverter.applyAudio((VideoObject) clip, media, playbackContext.getInternalModel());
                    playbackContext.getVideoObjects().add((VideoObject) clip);
                }
            }
            // offset grows in both modes but only drives placement in sequence mode; durations of
            // 2000 and 3000 give a length of 5000 in sequence and 3000 together.
            offset += duration;
            length = together ? Math.max(length, duration) : offset;
        }
        // The group's span on the output timeline, from start plus the length worked out above.
        group.setTimeline(start, start + length);
        // Stored on the scene so later lookups, such as the title texts, can find this group.
        scene.getExtScene().setMGroup(group);
        return group;
    }

    /**
     * Video media get a video layer and any other type gets an image layer, both sized by the
     * media's intrinsic duration in ms and its internal width and height.
     */
    private static ImageObject create(MediaObject media) {
        int ms = MiscUtils.s2ms(media.getIntrinsicDuration());
        return media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                ? new VideoObject(media.getMediaPath(), ms, media.getWidthInternal(), media.getHeightInternal(), media.isHasAudio())
                : new ImageObject(media.getMediaPath(), ms, media.getWidthInternal(), media.getHeightInternal());
    }

    /** The media again over the whole frame, cropped to fill it, under its background filter; silent. */
    private ImageObject background(MediaObject media, Rect frame, int itemStart, int duration) {
        ImageObject bg = create(media);
        // The trim is copied only when it is a non-empty range; otherwise the layer keeps whatever
        // trim it was created with.
        if (media.getTrimStart() < media.getTrimEnd()) {
            bg.setTrim(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
        }
        bg.setSpeed(media.getSpeed());
        bg.setTimeline(itemStart, itemStart + duration);
        // Shown over the whole frame, as a rect given in 0 to 1 fractions.
        bg.setShowRect(new RectF(0, 0, 1, 1));
        Rect clip = new Rect();
        // Crops the source to the frame's aspect ratio so that it fills the frame.
        MediaObject.getClipSrcRect(media.getWidth(), media.getHeight(), frame.width() / (float) frame.height(), clip);
        bg.setClipRect(clip);
        bg.setOriginalAngle(media.getOriginalAngle());
        VisualM.FilterParams params = new VisualM.FilterParams();
        // A NaN background parameter means there is none, and the filter is then added with empty
        // parameters.
        if (!Float.isNaN(media.getBackgroundFilterParam())) {
            params.setParam("value0", media.getBackgroundFilterParam());
        }
        bg.addFilter(media.getBackgroundFilterType(), params, true);
        bg.commitFilters();
        // Muted so that the background copy does not add a second copy of the media's sound.
        if (bg instanceof VideoObject) {
            ((VideoObject) bg).setAudioMute(true);
        }
        return bg;
    }

    /** The media's own time effects, then global ones inside its range (times relative to the clip). */
    private List<VisualM> applyTimeEffects(MediaObject media, float ratio, List<VisualM> clips) {
        // A copy of the media's own entries, so that adding the global ones leaves the media's
        // list untouched.
        List<EffectEntry> entries = new ArrayList<>(media.getInternalObj().getEffectEntries());
        // Clip start in seconds, taken from the offset set in buildScene; 3000 ms gives 3.0.
        float from = media.getInternalObj().getTimelineOffset() / 1000f;
        for (EffectEntry e : effects) {
            // A global entry is taken only if it lies wholly inside the clip, and it is rebased to
            // clip time. With the clip at 3 s lasting 4 s, an effect from 4 to 6 s becomes 1 to 3
            // s, while one from 2 to 5 s is skipped.
            if (e.media == null && e.start >= from && e.end <= from + media.getDuration()) {
                entries.add(new EffectEntry(media, e.index, e.type, e.start - from, e.end - from, e.args));
            }
        }
        for (EffectEntry e : entries) {
            TimeEffects.TimeEffectGenerator generator = TimeEffects.forType(e.type);
            // Entries without a generator (only REPEAT has one) or with an empty or reversed range
            // are skipped; each generator works on the previous one's output.
            if (generator != null && e.end > e.start) {
                clips = generator.apply(media, ratio, clips, e.start, e.end, e.args);
            }
        }
        return clips;
    }
}
