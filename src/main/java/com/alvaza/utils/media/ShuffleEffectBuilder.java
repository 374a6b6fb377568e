/*
 * Builds a shake effect for a span in seconds as alternating 100 ms effects with a zero parameter
 * and 200 ms effects carrying a direction value from 1 to 31. The directions are read from the
 * effect resource store when it holds a short array. Otherwise they are generated at random and
 * stored there, so repeated builds over the same store reuse one sequence.
 */
package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * {@link MotionEffects.EffectBuilder}的实现样式，抖动效果
 */
class ShuffleEffectBuilder implements MotionEffects.EffectBuilder {
    /**
     * Static, so each new builder replaces the generator shared by all instances.
     */
    private static Random random;

    private int shortLength = 100;
    private int longLength = 200;

    public ShuffleEffectBuilder() {
        random = new Random();
    }

    @Override
    public List<AnimationEffects> build(float startTime, float endTime, EffectResourceStore effectResourceStore) {
        List<AnimationEffects> result = new ArrayList<>();
        int endMs = (int) (endTime * 1000);
        int startMs = (int) (startTime * 1000);
        int length = endMs - startMs;
        short[] directions = null;
        try {
            // A missing store, null data or data of another type falls through to a fresh random
            // sequence.
            if (effectResourceStore != null) {
                directions = (short[]) effectResourceStore.getData();
            }
        } catch (Exception e) {
            directions = null;
        }
        if (directions == null) {
            // One direction per 300 ms cycle, rounded down: a 700 ms span gives 2, and a span
            // under 300 ms gives an empty result.
            int effectCount = length / (shortLength + longLength);
            if (effectCount <= 0) {
                return result;
            }
            directions = new short[effectCount];
            for (int i = 0; i < effectCount; ++i) {
                directions[i] = nextNonZero();
            }
            if (effectResourceStore != null) {
                effectResourceStore.setData(directions);
            }
        }
        int index = 0;
        // For 0 to 0.7 s with 2 directions: 0-100 plain, 100-300 with the first direction, 300-400
        // plain, 400-600 with the second, then one trailing plain effect at 600-700 once the
        // directions run out. A stored empty array gives no effects.
        while (true) {
            if (index >= directions.length || startMs >= endMs) {
                if (directions.length > 0 && startMs < endMs) {
                    AnimationEffects filter = new AnimationEffects(65552, 0, startMs, Math.min(shortLength + startMs,
                            endMs));
                    result.add(filter);
                }
                return result;
            }
            AnimationEffects filter = new AnimationEffects(65552, 0, startMs, Math.min(shortLength + startMs,
                    endMs));
            result.add(filter);
            startMs += shortLength;
            if (startMs >= endMs) {
                return result;
            }
            filter = new AnimationEffects(65552, directions[index], startMs,
                    Math.min(longLength + startMs, endMs));
            // Half the long length on each side: 100 ms in and 100 ms out.
            filter.setTransitionTime(longLength / 2, longLength / 2);
            result.add(filter);
            startMs += longLength;
            ++index;
        }
    }

    /**
     * Draws from 0 to 31 and retries on 0, so results range from 1 to 31.
     */
    private short nextNonZero() {
        short d;
        do {
            d = (short) random.nextInt(32);
        } while (d == 0);

        return d;
    }

}
