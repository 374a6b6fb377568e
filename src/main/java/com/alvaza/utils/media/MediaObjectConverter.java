package com.alvaza.utils.media;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.FilterConfig;
import com.alvaza.models.internal.InternalModel;
import com.alvaza.utils.MiscUtils;

/** Copies a media's settings onto its engine layer. */
class MediaObjectConverter {
    /**
     * Placement: with fitFrame the rect the media's fit mode gives in the frame, else its own show
     * rect (the whole frame when unset); then crop, rotation and alpha. EXPANDING without a crop
     * crops the source to the shown rect's ratio.
     */
    static void applyVisual(boolean export, MediaObject media, ImageObject image, boolean fitFrame, Rect frame) {
        media.getInternalObj().updateRect(frame);
        RectF show = media.getShowRectF();
        if (fitFrame || show.isEmpty()) {
            show = fitFrame ? media.getCoreShowRectF() : new RectF(0, 0, 1, 1);
        }
        image.setShowRect(show);
        Rect clip = media.getClipRect();
        if (clip.isEmpty() && media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING
                && show.height() > 0 && frame.height() > 0) {
            float ratio = show.width() * frame.width() / (show.height() * frame.height());
            MediaObject.getClipSrcRect(media.getWidth(), media.getHeight(), ratio, clip);
        }
        image.setClipRect(clip);
        image.setOriginalAngle(media.getOriginalAngle());
        image.setAngle((media.getAngle() + media.getShowAngle()) % 360);
        MediaBindings.syncAlpha(media, image);
        if (image instanceof VideoObject) {
            ((VideoObject) image).setForceSWDecoder(media.isForceSWDecoder());
            ((VideoObject) image).setLoopEnabled(media.isEnableRepeat());
        }
    }

    /** Effects of the layer itself: an image's default motion unless the media clears it. */
    static void applyEffects(MediaObject media, ImageObject image) {
        if (media.isClearImageDefaultAnimation()) {
            image.setAnimationType(VisualM.AnimationType.STATIC);
        }
    }

    /** Mute, volume, fades and the audio filter (the media's own, else the global one in model). */
    static void applyAudio(VideoObject video, MediaObject media, InternalModel model) {
        video.setAudioMute(media.isAudioMute());
        video.setMixFactor(media.getMixFactor());
        video.setAudioFade(MiscUtils.s2ms(media.getAudioFadeIn()), MiscUtils.s2ms(media.getAudioFadeOut()));
        MusicFilterType type = media.getMusicFilterType();
        if (type != null) {
            video.setMusicFilter(type.ordinal(), type == MusicFilterType.MUSIC_FILTER_CUSTOM
                    ? MediaBindings.createAudioParams(media.getPitch(), media.getEchoParam(), media.getReverbParam()) : null);
        } else if (model != null) {
            FilterConfig config = model.getMusicFilterConfig();
            video.setMusicFilter(config.getType().ordinal(), config.getType() == MusicFilterType.MUSIC_FILTER_CUSTOM
                    ? MediaBinder.createFilterParam(config) : null);
        }
    }
}
