/*
 * Static helpers that copy media settings onto engine objects: alpha straight across, and audio
 * filter parameters built as named keys on a FilterParams.
 */
package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;

/** Small conversions from media settings to engine parameters. */
public class MediaBindings {
    public static void syncAlpha(MediaObject media, ImageObject image) {
        image.setAlpha(media.getAlpha());
    }

    /** Custom audio filter parameters: pitch (0..1) and the echo and reverb taps. */
    public static VisualM.FilterParams createAudioParams(float pitch, MusicFilterType.MusicReverbOption[] echo,
                                                         MusicFilterType.MusicReverbOption[] reverb) {
        VisualM.FilterParams p = new VisualM.FilterParams().setParam("pitch", pitch);
        addTaps(p, "echo", echo);
        addTaps(p, "reverb", reverb);
        return p;
    }

    /**
     * Each non-null tap i adds the keys name+i+".delay" and name+i+".decay", e.g. echo0.delay;
     * null entries are skipped but keep their index, so numbers can have gaps, and a null array
     * adds nothing.
     */
    private static void addTaps(VisualM.FilterParams p, String name, MusicFilterType.MusicReverbOption[] taps) {
        for (int i = 0; taps != null && i < taps.length; i++) {
            if (taps[i] != null) {
                p.setParam(name + i + ".delay", taps[i].getDelay()).setParam(name + i + ".decay", taps[i].getDecay());
            }
        }
    }
}
