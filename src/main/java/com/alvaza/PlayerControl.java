/*
 * Declares the playback contract of a preview, with times in seconds: a build step, start
 * (optionally at a given time), pause, stop, seek, duration and position queries, and reset. Three
 * nested listener interfaces let an implementation report preparation, errors, completion,
 * position updates, finished seeks and info events back to the caller.
 */
package com.alvaza;

/** Playback controls of a preview; times in seconds. */
public interface PlayerControl {
    void build();

    void setOnPlaybackListener(PlayerListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void start();

    void start(float timestampS);

    void pause();

    void stop();

    float getDuration();

    float getCurrentPosition();

    void seekTo(float timestampS);

    boolean isPlaying();

    void reset();

    interface PlayerListener {
        void onPlayerPrepared();

        /** @return true when the error was handled */
        boolean onPlayerError(int what, int extra, String message);

        void onPlayerCompletion();

        void onGetCurrentPosition(float position);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(float position);
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra, Object obj);
    }
}
