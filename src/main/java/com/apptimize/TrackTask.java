package com.apptimize;

import java.util.Set;

class TrackTask
extends Settings2 {
    final int val$sequenceNumber;
    final Experiment val$newMetaMetaData;
    final ExperimentDefinition val$newMetaData;
    final VariantSnapshot val$previousResultsV3;
    final Set val$variantsForced;
    final boolean val$variantsForcedShowHotfixes;
    final EvalContext val$filterState;
    final Settings2 val$completionCallback;
    final StateManager this$0;

    TrackTask(StateManager stateManager, int sequenceNumber, Experiment experiment, ExperimentDefinition experimentDefinition, VariantSnapshot variantSnapshot, Set set, boolean showHotfixes, EvalContext evalContext, Settings2 callback) {
        this.this$0 = stateManager;
        this.val$sequenceNumber = sequenceNumber;
        this.val$newMetaMetaData = experiment;
        this.val$newMetaData = experimentDefinition;
        this.val$previousResultsV3 = variantSnapshot;
        this.val$variantsForced = set;
        this.val$variantsForcedShowHotfixes = showHotfixes;
        this.val$filterState = evalContext;
        this.val$completionCallback = callback;
    }

    @Override
    public void run() {
        Experiment experiment = this.this$0.getActiveBucket();
        if (experiment != null && experiment.getConfig().getPriority() > this.val$sequenceNumber && experiment.getSalt() != null && Validation.current().equals(experiment.getSalt())) return;
        this.this$0.currentState.setState(this.val$newMetaMetaData);
        StateManager.access$500(this.this$0, this.val$newMetaData, this.val$previousResultsV3, this.val$newMetaMetaData, this.val$variantsForced, this.val$variantsForcedShowHotfixes, this.val$filterState.withIndex(this.val$sequenceNumber));
        if (this.val$completionCallback == null) return;
        this.val$completionCallback.run();
    }
}
