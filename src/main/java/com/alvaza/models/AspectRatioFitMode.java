package com.alvaza.models;

/** How media fills a frame of another aspect ratio. Stored by ordinal in parcels: append only. */
public enum AspectRatioFitMode {
    /** Stretch to the frame. */
    IGNORE_ASPECTRATIO,
    /** Fit inside the frame, keeping the ratio. */
    KEEP_ASPECTRATIO,
    /** Fill the frame, keeping the ratio and cropping the rest. */
    KEEP_ASPECTRATIO_EXPANDING,
}
