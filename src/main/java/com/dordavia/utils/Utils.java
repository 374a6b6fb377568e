package com.dordavia.utils;

import android.os.SystemClock;
import android.view.View;

public class Utils {
    private static final long SLOW_GAP = 1000;
    private long lastClick = -SLOW_GAP;

    /** False for a second tap within a second of the last accepted one. */
    public boolean isNotFastClickSlowly() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < SLOW_GAP) return false;
        lastClick = now;
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View root, int id) {
        return (T) root.findViewById(id);
    }
}
