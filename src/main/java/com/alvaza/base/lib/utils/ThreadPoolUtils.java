package com.alvaza.base.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** Runs the task on a pooled background thread. */
    public static void executeEx(Runnable task) {
        POOL.execute(task);
    }
}
