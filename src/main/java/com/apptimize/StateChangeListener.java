/*
 * On execute, tells the experiment manager that experiments were processed, then asks it to
 * schedule a refresh, in that order.
 */
package com.apptimize;

/**
 * Told by the state manager when its state was restored from elsewhere: the manager's caches and
 * listeners are refreshed as after a processing pass.
 */
class StateChangeListener implements Task {

    final ExperimentManager manager;

    StateChangeListener(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.notifyExperimentsProcessed();
        manager.scheduleRefresh();
    }
}
