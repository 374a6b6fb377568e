package com.alvaza.models;

/** Mirror of a media. Stored by ordinal in parcels: append only. */
public enum FlipType {
    FLIP_TYPE_NONE,
    FLIP_TYPE_HORIZONTAL,
    FLIP_TYPE_VERTICAL,
    FLIP_TYPE_VERTICAL_HORIZONTAL,
}
