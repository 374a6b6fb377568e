package com.solnero.sensors;

/** Hands out the app's one analytics tracker. */
public final class SensorsTrackerFactory {
    private static final SensorsTracker TRACKER = new SensorsTracker();

    private SensorsTrackerFactory() {
    }

    public static SensorsTracker getSensorsTracker() {
        return TRACKER;
    }
}
