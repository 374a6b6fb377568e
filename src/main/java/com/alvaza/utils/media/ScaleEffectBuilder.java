/*
 * Builds a repeating shrink pulse for a span given in seconds. It adds one static effect over the
 * whole span, then every 500 ms a 250 ms move effect from the full unit rect to that rect scaled
 * by 0.666 around its centre.
 */
package com.alvaza.utils.media;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MotionEffects.EffectBuilder}的实现样式，缩小效果
 */
class ScaleEffectBuilder implements MotionEffects.EffectBuilder {

    /**
     * Pulse period in milliseconds; each pulse lasts half of it.
     */
    private int step = 500;

    public ScaleEffectBuilder() {
    }

    @Override
    public List<AnimationEffects> build(float startTime, float endTime, EffectResourceStore effectResourceStore) {
        List<AnimationEffects> result = new ArrayList<>();
        int start = ((int) (startTime * 1000));
        int end = ((int) (endTime * 1000));
        result.add(new AnimationEffects(VisualM.AnimationType.STATIC, start, end));
        // For 0 to 1.2 s this gives pulses at 0-250, 500-750 and 1000-1200, the last clipped at
        // the end. An empty or reversed span yields only the static effect.
        while (start < end) {
            AnimationEffects filter = new AnimationEffects(step / 2, VisualM.AnimationType.MOVE, start,
                    Math.min(end, start + (step / 2)));
            RectF desRectF = new RectF(0, 0, 1, 1);
            RectF rectF = new RectF(desRectF);
            // The matrix is a shared static, so it is reset first to drop transforms left by
            // earlier users.
            MotionEffects.matrix.reset();
            // Scaling the unit rect around (0.5, 0.5) maps it to about 0.167 to 0.833 on both
            // axes.
            MotionEffects.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            MotionEffects.matrix.mapRect(rectF, desRectF);
            filter.setRectRange(desRectF, rectF);
            filter.setTransitionTime(0, step / 2);
            filter.setValues(100, 100, 20);
            result.add(filter);
            start += step;
        }
        return result;
    }
}
