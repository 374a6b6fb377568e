/*
 * Sets up a fresh ImageObject from a MediaObject in one pass: trim, speed and a timeline spanning
 * the whole source, then visual settings, effects and blending, then binding the media to the
 * image at the frame's aspect ratio before activating it. Audio is set only when withAudio is true
 * and the image is a VideoObject. createFilterParam turns the global FilterConfig into engine
 * audio filter parameters.
 */
package com.alvaza.utils.media;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.FilterConfig;
import com.alvaza.utils.MiscUtils;

/** Binds a media to a new engine layer drawn in a frame. */
public class MediaBinder {
    /**
     * Source trim, speed, placement, effects, blending and filters; the timeline is the whole
     * source (0..intrinsic length), for the caller to place. withAudio also applies the audio.
     */
    public static void bind(Context context, ImageObject image, MediaObject media, boolean export, Rect frame,
                            boolean withAudio) {
        // Only videos or motion images with a non-empty trim range get setTrim; otherwise it is
        // not called.
        if ((image instanceof VideoObject || media.isMotionImage()) && media.getTrimStart() < media.getTrimEnd()) {
            image.setTrim(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
        }
        image.setSpeed(media.getSpeed());
        image.setTimeline(0, MiscUtils.s2ms(media.getIntrinsicDuration()));
        MediaObjectConverter.applyVisual(export, media, image, true, frame);
        MediaObjectConverter.applyEffects(media, image);
        image.setBlendEnabled(media.isBlendEnabled());
        image.setBlendSrcOne(media.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        image.setBlendParameters(media.getBlendParameters());
        // The frame's ratio as a float, e.g. 1920x1080 gives about 1.78; adding 0f avoids integer
        // division.
        media.bindImageObjectInternal(image, frame.width() / (0f + frame.height()));
        image.setActive(true);
        // A video whose media has no audio is muted instead of getting audio settings.
        if (withAudio && image instanceof VideoObject) {
            VideoObject video = (VideoObject) image;
            if (media.isHasAudio()) {
                MediaObjectConverter.applyAudio(video, media, null);
            } else {
                video.setAudioMute(true);
            }
        }
    }

    public static VisualM.FilterParams createFilterParam(FilterConfig config) {
        return MediaBindings.createAudioParams(config.getFactor(), config.getEcho(), config.getReverb());
    }
}
