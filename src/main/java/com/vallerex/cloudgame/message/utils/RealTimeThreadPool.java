/*
 * Lazily created executor for the whole process: a cached pool that starts threads on demand and
 * reuses idle ones, so each submitted task starts at once instead of waiting in a queue.
 */
package com.vallerex.cloudgame.message.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RealTimeThreadPool {
    private static RealTimeThreadPool instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RealTimeThreadPool getInstance() {
        if (instance == null) {
            instance = new RealTimeThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
