/*
 * Forwards listener callbacks to a SyncManager. A test run becomes a timing send for that test id,
 * and an event is passed on with its name, tracking type and properties unchanged.
 */
package com.apptimize;

import java.util.Map;

class EventListenerAdapter implements EventListener
{
     final SyncManager syncManager;

    EventListenerAdapter(final SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void onTestRun(final long testId) {
        this.syncManager.sendTiming(testId);
    }

    @Override
    public void onEvent(final String eventName, final TrackingType type, final Map<String, Object> properties) {
        this.syncManager.sendEvent(eventName, type, properties);
    }
}
