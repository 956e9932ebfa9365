/*
 * Method hook that records the hooked call's first argument as the name of a custom event in the
 * EventTracker's event log.
 */
package com.apptimize;

import java.lang.reflect.Method;

class TrackEventHandler extends MethodHook {

    private TrackEventHandler(final EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        // The first argument must exist and be a String or null. Otherwise the cast or the array
        // access throws.
        final String eventName = (String) args[0];
        eventTracker.eventLog.trackEventWithType(eventName, TrackingType.CUSTOM, null);
    }

    final EventTracker eventTracker;

}
