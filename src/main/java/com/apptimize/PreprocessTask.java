/*
 * Runs a chain of preprocessing sources over a StateSource. The first source processes the
 * metadata and is given a continuation built from the remaining sources and the completion
 * callback.
 */
package com.apptimize;

final class PreprocessTask
extends BaseRunnable {
    final SourceList preprocessors;
    final BaseRunnable completionCallback;
    final StateSource metaData;

    PreprocessTask(SourceList preprocessors, BaseRunnable completionCallback, StateSource metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // With no preprocessor list, the completion callback runs directly.
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!BaseJsonPayload.flag) return;
        }
        DataSource leaf = (DataSource)this.preprocessors.first();
        // The continuation carries the rest of the list and the callback, so the first source can
        // pass control on once it has finished.
        leaf.process(this.metaData, StateManager.callWrapWithSources(this.metaData, this.preprocessors.rest(), this.completionCallback));
    }
}
