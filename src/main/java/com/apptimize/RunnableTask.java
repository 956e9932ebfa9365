/*
 * Sets the runner's scheduled flag under the runner's lock, then calls its callback.
 */
package com.apptimize;

/**
 * The single-shot task of a {@link ScheduledRunner}: marks the request as started, then runs the callback.
 */
class RunnableTask extends BaseRunnable {
    final ScheduledRunner runner;

    RunnableTask(ScheduledRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        synchronized (runner.lock) {
            runner.scheduled = true;
        }
        // The callback runs after the lock is released, so other threads taking runner.lock are
        // not held up while it runs.
        runner.callback.run();
    }
}
