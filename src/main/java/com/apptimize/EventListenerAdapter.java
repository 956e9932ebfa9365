package com.apptimize;

import java.util.Map;

class EventListenerAdapter implements EventListener
{
     final SyncManager syncManager;

    private EventListenerAdapter(final SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    @Override
    public void onTiming(final long n) {
        this.syncManager.sendTiming(n);
    }

    @Override
    public void onEvent(final String s, final TrackingType trackingType, final Map<String, Object> map) {
        this.syncManager.sendEvent(s, trackingType, map);
    }

    EventListenerAdapter(final SyncManager syncManager, final SyncManagerAccess access) {
        this(syncManager);
    }
}
