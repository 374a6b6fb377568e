package com.alvaza.exception;

/** Snapshots block while frames are decoded, so they are refused on the main thread. */
public class SnapshotOnMainThreadException extends RuntimeException {
    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
