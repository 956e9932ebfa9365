/*
 * Bundles everything one pass of applying experiment metadata needs into a runnable, so the pass
 * can be queued and run later on another thread. run hands the stored values unchanged to
 * StateManager.callApplyIfNewer. Only after that call returns does it run the optional completion
 * callback, so the callback sees whatever state the pass left behind.
 */
package com.apptimize;

import java.util.Set;

/**
 * Re-runs the assignments for the current metadata once its preprocessors are done (unless newer metadata is
 * active by then), then runs the completion callback.
 */
class ApplyIfNewerTask extends BaseRunnable {
    final StateManager stateManager;
    final StateSource metaData;
    final VariantSnapshot previousResults;
    final Experiment metaMetaData;
    final Set<Long> variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvalContext filterState;
    final BaseRunnable completionCallback;

    ApplyIfNewerTask(StateManager stateManager, StateSource metaData, VariantSnapshot previousResults,
                     Experiment metaMetaData, Set<Long> variantsForced, boolean showHotfixes,
                     EvalContext filterState, BaseRunnable completionCallback) {
        this.stateManager = stateManager;
        this.metaData = metaData;
        this.previousResults = previousResults;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = showHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        // The static helper is given the manager explicitly; an exception thrown from it
        // propagates out of run and skips the completion callback below.
        StateManager.callApplyIfNewer(this.stateManager, this.metaData, this.previousResults, this.metaMetaData,
                this.variantsForced, this.variantsForcedShowHotfixes, this.filterState);
        // A null callback is allowed and means nothing follows the pass.
        if (this.completionCallback != null) {
            this.completionCallback.run();
        }
    }
}
