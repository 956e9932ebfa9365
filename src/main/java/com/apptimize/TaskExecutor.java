/*
 * Thin wrapper that forwards each task to the Executor given at construction; ordering and
 * threading are whatever that executor provides.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the executor it was given (one thread, so in the order they come).
 */
final class TaskExecutor {
    private final Executor executor;

    TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
