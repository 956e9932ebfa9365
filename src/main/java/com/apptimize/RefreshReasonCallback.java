/*
 * Runnable whose run logs the reason given at construction at verbose level under
 * ExperimentManager's tag.
 */
package com.apptimize;

/**
 * Completion callback of a refresh started by an attribute change: logs why the refresh ran.
 */
class RefreshReasonCallback extends BaseRunnable {

    final ExperimentManager manager;
    final String reason;

    RefreshReasonCallback(final ExperimentManager manager, final String reason) {
        this.manager = manager;
        this.reason = reason;
    }

    @Override
    public void run() {
        Log.verbose(ExperimentManager.TAG, reason);
    }
}
