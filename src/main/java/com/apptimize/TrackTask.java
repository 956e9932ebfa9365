/*
 * Applies a new experiment state and recomputes variant assignments unless the current experiment
 * outranks this update. It stores the new experiment in currentState, calls callUpdateAssignments
 * with an evaluation context tied to this sequence number, and then runs the optional callback.
 */
package com.apptimize;

import java.util.Set;

class TrackTask
extends BaseRunnable {
    final int sequenceNumber;
    final Experiment newMetaMetaData;
    final ExperimentDefinition newMetaData;
    final VariantSnapshot previousResultsV3;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvalContext filterState;
    final BaseRunnable completionCallback;
    final StateManager stateManager;

    TrackTask(StateManager stateManager, int sequenceNumber, Experiment experiment, ExperimentDefinition experimentDefinition, VariantSnapshot variantSnapshot, Set set, boolean showHotfixes, EvalContext evalContext, BaseRunnable callback) {
        this.stateManager = stateManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = experiment;
        this.newMetaData = experimentDefinition;
        this.previousResultsV3 = variantSnapshot;
        this.variantsForced = set;
        this.variantsForcedShowHotfixes = showHotfixes;
        this.filterState = evalContext;
        this.completionCallback = callback;
    }

    @Override
    public void run() {
        Experiment experiment = this.stateManager.getCurrentExperiment();
        // The update is skipped only when a current experiment exists, its priority exceeds the
        // sequence number, and its non-null salt equals Validation.current(). With priority 5 and
        // a matching salt, sequence 3 is skipped, while sequence 5 proceeds because 5 is not
        // greater than 5.
        if (experiment != null && experiment.getConfig().getPriority() > this.sequenceNumber && experiment.getSalt() != null && Validation.current().equals(experiment.getSalt())) return;
        this.stateManager.currentState.setState(this.newMetaMetaData);
        StateManager.callUpdateAssignments(this.stateManager, this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withIndex(this.sequenceNumber));
        // The callback runs only after a completed update; a skipped update never runs it.
        if (this.completionCallback == null) return;
        this.completionCallback.run();
    }
}
