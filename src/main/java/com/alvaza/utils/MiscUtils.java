package com.alvaza.utils;

public final class MiscUtils {
    /** Seconds to milliseconds, rounded to the nearest millisecond. */
    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }

    /** Rounds value to the nearest multiple of align, e.g. (1439, 2) gives 1440. */
    public static int alignValue(int value, int align) {
        return align <= 1 ? value : (value + align / 2) / align * align;
    }
}
