package com.apptimize;

class UpdateAndCompleteRunnable extends AppConfig {

    final ExperimentManager manager;
    final boolean needAttributesUpdateEntry;
    final VariantSnapshot resultsV3;
    final AppConfig completionCallback;

    UpdateAndCompleteRunnable(final ExperimentManager manager, boolean needAttributesUpdateEntry,
                              VariantSnapshot v3, AppConfig completionCallback) {
        this.manager = manager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = v3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        manager.updateEntryAndNotify(needAttributesUpdateEntry, resultsV3);
        completionCallback.run();
    }
}
