/*
 * Wraps one shared single-thread executor, so submitted tasks queue and run in submission order.
 */
package com.netease.ntunisdk.base.update.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the update tasks one after another off the main thread. */
public class TaskExecutor {
    /**
     * A long task delays every task behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
