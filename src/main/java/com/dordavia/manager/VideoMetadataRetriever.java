/*
 * Wraps MediaMetadataRetriever to answer only the duration key, turning milliseconds into seconds
 * as a string. setDataSource only stores the path, which is opened when extractMetadata runs.
 */
package com.dordavia.manager;

import android.media.MediaMetadataRetriever;

/** Reads a local video's metadata; the duration comes back in seconds. */
public class VideoMetadataRetriever {
    public static final int METADATA_KEY_VIDEO_DURATION = 5;
    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    /** Returns "0" when the file cannot be read. */
    public String extractMetadata(int key) {
        // Any key other than the duration key gives null.
        if (key != METADATA_KEY_VIDEO_DURATION) return null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // For example, a platform value of "2500" ms becomes "2.5"; no value at all gives "0".
            return ms == null ? "0" : String.valueOf(Long.parseLong(ms) / 1000f);
        } catch (Exception e) {
            return "0";
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
