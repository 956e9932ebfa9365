/*
 * Holds a process-wide flag that notifyReady sets and nothing in this class clears; volatile so
 * other threads see the change.
 */
package com.apptimize;

/**
 * Records that the live editor declared the session ready.
 */
final class ReadyNotifier {
    static volatile boolean ready;

    private ReadyNotifier() {
    }

    static void notifyReady() {
        ready = true;
        Log.info(SyncManager.TAG, "Editor session ready");
    }
}
