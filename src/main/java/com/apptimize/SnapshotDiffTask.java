package com.apptimize;

/**
 * Reports the enrollment changes between two state snapshots to the experiment manager (its app listener through
 * a ForwardingListener, and its registered experiment listeners).
 */
class SnapshotDiffTask extends Settings2 {
    final StateManager this$0;
    final StateSnapshot val$previous;
    final StateSnapshot val$current;
    final ChangeOrigin val$origin;

    SnapshotDiffTask(StateManager stateManager, StateSnapshot previous, StateSnapshot current, ChangeOrigin origin) {
        this.this$0 = stateManager;
        this.val$previous = previous;
        this.val$current = current;
        this.val$origin = origin;
    }

    @Override
    public void run() {
        StateSnapshot.compare(this.val$previous, this.val$current, new ForwardingListener(this.this$0.eventSink));
        for (ExperimentListener listener : this.this$0.eventSink.experimentListeners) {
            StateSnapshot.compare(this.val$previous, this.val$current, listener);
        }
    }
}
