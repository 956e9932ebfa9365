/*
 * Wraps a runnable so that the TimedRunner's lastRunTime is stamped from the clock just before the
 * wrapped work runs.
 */
package com.apptimize;

class ClockTask
extends BaseRunnable {
    final Clock apptimizeClock;
    final BaseRunnable runnable;
    final TimedRunner timedRunner;

    ClockTask(TimedRunner timedRunner, Clock clock, BaseRunnable runnable) {
        this.timedRunner = timedRunner;
        this.apptimizeClock = clock;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TimedRunner timedRunner = this.timedRunner;
        // The timestamp is written under the runner's monitor and before the runnable starts, so
        // it is recorded even if the runnable throws.
        synchronized (timedRunner) {
            timedRunner.lastRunTime = this.apptimizeClock.currentTime();
        }
        this.runnable.run();
    }
}
