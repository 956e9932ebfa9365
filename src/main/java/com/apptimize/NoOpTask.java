/*
 * A runnable whose run does nothing; it only keeps a reference to a ScheduledRunner.
 */
package com.apptimize;

class NoOpTask
extends BaseRunnable {
    final ScheduledRunner scheduledRunner;

    NoOpTask(ScheduledRunner runner) {
        this.scheduledRunner = runner;
    }

    @Override
    public void run() {
    }
}
