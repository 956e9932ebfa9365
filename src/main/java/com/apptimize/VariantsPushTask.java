/*
 * Runnable that, when run, passes its results snapshot to restoreResults on the state manager's
 * experiment manager, and does nothing else.
 */
package com.apptimize;

/**
 * Hands the results snapshot of a new enrollment pass (results of variants still selected, and the finished
 * ones to upload) to the experiment manager.
 */
class VariantsPushTask extends BaseRunnable {
    final StateManager stateManager;
    final VariantSnapshot results;

    VariantsPushTask(StateManager stateManager, VariantSnapshot results) {
        this.stateManager = stateManager;
        this.results = results;
    }

    @Override
    public void run() {
        this.stateManager.experimentManager.restoreResults(this.results);
    }
}
