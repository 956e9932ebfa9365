package com.apptimize;

/**
 * Hands the results snapshot of a new enrollment pass (results of variants still selected, and the finished
 * ones to upload) to the experiment manager.
 */
class VariantsPushTask extends Settings2 {
    final StateManager this$0;
    final VariantSnapshot val$results;

    VariantsPushTask(StateManager stateManager, VariantSnapshot results) {
        this.this$0 = stateManager;
        this.val$results = results;
    }

    @Override
    public void run() {
        this.this$0.eventSink.restoreResults(this.val$results);
    }
}
