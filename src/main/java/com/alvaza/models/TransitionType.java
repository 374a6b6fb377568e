package com.alvaza.models;

/** Transition at the end of a scene. Blinks keep the scenes apart; other types overlap them. */
public enum TransitionType {
    TRANSITION_BLINK_BLACK,
    TRANSITION_BLINK_WHITE,
    TRANSITION_FADE,
}
