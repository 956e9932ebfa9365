/*
 * A Task whose execute asks the tracker for a full update; the access argument is accepted but not
 * kept.
 */
package com.apptimize;

/**
 * Posts a full update of the tracked views each time the processed experiments are dispatched.
 */
class ExperimentUpdateListener implements Task {
    final ActivityTracker tracker;

    ExperimentUpdateListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.tracker = tracker;
    }

    @Override
    public void execute() {
        tracker.postUpdate(true);
    }
}
