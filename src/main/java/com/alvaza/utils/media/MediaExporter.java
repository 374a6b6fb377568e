/*
 * Decides whether an export can copy one video file. findReusableMedia first rejects any project
 * with a music video, extra scenes or media, overlays, music, effects or drawings, then checks the
 * single media for a full-length trim, neutral visual and audio settings, a matching frame and a
 * long enough duration. plainFilters counts only filters with id 0 as no change.
 */
package com.alvaza.utils.media;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragment;
import com.alvaza.models.internal.EffectEntry;

import java.util.List;

/** Finds exports that would only re-encode a single untouched video, so its file can be copied. */
public class MediaExporter {
    /**
     * The only media when the timeline is one whole video shown as it is: no overlays, audio,
     * effects or edits, the same ratio and width, and no shorter export duration; else null.
     */
    public static MediaObject findReusableMedia(float aspectRatio, int width, int mvId, boolean singleFilter,
                                                List<Music> musics, WatermarkBuilder watermark, Trailer trailer,
                                                List<Scene> scenes, int durationMs, List<CaptionLiteObject> subtitles,
                                                List<CaptionLiteObject> masks, List<CaptionObject> captions,
                                                List<DewatermarkObject> dewatermarks, List<BlendEffectObject> mvEffects,
                                                List<AnimationEffects> animations, List<EffectEntry> effects,
                                                List<AEFragment> fragments, List<CustomDrawObject> draws) {
        // Any one of these rules the copy out; all the lists are read without null checks, so
        // callers must pass them non-null.
        if (mvId != 0 || watermark != null || trailer != null || scenes.size() != 1
                || scenes.get(0).getAllMedia().size() != 1 || !musics.isEmpty() || !subtitles.isEmpty()
                || !masks.isEmpty() || !captions.isEmpty() || !dewatermarks.isEmpty() || !mvEffects.isEmpty()
                || !animations.isEmpty() || !effects.isEmpty() || !fragments.isEmpty() || !draws.isEmpty()) {
            return null;
        }
        MediaObject m = scenes.get(0).getAllMedia().get(0);
        // A trim end of 0 counts as untrimmed, as does one at or past the intrinsic length.
        boolean whole = m.getTrimStart() == 0 && (m.getTrimEnd() == 0 || m.getTrimEnd() >= m.getIntrinsicDuration());
        // Every setting must be neutral: speed 1, no rotation, full alpha, no clip, sound on at
        // mix 100, no audio filter, no effects, no background, the first flip type, and only
        // filters with id 0.
        boolean untouched = m.getSpeed() == 1 && m.getAngle() == 0 && m.getShowAngle() == 0 && m.getAlpha() == 1
                && m.getClipRectF().isEmpty() && !m.isAudioMute() && m.getMixFactor() == 100
                && m.getMusicFilterType() == null && m.getEffectInfos().isEmpty() && !m.isBackgroundVisiable()
                && (m.getFlipType() == null || m.getFlipType().ordinal() == 0) && plainFilters(m.getFilterList());
        // A ratio or width of 0 means none was asked for; ratios within 0.01 count as equal, so
        // 1.777 and 1.78 match.
        boolean sameFrame = (aspectRatio == 0 || Math.abs(aspectRatio - m.getDisAspectRatio(0)) < 0.01f)
                && (width == 0 || width == m.getWidth());
        // An export duration of 0 means no limit; otherwise it must reach the media's duration in
        // ms, e.g. 10.5 s needs at least 10500.
        boolean full = durationMs == 0 || durationMs >= Math.round(m.getDuration() * 1000);
        return m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && whole && untouched && sameFrame && full ? m : null;
    }

    private static boolean plainFilters(List<VisualFilterConfig> filters) {
        for (int i = 0; filters != null && i < filters.size(); i++) {
            if (filters.get(i).getId() != 0) {
                return false;
            }
        }
        return true;
    }
}
