package com.alvaza.models;

/** How the media of one {@link Scene} share its time. */
public enum PermutationMode {
    /** All media show together over the whole scene, each in its show rect. */
    COMBINATION_MODE,
    /** Media play one after another. */
    SEQUENCE_MODE,
}
