/*
 * Applies a server state snapshot to the ExperimentManager, passing the attributes-update flag
 * along, then runs the completion callback on the same thread.
 */
package com.apptimize;

class UpdateAndCompleteRunnable extends BaseRunnable {

    final ExperimentManager manager;
    final boolean needAttributesUpdateEntry;
    final VariantSnapshot resultsV3;
    final BaseRunnable completionCallback;

    UpdateAndCompleteRunnable(final ExperimentManager manager, boolean needAttributesUpdateEntry,
                              VariantSnapshot v3, BaseRunnable completionCallback) {
        this.manager = manager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = v3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        manager.applyServerState(needAttributesUpdateEntry, resultsV3);
        // Reached only if applyServerState returns normally; an exception from it skips the
        // completion callback.
        completionCallback.run();
    }
}
