/*
 * Reapplies a media's placement, effects and blend settings, plus its audio settings for audible
 * videos, to the layers bound to it, then marks each layer dirty for redraw.
 */
package com.alvaza.utils.media;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/** Pushes a media's current settings to the layers it is bound to. */
public class MediaRefresher {
    public static void refresh(MediaObject media, ImageObject single, List<ImageObject> list) {
        List<ImageObject> targets = new ArrayList<>();
        // The single layer takes precedence; the list is used only when single is null, and
        // nothing is done when both are null.
        if (single != null) {
            targets.add(single);
        } else if (list != null) {
            targets.addAll(list);
        }
        Rect frame = media.getInternalObj().getFrame();
        for (ImageObject image : targets) {
            // With fitFrame true, the placement comes from the media's fit mode in the frame
            // stored on its model.
            MediaObjectConverter.applyVisual(false, media, image, true, frame);
            MediaObjectConverter.applyEffects(media, image);
            image.setBlendEnabled(media.isBlendEnabled());
            image.setBlendParameters(media.getBlendParameters());
            if (image instanceof VideoObject && media.isHasAudio()) {
                // The model is null here, so only a media's own audio filter is reapplied and any
                // global filter on the layer is left as it was.
                MediaObjectConverter.applyAudio((VideoObject) image, media, null);
            }
            image.setDirty(true);
        }
    }
}
