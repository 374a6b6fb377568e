package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;

import java.util.List;

/** Time effects: they split a clip into segments with their own source ranges and speeds. */
class TimeEffects {
    interface TimeEffectGenerator {
        /**
         * @param ratio     output aspect ratio the media is bound with
         * @param startTime selection start, seconds from the clip start
         * @return the segments that replace the clips
         */
        List<VisualM> apply(MediaObject media, float ratio, List<VisualM> visualClips, float startTime,
                            float endTime, Object... args);
    }

    static TimeEffectGenerator forType(EffectType type) {
        return type == EffectType.REPEAT ? new RepeatTimeEffectGenerator() : null;
    }

    static VideoObject getVideoObject(List<VisualM> clips) {
        for (VisualM clip : clips) {
            if (clip instanceof VideoObject) {
                return (VideoObject) clip;
            }
        }
        return null;
    }

    /** A new video layer with the same source, placement, timing, audio and filters. */
    static VideoObject copy(VideoObject v) {
        VideoObject c = new VideoObject(v.getPath(), v.getDurationMs(), v.getWidth(), v.getHeight(), v.hasAudioTrack());
        c.setTrim(v.getTrimStart(), v.getTrimEnd());
        c.setTimeline(v.getTimelineStart(), v.getTimelineEnd());
        c.setSpeed(v.getSpeed());
        c.setOriginalAngle(v.getOriginalAngle());
        c.setAngle(v.getAngle());
        c.setShowRect(v.getShowRect());
        c.setClipRect(v.getClipRect());
        c.setAlpha(v.getAlpha());
        c.setAnimationType(v.getAnimationType());
        c.setBlendEnabled(v.isBlendEnabled());
        c.setBlendParameters(v.getBlendParameters());
        c.setActive(v.isActive());
        c.setAudioMute(v.isAudioMute());
        c.setAudioType(v.getAudioType());
        c.setMixFactor(v.getMixFactor());
        c.setAudioMixFactor(v.getAudioMixFactor());
        c.setMusicFilter(v.getMusicFilterType(), v.getMusicFilterParams());
        boolean first = true;
        for (VisualM.Filter f : v.getFilters()) {
            c.setFilter(f.id, f.params, first);
            first = false;
        }
        c.applyFilter();
        return c;
    }
}
