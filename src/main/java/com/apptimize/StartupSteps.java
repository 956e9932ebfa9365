/*
 * Declares ten void steps that take no arguments. The order in which they run is set by the
 * runnable, not here. The static enabled flag is shared process-wide.
 */
package com.apptimize;

/**
 * The steps that {@link RunAllStepsRunnable} runs in order. Nothing in the SDK creates that runnable,
 * so nothing implements these steps.
 */
abstract class StartupSteps {
    static boolean enabled;

    abstract void initSession();

    abstract void loadConfig();

    abstract void clearCache();

    abstract void reset();

    abstract void refresh();

    abstract void syncState();

    abstract void checkPending();

    abstract void flushQueue();

    abstract void notifyReady();

    abstract void finish();
}
