/*
 * Carries a variable and the value it returned. Running it only hands a VariableValueRunnable to
 * Dispatcher.submit, and that runnable does the recording.
 */
package com.apptimize;

/**
 * Records the value a dynamic variable returned, on the SDK thread.
 */
final class VariableValueTask extends BaseRunnable {
    final ApptimizeVar<?> dynVar;
    final Object value;

    VariableValueTask(ApptimizeVar<?> dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        Dispatcher.submit(new VariableValueRunnable(this));
    }
}
