/*
 * Groups camera size types; Resolution is a mutable width and height pair in pixels.
 */
package com.alvaza.recorder;

public final class CameraSizes {
    /** A camera preview/record resolution in pixels. */
    public static class Resolution {
        public int width;
        public int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
