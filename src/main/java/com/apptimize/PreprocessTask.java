package com.apptimize;

final class PreprocessTask
extends Settings2 {
    final SourceList val$preprocessors;
    final Settings2 val$completionCallback;
    final StateSource val$metaData;

    PreprocessTask(SourceList preprocessors, Settings2 completionCallback, StateSource metaData) {
        this.val$preprocessors = preprocessors;
        this.val$completionCallback = completionCallback;
        this.val$metaData = metaData;
    }

    @Override
    public void run() {
        if (this.val$preprocessors == null) {
            this.val$completionCallback.run();
            if (!BaseJsonPayload.flag) return;
        }
        DataSource leaf = (DataSource)this.val$preprocessors.first();
        leaf.process(this.val$metaData, StateManager.access$200(this.val$metaData, this.val$preprocessors.rest(), this.val$completionCallback));
    }
}
