package com.apptimize;

class VariableStorePersistTask
extends Settings2 {
    final VariableStore this$0;

    VariableStorePersistTask(VariableStore variableStore) {
        this.this$0 = variableStore;
    }

    @Override
    public void run() {
        this.this$0.persist();
    }
}
