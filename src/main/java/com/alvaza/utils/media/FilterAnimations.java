package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

/** Generators of filter animations over a time range. */
class FilterAnimations {
    interface AnimationGenerator {
        /** Times in seconds. */
        List<AnimationEffects> generate(float startTime, float endTime, EffectResourceStore store);
    }

    /** A FILTER effect's argument is a filter id (Integer) or a VisualFilterConfig; null otherwise. */
    static AnimationGenerator forArgument(Object arg) {
        if (arg instanceof VisualFilterConfig) {
            return new FilterAnimationGenerator(((VisualFilterConfig) arg).getId(), (VisualFilterConfig) arg);
        } else if (arg instanceof Integer) {
            return new FilterAnimationGenerator((Integer) arg, null);
        }
        return null;
    }
}
