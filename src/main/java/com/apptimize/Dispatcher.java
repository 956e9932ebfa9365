/*
 * Runs SDK work under one reentrant lock. Tasks either go to the background worker or run on the
 * caller's thread, and the static entry points use the registered dispatcher.
 */
package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the SDK's work one task at a time: tasks posted to BACKGROUND run on the SDK thread, and execute()
 * runs a task at once on the calling thread (a test's variant code runs on the app's thread); both hold the
 * SDK lock, so isCurrent() is true inside them.
 */
final class Dispatcher {
    /**
     * Volatile so that a dispatcher registered on one thread is seen by callers on other threads.
     * While it is null, tasks run without any lock.
     */
    private static volatile Dispatcher current;

    /**
     * The lock is reentrant, so a task that calls execute while it already holds the lock does not
     * deadlock.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Worker background;
    private final Worker errorReporting;

    Dispatcher(Worker background, Worker errorReporting) {
        this.background = background;
        this.errorReporting = errorReporting;
    }

    /** makes this the dispatcher that the static execute/submit use */
    static void register(Dispatcher dispatcher) {
        current = dispatcher;
    }

    boolean isCurrent() {
        return lock.isHeldByCurrentThread();
    }

    void post(DispatchQueue queue, final Runnable task) {
        if (queue == DispatchQueue.ERROR_REPORTING) {
            // Error-reporting tasks run without the SDK lock, so a report never waits for SDK work
            // to finish.
            errorReporting.execute(task);
            return;
        }
        // The background task takes the lock only when its worker runs it, not at the time it is
        // posted.
        background.execute(new Runnable() {
            @Override
            public void run() {
                runLocked(task);
            }
        });
    }

    /** runs the task on the calling thread, holding the SDK lock */
    void runLocked(Runnable task) {
        lock.lock();
        try {
            task.run();
        } finally {
            lock.unlock();
        }
    }

    /** runs the task now on the calling thread, as SDK work; before setup it just runs */
    static void execute(Runnable task) {
        Dispatcher dispatcher = current;
        if (dispatcher == null) {
            task.run();
            return;
        }
        dispatcher.runLocked(task);
    }

    /** queues the task on the SDK thread; before setup it runs at once */
    static void submit(Runnable task) {
        Dispatcher dispatcher = current;
        if (dispatcher == null) {
            task.run();
            return;
        }
        dispatcher.post(DispatchQueue.BACKGROUND, task);
    }
}
