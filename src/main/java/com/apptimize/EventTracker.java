/*
 * A thin adapter that forwards test participations (by id) and named goal events to the
 * ExperimentManager it was built with.
 */
package com.apptimize;

/**
 * Records what the view tree reports: participation in the tests whose changes were applied, and the
 * goal events fired by view actions.
 */
class EventTracker {
    final ExperimentManager eventLog;

    EventTracker(ExperimentManager eventLog) {
        this.eventLog = eventLog;
    }

    void track(long testId) {
        eventLog.recordParticipation(testId);
    }

    void track(String eventName) {
        eventLog.trackEvent(eventName);
    }
}
