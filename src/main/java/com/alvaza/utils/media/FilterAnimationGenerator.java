/*
 * Builds the animation list for one filter over a time span, as a
 * FilterAnimations.AnimationGenerator. The list always holds exactly one entry. Start and end
 * arrive in seconds and are truncated to whole milliseconds, so 1.2345 s becomes 1234.
 */
package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

class FilterAnimationGenerator implements FilterAnimations.AnimationGenerator {
    private int effectId;
    private VisualFilterConfig filterConfig;

    public FilterAnimationGenerator(int effectId, VisualFilterConfig filterConfig) {
        this.effectId = effectId;
        this.filterConfig = filterConfig;
    }

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, EffectResourceStore store) {
        List<AnimationEffects> animations = new ArrayList<>();
        AnimationEffects animation;
        // A supplied filter configuration takes precedence: its own id and built parameters are
        // used, and effectId is ignored.
        if (filterConfig != null) {
            animation = new AnimationEffects(filterConfig.getId(),
                    filterConfig.build(),
                    (int) (startTime * 1000),
                    (int) (endTime * 1000));
        } else {
            animation = new AnimationEffects(effectId,
                    (int) (startTime * 1000),
                    (int) (endTime * 1000));
        }
        animations.add(animation);
        return animations;
    }
}
