package com.alvaza.models;

/** Kind of a {@link MediaObject}. Stored by ordinal in parcels: append only. */
public enum MediaType {
    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE,
}
