/*
 * Schedules a ConfigSyncRunnable on the given executor, with a fixed delay between runs.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Refreshes the metadata periodically through its config client.
 */
class EventUploader {
    final SessionManager configClient;
    private final ApptimizeClient client;
    private final ScheduledExecutorService executor;
    private final long intervalMillis;

    EventUploader(SessionManager configClient, ApptimizeClient client, ScheduledExecutorService executor, long intervalMillis) {
        this.configClient = configClient;
        this.client = client;
        this.executor = executor;
        this.intervalMillis = intervalMillis;
    }

    void start() {
        // The first run waits one full interval. With a fixed delay, each run starts
        // intervalMillis after the previous one ends, so runs never overlap. Calling start twice
        // schedules two loops.
        executor.scheduleWithFixedDelay(new ConfigSyncRunnable(this, client), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }
}
