/*
 * A static holder, never instantiated, for two process-wide executors that are created when the
 * class loads.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's shared executors: one ordered thread, and a pool for independent background work.
 */
final class ExecutorHolder {
    /**
     * One daemon thread: tasks run in submission order, and the thread never keeps the process
     * alive.
     */
    static final ExecutorService primary = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, ExecutorHolder.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The pool comes from ThreadPoolFactory and is shared by all callers.
     */
    static final ThreadPoolExecutor background = new ThreadPoolFactory().resolve();

    private ExecutorHolder() {
    }
}
