/*
 * A deferred call that persists the VariableStore when run, so storage happens on whichever thread
 * executes it.
 */
package com.apptimize;

class VariableStorePersistTask
extends BaseRunnable {
    final VariableStore variableStore;

    VariableStorePersistTask(VariableStore variableStore) {
        this.variableStore = variableStore;
    }

    @Override
    public void run() {
        this.variableStore.persist();
    }
}
