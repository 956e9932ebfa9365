package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task at a fixed interval and remembers, on the SDK clock, when it last ran.
 */
class TimedRunner {
    long lastRunTime;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    TimedRunner(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    synchronized void start(Clock clock, Settings2 runnable, long intervalMillis) {
        stop();
        future = executor.scheduleWithFixedDelay(new ClockTask(this, clock, runnable), intervalMillis, intervalMillis,
                TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    synchronized long getLastRunTime() {
        return lastRunTime;
    }
}
