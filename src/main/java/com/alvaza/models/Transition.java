package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/** The transition at the end of a scene into the next; duration in seconds. */
public class Transition {
    private final TransitionType type;
    private final float duration;
    private final Internal internal = new Internal();

    public Transition(TransitionType type, float duration) {
        this.type = type;
        this.duration = Math.max(0, duration);
    }

    public TransitionType getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }

    /** Time the next scene overlaps this one: none for blinks. */
    public float getOverlap() {
        return type == TransitionType.TRANSITION_BLINK_BLACK || type == TransitionType.TRANSITION_BLINK_WHITE
                ? 0 : duration;
    }

    public Internal getInternalObj() {
        return internal;
    }

    /** The engine layer made for the transition by the last layout, if any. */
    public static class Internal {
        private VisualM transitionObject;

        public VisualM getTransitionObject() {
            return transitionObject;
        }

        public void setTransitionObject(VisualM object) {
            transitionObject = object;
        }
    }
}
