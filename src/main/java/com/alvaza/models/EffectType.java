package com.alvaza.models;

/** Timed effects for {@link com.alvaza.VirtualVideo#addEffect}. Stored by ordinal in parcels: append only. */
public enum EffectType {
    /** Shakes the picture: a 100 ms rest and a 200 ms shake in a random direction, repeated. */
    SHAKE,
    /** Zooms out to two thirds every 500 ms. */
    ZOOM_OUT,
    /** Plays the selected range of a single clip at triple speed, repeating. */
    REPEAT,
    /** One filter over the range; the argument is a filter id (Integer) or a VisualFilterConfig. */
    FILTER,
}
