/*
 * Wraps a single-thread scheduled executor that runs SDK work on one named daemon thread, and
 * carries the Database used there. execute catches a task's RuntimeException so the thread keeps
 * serving the queue. isCurrentThread and checkThread compare the caller with the thread the
 * factory last created.
 */
package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * One SDK thread with its task queue, and the storage whose work runs on it.
 */
final class Worker {
    private static final String TAG = Worker.class.getSimpleName();

    private final String name;
    private final ScheduledExecutorService executor;
    /**
     * Set by the thread factory when the executor creates its thread, so it stays null and
     * isCurrentThread stays false until the first task is submitted.
     */
    private volatile Thread thread;
    /**
     * Volatile so a value set from one thread is visible to readers on other threads.
     */
    private volatile Database storage;

    Worker(final String name) {
        this.name = name;
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread created = new Thread(runnable, name);
                created.setDaemon(true);
                // If the executor replaces a dead thread, the factory runs again and this field
                // follows the new thread.
                thread = created;
                return created;
            }
        });
    }

    /** the executor of this thread, for work that is scheduled on it */
    ScheduledExecutorService getExecutor() {
        return executor;
    }

    /** runs the task on this thread; a task that throws is logged */
    void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.error(TAG, name, e);
                }
            }
        });
    }

    boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    /** logs a call made off this thread by work that must run on it */
    void checkThread() {
        if (!isCurrentThread()) {
            // Only warns; the call still goes on, on the wrong thread.
            Log.warn(TAG, "Called off the " + name + " thread from " + Thread.currentThread().getName());
        }
    }

    boolean isRunning() {
        // Becomes false as soon as shutdown is requested, even while queued tasks are still
        // finishing.
        return !executor.isShutdown();
    }

    /** a runner that schedules the callback on this thread */
    ScheduledRunner create(BaseRunnable callback) {
        return new ScheduledRunner(executor, callback);
    }

    Database getStorage() {
        return storage;
    }

    void setStorage(Database storage) {
        this.storage = storage;
    }
}
