/*
 * Runs StateSnapshot.compare once for a ForwardingListener and once for each registered experiment
 * listener, each time over the same previous and current snapshots.
 */
package com.apptimize;

/**
 * Reports the enrollment changes between two state snapshots to the experiment manager (its app listener through
 * a ForwardingListener, and its registered experiment listeners).
 */
class SnapshotDiffTask extends BaseRunnable {
    final StateManager stateManager;
    final StateSnapshot previous;
    final StateSnapshot current;
    final ChangeOrigin origin;

    SnapshotDiffTask(StateManager stateManager, StateSnapshot previous, StateSnapshot current, ChangeOrigin origin) {
        this.stateManager = stateManager;
        this.previous = previous;
        this.current = current;
        this.origin = origin;
    }

    @Override
    public void run() {
        StateSnapshot.compare(this.previous, this.current, new ForwardingListener(this.stateManager.experimentManager));
        // The app listener, through ForwardingListener, always hears the changes before any
        // registered listener. Each registered listener gets its own compare pass.
        for (ExperimentListener listener : this.stateManager.experimentManager.experimentListeners) {
            StateSnapshot.compare(this.previous, this.current, listener);
        }
    }
}
