package com.apptimize;

import java.util.Set;

/**
 * Re-runs the assignments for the current metadata once its preprocessors are done (unless newer metadata is
 * active by then), then runs the completion callback.
 */
class ApplyIfNewerTask extends Settings2 {
    final StateManager this$0;
    final StateSource val$metaData;
    final VariantSnapshot val$previousResults;
    final Experiment val$metaMetaData;
    final Set<Long> val$variantsForced;
    final boolean val$variantsForcedShowHotfixes;
    final EvalContext val$filterState;
    final Settings2 val$completionCallback;

    ApplyIfNewerTask(StateManager stateManager, StateSource metaData, VariantSnapshot previousResults,
                     Experiment metaMetaData, Set<Long> variantsForced, boolean showHotfixes,
                     EvalContext filterState, Settings2 completionCallback) {
        this.this$0 = stateManager;
        this.val$metaData = metaData;
        this.val$previousResults = previousResults;
        this.val$metaMetaData = metaMetaData;
        this.val$variantsForced = variantsForced;
        this.val$variantsForcedShowHotfixes = showHotfixes;
        this.val$filterState = filterState;
        this.val$completionCallback = completionCallback;
    }

    @Override
    public void run() {
        StateManager.access$100(this.this$0, this.val$metaData, this.val$previousResults, this.val$metaMetaData,
                this.val$variantsForced, this.val$variantsForcedShowHotfixes, this.val$filterState);
        if (this.val$completionCallback != null) {
            this.val$completionCallback.run();
        }
    }
}
