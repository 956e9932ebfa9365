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
    public void onTestRun(final long n) {
        this.syncManager.sendTiming(n);
    }

    @Override
    public void onEvent(final String s, final TrackingType trackingType, final Map<String, Object> map) {
        this.syncManager.sendEvent(s, trackingType, map);
    }
}
