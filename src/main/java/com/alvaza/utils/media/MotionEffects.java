package com.alvaza.utils.media;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;

import java.util.List;

/** Builders of motion effects (moves of the whole picture) by effect type. */
class MotionEffects {
    /** Scratch matrix shared by the builders. */
    static final Matrix matrix = new Matrix();

    interface EffectBuilder {
        /** Times in seconds. */
        List<AnimationEffects> build(float startTime, float endTime, EffectResourceStore store);
    }

    /** The builder for a motion type, or null when the type is not a motion. */
    static EffectBuilder forType(EffectType type) {
        if (type == EffectType.SHAKE) {
            return new ShuffleEffectBuilder();
        } else if (type == EffectType.ZOOM_OUT) {
            return new ScaleEffectBuilder();
        }
        return null;
    }
}
