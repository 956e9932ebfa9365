package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Refreshes the metadata periodically through its config client.
 */
class EventUploader {
    final SessionManager configClient;
    private final ApptimizeClient env;
    private final ScheduledExecutorService executor;
    private final long intervalMillis;
    private ScheduledFuture<?> task;

    EventUploader(SessionManager configClient, ApptimizeClient env, ScheduledExecutorService executor, long intervalMillis) {
        this.configClient = configClient;
        this.env = env;
        this.executor = executor;
        this.intervalMillis = intervalMillis;
    }

    synchronized void start() {
        if (task == null) {
            task = executor.scheduleWithFixedDelay(new ConfigSyncRunnable(this, env), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
