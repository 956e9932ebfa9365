/*
 * Static entry point that hands every task to one Worker shared by the whole class, so all
 * dispatched tasks go through the same queue.
 */
package com.apptimize;

/**
 * Runs tasks one after another on a background thread; a task that throws is logged.
 */
final class TaskDispatcher {
    private static final Worker worker = new Worker(TaskDispatcher.class.getSimpleName());

    private TaskDispatcher() {
    }

    static void dispatch(String tag, Runnable task) {
        worker.execute(task);
    }
}
